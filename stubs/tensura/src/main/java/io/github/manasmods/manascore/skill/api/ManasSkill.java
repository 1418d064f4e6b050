// Stand-in for ManasCore's ManasSkill: a registered skill type and the hooks its storage and the
// host's skill keys call.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.network.api.util.Changeable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class ManasSkill {
    public ManasSkillInstance createDefaultInstance() {
        return new ManasSkillInstance(this);
    }

    public @Nullable ResourceLocation getRegistryName() {
        return SkillAPI.getSkillRegistry().getKey(this);
    }

    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        return Component.translatable(id == null ? "manascore.skill.unknown" : id.getNamespace() + ".skill." + id.getPath());
    }

    public MutableComponent getChatDisplayName(boolean withBrackets) {
        return withBrackets ? Component.literal("[").append(getName()).append(Component.literal("]")) : getName();
    }

    public int getMaxMastery() {
        return 100;
    }

    /**
     * Mastery one mastery point adds; Tensura scales it by the owner's mastery gain.
     */
    public double getMasteryPointGain(ManasSkillInstance instance, LivingEntity entity) {
        return 1.0D;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public boolean canIgnoreCoolDown(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return false;
    }

    public int getModes(ManasSkillInstance instance) {
        return 1;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        return Math.floorMod(reverse ? mode - 1 : mode + 1, Math.max(1, getModes(instance)));
    }

    public String getModeId(ManasSkillInstance instance, int mode) {
        return "mode_" + mode;
    }

    public Component getModeName(ManasSkillInstance instance, int mode) {
        ResourceLocation id = getRegistryName();
        String prefix = id == null ? "manascore.skill" : id.getNamespace() + ".skill." + id.getPath();
        return Component.translatable(prefix + ".mode." + getModeId(instance, mode));
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
    }

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        return false;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode, int keyNumber) {
    }

    public boolean canScroll(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return false;
    }

    public void onScroll(ManasSkillInstance instance, LivingEntity entity, double delta, int mode) {
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    /**
     * Returning false refuses the effect being added to the skill's holder.
     */
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, @Nullable Entity source,
                                 Changeable<MobEffectInstance> effect) {
        return true;
    }

    @Override
    public String toString() {
        return String.valueOf(getRegistryName());
    }
}
