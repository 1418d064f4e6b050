// Stand-in for ManasCore's SkillStorage: the skills one living entity holds.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class SkillStorage {
    /** Weak, so the storage kept in SkillAPI's weak map does not hold its owner alive. */
    private final WeakReference<LivingEntity> owner;
    private final Map<ManasSkill, ManasSkillInstance> skills = new LinkedHashMap<>();
    private boolean dirty;

    public SkillStorage(LivingEntity owner) {
        this.owner = new WeakReference<>(owner);
    }

    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) {
        return Optional.ofNullable(skills.get(skill));
    }

    /** A snapshot, so callers may learn or forget while iterating. */
    public Collection<ManasSkillInstance> getLearnedSkills() {
        return List.copyOf(skills.values());
    }

    /** Stores the instance as it is, replacing any instance of the same skill, without hooks or events. */
    public void updateSkill(ManasSkillInstance instance, boolean sync) {
        skills.put(instance.getSkill(), instance);
        markDirty();
    }

    /**
     * Fires REMOVE_SKILL (which may keep the skill), removes it, calls onForgetSkill and tells a
     * player the message unless it is empty.
     */
    public boolean forgetSkill(ManasSkillInstance instance, Component message) {
        LivingEntity entity = owner.get();
        if (entity == null || skills.get(instance.getSkill()) != instance) {
            return false;
        }
        Changeable<MutableComponent> text = Changeable.of(message.copy());
        if (SkillEvents.REMOVE_SKILL.invoker().removeSkill(instance, entity, text).isFalse()) {
            return false;
        }
        skills.remove(instance.getSkill());
        markDirty();
        instance.getSkill().onForgetSkill(instance, entity);
        if (entity instanceof Player player && text.get() != null && !text.get().getString().isEmpty()) {
            player.sendSystemMessage(text.get());
        }
        return true;
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void checkAndMarkDirty(ManasSkillInstance instance) {
        if (instance.isDirty() && skills.get(instance.getSkill()) == instance) {
            markDirty();
        }
    }

    /** Runs every owner tick; once a second cooldowns count down and expired temporary skills go. */
    public void tick() {
        LivingEntity entity = owner.get();
        if (entity == null || entity.tickCount % 20 != 0) {
            return;
        }
        for (ManasSkillInstance instance : getLearnedSkills()) {
            if (instance.tickSecond()) {
                forgetSkill(instance, Component.empty());
            }
        }
    }
}
