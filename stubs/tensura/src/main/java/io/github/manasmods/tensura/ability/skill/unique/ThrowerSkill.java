// Stand-in for Tensura's Thrower unique skill: throws the held item as a projectile, or a living
// target in reach.
package io.github.manasmods.tensura.ability.skill.unique;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.entity.projectile.KunaiProjectile;
import io.github.manasmods.tensura.entity.projectile.SpearProjectile;
import io.github.manasmods.tensura.entity.projectile.ThrownItemProjectile;
import io.github.manasmods.tensura.item.weapon.SimpleSpearItem;
import io.github.manasmods.tensura.item.weapon.ranged.KunaiItem;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ThrowerSkill extends Skill {
    private static final double TARGET_REACH = 4.0D;
    private static final float THROW_SPEED = 2.5F;

    public ThrowerSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 100.0D;
    }

    /** A living target within 4 blocks is thrown; otherwise the held item. Either grants mastery. */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide() || EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            return;
        }
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, TARGET_REACH, false);
        boolean thrown = target != null ? throwEntity(instance, entity, target) : throwItem(instance, entity);
        if (thrown) {
            entity.swing(InteractionHand.MAIN_HAND, true);
            instance.addMasteryPoint(entity);
        }
    }

    /** Pushes the target away from the thrower, slightly upward. */
    private boolean throwEntity(ManasSkillInstance instance, LivingEntity thrower, LivingEntity target) {
        Vec3 direction = target.position().subtract(thrower.position()).add(0.0D, 0.5D, 0.0D);
        if (direction.lengthSqr() < 1.0E-4D) {
            direction = thrower.getLookAngle();
        }
        target.setDeltaMovement(direction.normalize().scale(instance.isMastered(thrower) ? 3.0D : 2.0D));
        target.hurtMarked = true;
        return true;
    }

    /** One of the held stack leaves as the projectile getProjectile makes; an empty hand throws nothing. */
    private boolean throwItem(ManasSkillInstance instance, LivingEntity thrower) {
        ItemStack stack = thrower.getMainHandItem();
        if (stack.isEmpty()) {
            return false;
        }
        Projectile projectile = getProjectile(thrower.level(), thrower, stack.copyWithCount(1), instance);
        Vec3 view = thrower.getViewVector(1.0F);
        projectile.shoot(view.x(), view.y(), view.z(), THROW_SPEED, 0.0F);
        thrower.level().addFreshEntity(projectile);
        if (!(thrower instanceof Player player && player.hasInfiniteMaterials())) {
            stack.shrink(1);
        }
        return true;
    }

    /**
     * The projectile the stack is thrown as, owned by the owner at its eyes: a spear or a kunai
     * projectile for those weapons, otherwise a thrown item carrying the skill.
     */
    public static Projectile getProjectile(Level level, LivingEntity owner, ItemStack stack, ManasSkillInstance instance) {
        if (stack.getItem() instanceof SimpleSpearItem) {
            return new SpearProjectile(level, owner);
        }
        if (stack.getItem() instanceof KunaiItem) {
            return new KunaiProjectile(level, owner, false);
        }
        ThrownItemProjectile projectile = new ThrownItemProjectile(level, owner, stack);
        projectile.setSkill(instance);
        return projectile;
    }
}
