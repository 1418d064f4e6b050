// Stand-in for ManasCore's SkillEvents: fired by the skill storage and Tensura's skill helper.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.network.api.util.Changeable;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;

public final class SkillEvents {
    /** After a skill was added to a storage; the message is what the learner is told. */
    public static final Event<UnlockSkill> UNLOCK_SKILL = new Event<>(UnlockSkill.class);
    /** After mastery points raised an instance's mastery to the value given. */
    public static final Event<SkillMastery> SKILL_MASTERY = new Event<>(SkillMastery.class);
    /** Before a skill leaves a storage; interruptFalse keeps it. */
    public static final Event<RemoveSkill> REMOVE_SKILL = new Event<>(RemoveSkill.class);

    private SkillEvents() {
    }

    @FunctionalInterface
    public interface UnlockSkill {
        EventResult unlockSkill(ManasSkillInstance instance, LivingEntity owner, Changeable<MutableComponent> message);
    }

    @FunctionalInterface
    public interface SkillMastery {
        EventResult mastery(ManasSkillInstance instance, LivingEntity owner, Changeable<Double> mastery);
    }

    @FunctionalInterface
    public interface RemoveSkill {
        EventResult removeSkill(ManasSkillInstance instance, LivingEntity owner, Changeable<MutableComponent> message);
    }
}
