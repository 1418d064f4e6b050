// Stand-in for Tensura's KunaiProjectile: a thrown kunai, an arrow-like projectile with a loyalty level; one of a multishot volley never returns.
package io.github.manasmods.tensura.entity.projectile;

import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class KunaiProjectile extends AbstractArrow {
    private int loyaltyLevel;
    private boolean multishot;

    public KunaiProjectile(EntityType<? extends KunaiProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * A kunai thrown by owner from its eyes; multishot marks one of several thrown at once.
     */
    public KunaiProjectile(Level level, LivingEntity owner, boolean multishot) {
        this(MiscEntityTypes.KUNAI.get(), level);
        this.setOwner(owner);
        this.setPos(owner.getX(), owner.getEyePosition().y - 0.1, owner.getZ());
        this.multishot = multishot;
    }

    public boolean isMultishot() {
        return this.multishot;
    }

    public int getLoyaltyLevel() {
        return this.loyaltyLevel;
    }

    public void setLoyaltyLevel(int loyaltyLevel) {
        this.loyaltyLevel = Math.max(0, loyaltyLevel);
    }
}
