// Stand-in for Tensura's ThrownItemProjectile: a thrown item stack that carries the throwing skill, its mode, loyalty and homing target.
package io.github.manasmods.tensura.entity.projectile;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ThrownItemProjectile extends ThrowableItemProjectile {
    /**
     * Damage per block per tick of speed; a throw at 4.8 hits for 9.6, a dropped item for 2.
     */
    private static final float DAMAGE_PER_SPEED = 2.0F;
    private static final Holder<DamageType> THROWN = new Holder.Reference<>(
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace("thrown")), new DamageType("thrown", 0.1F));

    @Nullable
    private ManasSkillInstance skill;
    private int mode;
    private int loyaltyLevel;
    @Nullable
    private Entity homingTarget;
    private ItemStack sourceItem = ItemStack.EMPTY;

    public ThrownItemProjectile(EntityType<? extends ThrownItemProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * A projectile of the stack, thrown by owner from its eyes.
     */
    public ThrownItemProjectile(Level level, LivingEntity owner, ItemStack stack) {
        this(MiscEntityTypes.THROWN_ITEM.get(), level);
        this.setOwner(owner);
        this.setPos(owner.getX(), owner.getEyePosition().y - 0.1, owner.getZ());
        this.setItem(stack);
    }

    @Override
    protected Item getDefaultItem() {
        return this.sourceItem.getItem();
    }

    /**
     * One item of the stack is kept, so shrinking the thrower's stack afterwards leaves it intact.
     */
    @Override
    public void setItem(ItemStack stack) {
        super.setItem(stack);
        this.sourceItem = stack.copyWithCount(1);
    }

    public ItemStack getSourceItem() {
        return this.sourceItem;
    }

    public void setSkill(@Nullable ManasSkillInstance skill) {
        this.skill = skill;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getLoyaltyLevel() {
        return this.loyaltyLevel;
    }

    public void setLoyaltyLevel(int loyaltyLevel) {
        this.loyaltyLevel = Math.max(0, loyaltyLevel);
    }

    public void setHomingTarget(@Nullable Entity homingTarget) {
        this.homingTarget = homingTarget;
    }

    /**
     * Steers a quarter of the way toward a living homing target each tick, keeping its speed.
     */
    @Override
    public void tick() {
        if (this.homingTarget != null) {
            if (!this.homingTarget.isAlive() || this.homingTarget.level() != this.level()) {
                this.homingTarget = null;
            } else {
                Vec3 toTarget = this.homingTarget.getBoundingBox().getCenter().subtract(this.position());
                double speed = this.getDeltaMovement().length();
                if (toTarget.lengthSqr() > 1.0E-4 && speed > 1.0E-4) {
                    Vec3 steered = this.getDeltaMovement().normalize().scale(0.75).add(toTarget.normalize().scale(0.25));
                    this.setDeltaMovement(steered.normalize().scale(speed));
                }
            }
        }
        super.tick();
    }

    /**
     * Hits target with this projectile as the direct cause and its owner as the attacker. Without
     * loyalty the item is spent; with loyalty it bounces off and stays to be brought back.
     */
    public void hitEntity(Entity target) {
        float damage = DAMAGE_PER_SPEED * (float) Math.max(1.0, this.getDeltaMovement().length());
        target.hurt(this.damageSource(), damage);
        if (this.homingTarget == target) {
            this.homingTarget = null;
        }
        if (this.loyaltyLevel <= 0) {
            this.discard();
        } else {
            this.setDeltaMovement(this.getDeltaMovement().scale(-0.1));
        }
    }

    /**
     * Carries the throwing skill and mode, so skill-damage rules apply to the hit.
     */
    private DamageSource damageSource() {
        return new TensuraDamageSource(THROWN, this, this.getOwner(), this.skill, this.mode);
    }
}
