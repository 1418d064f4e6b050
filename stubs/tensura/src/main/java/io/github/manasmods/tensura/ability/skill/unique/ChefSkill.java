// Stand-in for Tensura's Chef unique skill: restores a looked-at entity, or the user, and masters
// with each restoration.
package io.github.manasmods.tensura.ability.skill.unique;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.List;

import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class ChefSkill extends Skill {
    public ChefSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 500.0D;
    }

    /** The target within 8 blocks (the user when sneaking or with none) gets full health and loses harmful effects. */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide()) {
            return;
        }
        LivingEntity target = entity.isShiftKeyDown() ? null : ObjectSelectionHelper.getTargetingEntity(entity, 8.0D, true);
        if (target == null) {
            target = entity;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            return;
        }
        for (MobEffectInstance effect : List.copyOf(target.getActiveEffects())) {
            if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                target.removeEffect(effect.getEffect());
            }
        }
        target.setHealth(target.getMaxHealth());
        instance.setCoolDown(instance.isMastered(entity) ? 2 : 5, mode);
        instance.addMasteryPoint(entity);
    }
}
