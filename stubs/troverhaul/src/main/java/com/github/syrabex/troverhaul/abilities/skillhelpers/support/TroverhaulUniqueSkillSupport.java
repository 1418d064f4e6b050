// Stand-in for troverhaul's TroverhaulUniqueSkillSupport: targeting, paying, mastery and EP helpers of its unique skills.
package com.github.syrabex.troverhaul.abilities.skillhelpers.support;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.world.entity.LivingEntity;

public final class TroverhaulUniqueSkillSupport {
    private TroverhaulUniqueSkillSupport() {
    }

    /**
     * The living entity the source looks at within range; allies and subordinates only with
     * includeAllies. Null when there is none.
     */
    public static LivingEntity target(LivingEntity source, double range, boolean includeAllies) {
        return ObjectSelectionHelper.getTargetingEntity(source, range, includeAllies);
    }

    /**
     * True when the entity cannot pay the magicule (callers stop then); otherwise it is charged and
     * the answer is false.
     */
    public static boolean spend(LivingEntity entity, double magicule) {
        return EnergyHelper.isOutOfEnergy(entity, 0.0D, magicule);
    }

    /**
     * Adds the mastery points one at a time; zero or negative points add nothing.
     */
    public static void mastery(ManasSkillInstance instance, LivingEntity entity, int points) {
        for (int point = 0; point < points; point++) {
            instance.addMasteryPoint(entity);
        }
    }

    /**
     * The entity's EP: its maximum magicule plus maximum aura.
     */
    public static double ep(LivingEntity entity) {
        return EnergyHelper.getMaxEP(entity);
    }
}
