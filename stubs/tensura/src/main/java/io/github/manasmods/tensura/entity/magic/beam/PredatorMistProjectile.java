// Stand-in for Tensura's PredatorMistProjectile: the predation mist a predator skill breathes out; it drifts along the caster's look up to its range and devours what it touches.
package io.github.manasmods.tensura.entity.magic.beam;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class PredatorMistProjectile extends Projectile {
    private static final double SPEED = 1.5;

    @Nullable
    private ManasSkillInstance skill;
    private int mode;
    private float damage;
    private float range;
    private int blockMode;
    private Vec3 origin = Vec3.ZERO;
    // Each mist devours a given entity once.
    private final Set<UUID> devoured = new HashSet<>();

    public PredatorMistProjectile(EntityType<? extends PredatorMistProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * Spawns one mist at the owner's eyes, drifting along its look for range blocks and hurting
     * each living entity it touches by damage. blockMode (1 none, 2 blocks, 3 fluids, 4 all) says
     * what it would take of the world. With chargeCost the owner first pays the pair's aura (first)
     * and magicule (second) cost, and no mist comes when it cannot.
     */
    public static void spawnPredationMist(EntityType<? extends PredatorMistProjectile> type, LivingEntity owner, ManasSkillInstance instance,
            int mode, float damage, Pair<Double, Double> cost, float range, int blockMode, boolean chargeCost) {
        if (owner.level().isClientSide() || (chargeCost && EnergyHelper.isOutOfEnergy(owner, cost.getFirst(), cost.getSecond()))) {
            return;
        }
        PredatorMistProjectile mist = type.create(owner.level());
        if (mist == null) {
            return;
        }
        mist.setOwner(owner);
        mist.skill = instance;
        mist.mode = mode;
        mist.damage = damage;
        mist.range = range;
        mist.blockMode = blockMode;
        mist.origin = owner.getEyePosition();
        mist.setPos(mist.origin.x, mist.origin.y, mist.origin.z);
        mist.setDeltaMovement(owner.getLookAngle().normalize().scale(SPEED));
        mist.setNoGravity(true);
        owner.level().addFreshEntity(mist);
    }

    public float getRange() {
        return this.range;
    }

    public int getBlockMode() {
        return this.blockMode;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            return;
        }
        Entity owner = this.getOwner();
        for (LivingEntity target : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox(),
                living -> living != owner && living.isAlive() && !this.devoured.contains(living.getUUID()))) {
            this.devoured.add(target.getUUID());
            target.hurt(this.damageSource(owner), this.damage);
        }
        if (owner == null || !owner.isAlive() || this.position().distanceToSqr(this.origin) >= this.range * this.range) {
            this.discard();
        }
    }

    /**
     * Devouring damage carries the skill and mode that breathed the mist.
     */
    private DamageSource damageSource(@Nullable Entity owner) {
        return new TensuraDamageSource(TensuraDamageTypes.holder(TensuraDamageTypes.DEVOURED), this, owner, this.skill, this.mode);
    }
}
