// Stand-in for Tensura's Bewilder unique skill: mind control of a target or an area, release, and
// the kill command on a controlled target.
package io.github.manasmods.tensura.ability.skill.unique;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.intrinsic.CharmSkill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class BewilderSkill extends Skill {
    private static final int MODE_TARGET = 0;
    private static final int MODE_AREA = 1;
    private static final int MODE_KILL = 2;
    private static final double RANGE = 16.0D;
    private static final int CONTROL_TICKS = 2400;

    public BewilderSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case MODE_AREA -> "area";
            case MODE_KILL -> "kill";
            default -> "target";
        };
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case MODE_AREA -> 3_000.0D;
            case MODE_KILL -> 2_000.0D;
            default -> 1_000.0D;
        };
    }

    /**
     * Sneaking releases a looked-at entity this player controls. Otherwise mode 0 controls the
     * looked-at entity, mode 1 every controllable entity within 16 blocks, and mode 2 kills a
     * looked-at controlled entity. Control is the mind-control effect plus this player as
     * temporary owner.
     */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof Player player) || player.level().isClientSide()) {
            return;
        }
        UUID owner = player.getUUID();
        LivingEntity looked = ObjectSelectionHelper.getTargetingEntity(LivingEntity.class, player, RANGE, 1.0D, true, true, true);
        if (player.isShiftKeyDown()) {
            if (looked != null && isControlledBy(owner, looked)) {
                IExistence existence = TensuraStorages.getExistenceFrom(looked);
                existence.setTemporaryOwner(null);
                looked.removeEffect(mindControl());
            }
            return;
        }
        if (mode == MODE_TARGET) {
            if (looked == null || !canControl(owner, looked) || EnergyHelper.isOutOfEnergy(player, instance, mode)) {
                return;
            }
            looked.addEffect(new MobEffectInstance(mindControl(), CONTROL_TICKS, 0, false, false, false), player);
            IExistence existence = TensuraStorages.getExistenceFrom(looked);
            existence.setTemporaryOwner(owner);
            instance.addMasteryPoint(player);
        } else if (mode == MODE_AREA) {
            List<LivingEntity> targets = player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(RANGE),
                    target -> target != player && canControl(owner, target));
            if (targets.isEmpty() || EnergyHelper.isOutOfEnergy(player, instance, mode)) {
                return;
            }
            for (LivingEntity target : targets) {
                target.addEffect(new MobEffectInstance(mindControl(), CONTROL_TICKS, 0, false, false, false), player);
                IExistence existence = TensuraStorages.getExistenceFrom(target);
                existence.setTemporaryOwner(owner);
            }
            instance.addMasteryPoint(player);
        } else if (mode == MODE_KILL) {
            if (looked == null || !isControlledBy(owner, looked) || EnergyHelper.isOutOfEnergy(player, instance, mode)) {
                return;
            }
            DamageSource source = createSource(instance, player, TensuraDamageTypes.SUICIDE, mode);
            if (looked.hurt(source, looked.getHealth() + looked.getAbsorptionAmount() + 1.0F)) {
                instance.addMasteryPoint(player);
            }
        }
    }

    private static Holder<MobEffect> mindControl() {
        return TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL);
    }

    private static boolean canControl(UUID owner, LivingEntity target) {
        return !isControlledBy(owner, target) && CharmSkill.canMindControl(target, target.level(), true, false);
    }

    private static boolean isControlledBy(UUID owner, LivingEntity target) {
        return target.hasEffect(mindControl()) && owner.equals(TensuraStorages.getExistenceFrom(target).getTemporaryOwner());
    }
}
