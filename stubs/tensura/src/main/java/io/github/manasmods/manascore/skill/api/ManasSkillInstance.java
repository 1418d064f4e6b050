// Stand-in for ManasCore's ManasSkillInstance: one entity's copy of a skill with mastery, per-mode
// cooldowns, toggle, remove time and its own tag.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.network.api.util.Changeable;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class ManasSkillInstance {
    private final ManasSkill skill;
    private final Map<Integer, Integer> coolDowns = new HashMap<>();
    private double mastery;
    /** -1 is permanent; any other value is temporary, and a positive one counts down in seconds. */
    private int removeTime = -1;
    private boolean toggled;
    private boolean dirty;
    private @Nullable CompoundTag tag;

    public ManasSkillInstance(ManasSkill skill) {
        this.skill = skill;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    public @Nullable ResourceLocation getSkillId() {
        return skill.getRegistryName();
    }

    public double getMastery() {
        return mastery;
    }

    public void setMastery(double mastery) {
        this.mastery = mastery;
        markDirty();
    }

    public int getMaxMastery() {
        return skill.getMaxMastery();
    }

    public boolean isMastered(LivingEntity entity) {
        return mastery >= getMaxMastery();
    }

    /**
     * Adds one point (scaled by the skill) unless still learning or mastered; SKILL_MASTERY listeners
     * see the raised value and may change or refuse it.
     */
    public void addMasteryPoint(LivingEntity entity) {
        if (mastery < 0.0D || isMastered(entity)) {
            return;
        }
        double previous = mastery;
        mastery = Math.min(getMaxMastery(), previous + skill.getMasteryPointGain(this, entity));
        Changeable<Double> value = Changeable.of(mastery);
        if (SkillEvents.SKILL_MASTERY.invoker().mastery(this, entity, value).isFalse()) {
            mastery = previous;
            return;
        }
        mastery = value.get();
        markDirty();
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
        markDirty();
    }

    public int getRemoveTime() {
        return removeTime;
    }

    public void setRemoveTime(int removeTime) {
        this.removeTime = removeTime;
        markDirty();
    }

    public boolean isTemporarySkill() {
        return removeTime != -1;
    }

    public void setCoolDown(int seconds, int mode) {
        coolDowns.put(mode, seconds);
        markDirty();
    }

    public int getCoolDown(int mode) {
        return coolDowns.getOrDefault(mode, 0);
    }

    public boolean onCoolDown(int mode) {
        return getCoolDown(mode) > 0;
    }

    public boolean canInteractSkill(LivingEntity entity) {
        return mastery >= 0.0D && entity.isAlive();
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    public @Nullable CompoundTag getTag() {
        return tag;
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public MutableComponent getChatDisplayName(boolean withBrackets) {
        return skill.getChatDisplayName(withBrackets);
    }

    public ManasSkillInstance copy() {
        ManasSkillInstance copy = new ManasSkillInstance(skill);
        copy.mastery = mastery;
        copy.removeTime = removeTime;
        copy.toggled = toggled;
        copy.coolDowns.putAll(coolDowns);
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    /**
     * One second passed: cooldowns and a positive remove time count down. Returns true when the
     * remove time ran out.
     */
    public boolean tickSecond() {
        coolDowns.replaceAll((mode, seconds) -> Math.max(0, seconds - 1));
        if (removeTime > 0) {
            removeTime--;
            return removeTime == 0;
        }
        return false;
    }
}
