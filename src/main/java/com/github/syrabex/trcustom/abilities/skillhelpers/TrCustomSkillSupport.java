/*
 * Static helpers that skill code uses to test allies, pick a targeted entity and award mastery,
 * mostly by wrapping Tensura utility calls.
 */
package com.github.syrabex.trcustom.abilities.skillhelpers;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import net.minecraft.world.entity.LivingEntity;

/**
 * Shared targeting, subordinate and mastery helpers for Tensura Custom skill behavior.
 */
public final class TrCustomSkillSupport {
    private TrCustomSkillSupport() {}

    /**
     * True only for a living target other than the source that is either allied to the source or
     * counted as its subordinate by SubordinateHelper.
     */
    public static boolean isAllyOrSubordinate(LivingEntity source, LivingEntity target) {
        return target != source && target.isAlive() && (target.isAlliedTo(source) || SubordinateHelper.isSubordinate(source, target));
    }

    /**
     * Delegates to ObjectSelectionHelper and passes range and includeAllies through unchanged.
     */
    public static LivingEntity target(LivingEntity source, double range, boolean includeAllies) {
        return ObjectSelectionHelper.getTargetingEntity(source, range, includeAllies);
    }

    /**
     * Adds mastery by calling addMasteryPoint once per point, so 3 points makes three calls and
     * zero or negative points add nothing.
     */
    public static void mastery(ManasSkillInstance instance, LivingEntity source, int points) {
        for (int i = 0; i < points; i++) {
            instance.addMasteryPoint(source);
        }
    }
}
