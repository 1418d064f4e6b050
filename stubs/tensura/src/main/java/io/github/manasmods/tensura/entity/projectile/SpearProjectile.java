// Stand-in for Tensura's SpearProjectile: a thrown spear, an arrow-like projectile with a loyalty level.
package io.github.manasmods.tensura.entity.projectile;

import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class SpearProjectile extends AbstractArrow {
    private int loyaltyLevel;

    public SpearProjectile(EntityType<? extends SpearProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * A spear thrown by owner from its eyes.
     */
    public SpearProjectile(Level level, LivingEntity owner) {
        this(MiscEntityTypes.SPEAR.get(), level);
        this.setOwner(owner);
        this.setPos(owner.getX(), owner.getEyePosition().y - 0.1, owner.getZ());
    }

    public int getLoyaltyLevel() {
        return this.loyaltyLevel;
    }

    public void setLoyaltyLevel(int loyaltyLevel) {
        this.loyaltyLevel = Math.max(0, loyaltyLevel);
    }
}
