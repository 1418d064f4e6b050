/*
 * Implements an ultimate skill with a throw mode and a grab mode. Throw hurls a creature within 4
 * blocks, or otherwise the main-hand item as a fast projectile; grab holds a targeted creature in
 * front of the player each held tick and launches it on release. All grab, throw and projectile
 * state lives in persistent NBT tags on the skill instance, the target entity or the projectile,
 * so the public static hooks (tickProjectile, tickThrownEntity, handleProjectileImpact,
 * amplifyHeraclesDamage) can act on it without keeping references. Marked projectiles get one
 * speed boost, may home on one locked target while the skill is toggled, and fly back to the owner
 * after a hit or once they stall. Holders also reflect some incoming projectiles and deal
 * multiplied damage plus extra spiritual damage with marked projectiles and with spear, kunai and
 * trident weapons.
 */
package com.github.syrabex.trcustom.abilities.skills.ultimate;

import com.github.syrabex.trcustom.abilities.skillhelpers.TrCustomSkillSupport;
import com.github.syrabex.trcustom.abilities.skillhelpers.TrCustomUltimateEvolutionProgress;
import com.github.syrabex.trcustom.config.SkillDefaults;
import com.github.syrabex.trcustom.registry.TrCustomSkills;
import com.github.syrabex.trcustom.util.TrCustomSkillMath;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.unique.ThrowerSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.data.TensuraEntityTags;
import io.github.manasmods.tensura.entity.projectile.KunaiProjectile;
import io.github.manasmods.tensura.entity.projectile.SpearProjectile;
import io.github.manasmods.tensura.entity.projectile.ThrownItemProjectile;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.item.weapon.SimpleSpearItem;
import io.github.manasmods.tensura.item.weapon.ranged.KunaiItem;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class HeraclesSkill extends Skill {
    /**
     * Mode indices used by every mode-dependent method; any mode other than MODE_GRAB falls
     * through to throw behaviour.
     */
    private static final int MODE_THROW = 0;
    private static final int MODE_GRAB = 1;
    /**
     * Squared form lets range checks compare directly against distanceToSqr without a square root;
     * 240 blocks becomes 57600.
     */
    private static final double HOMING_RANGE = 240.0;
    private static final double HOMING_RANGE_SQR = HOMING_RANGE * HOMING_RANGE;
    /**
     * Applied once per projectile: at launch in throwLikeThrower, on reflection, or in
     * tickProjectile when the speed-boosted flag is still missing.
     */
    private static final double PROJECTILE_SPEED_MULTIPLIER = 2.4;
    /**
     * Used for damage from projectiles marked by this skill; the special-weapon multiplier below
     * wins when a melee spear, kunai or trident, or a special projectile type, is involved.
     */
    private static final double PASSIVE_PROJECTILE_DAMAGE_MULTIPLIER = 2.35;
    private static final double SPECIAL_WEAPON_DAMAGE_MULTIPLIER = 3.5;
    /**
     * Lower bounds on the return speed; returnToOwner lets a faster projectile keep 75% of its
     * speed, capped by MAX_RETURN_SPEED.
     */
    private static final double GENERIC_RETURN_SPEED = 1.0;
    private static final double HOMING_RETURN_SPEED = 1.35;
    private static final double MAX_RETURN_SPEED = 4.2;
    /**
     * Keys stored in a projectile's persistent data; together they drive marking, the one-time
     * boost, homing, lock-on and the return trip.
     */
    private static final String TAG_PROJECTILE = "TensuraCustom.Heracles.Projectile";
    private static final String TAG_OWNER = "TensuraCustom.Heracles.Owner";
    private static final String TAG_NO_RETURN = "TensuraCustom.Heracles.NoReturn";
    private static final String TAG_RETURNABLE = "TensuraCustom.Heracles.Returnable";
    private static final String TAG_SPEED_BOOSTED = "TensuraCustom.Heracles.SpeedBoosted";
    private static final String TAG_HOMING_TARGET = "TensuraCustom.Heracles.HomingTarget";
    private static final String TAG_HOMING_LOCKED = "TensuraCustom.Heracles.HomingLocked";
    private static final String TAG_RETURNING = "TensuraCustom.Heracles.Returning";
    private static final String TAG_HOMING_HIT = "TensuraCustom.Heracles.HomingHit";
    /**
     * Grab keys: the target UUID sits on the skill instance, while the owner, saved gravity flag
     * and expiry tick sit on the grabbed entity, and both sides must agree for a grab to count.
     */
    private static final String TAG_GRAB_TARGET = "Heracles.GrabTarget";
    private static final String TAG_GRAB_OWNER = "TensuraCustom.Heracles.GrabOwner";
    private static final String TAG_GRAB_PREVIOUS_NO_GRAVITY = "TensuraCustom.Heracles.GrabPreviousNoGravity";
    private static final String TAG_GRAB_UNTIL = "TensuraCustom.Heracles.GrabUntil";
    /**
     * Thrown-creature keys on the launched entity; TAG_OWNER is shared with the projectile keys to
     * record who threw it.
     */
    private static final String TAG_THROWN_ENTITY = "TensuraCustom.Heracles.ThrownEntity";
    private static final String TAG_THROWN_UNTIL = "TensuraCustom.Heracles.ThrownUntil";
    private static final String TAG_THROWN_DAMAGE = "TensuraCustom.Heracles.ThrownDamage";
    private static final String TAG_THROWN_PREVIOUS_NO_GRAVITY = "TensuraCustom.Heracles.ThrownPreviousNoGravity";
    // Guards against re-amplifying the extra spiritual damage dealt from within the damage event
    private static boolean applyingBypassDamage;

    public HeraclesSkill() {
        super(Skill.SkillType.ULTIMATE);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("trcustom", "textures/skill/ultimate/heracles.png");
    }

    /**
     * Two modes, matching MODE_THROW and MODE_GRAB.
     */
    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    /**
     * Wraps around the mode count, so cycling forward from grab returns to throw.
     */
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        return TrCustomSkillMath.cycleMode(mode, this.getModes(instance), reverse);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return mode == MODE_GRAB ? "grab" : "throw";
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int curMode) {
        return curMode == MODE_GRAB
                ? Component.translatable("trcustom.skill.heracles.mode.grab")
                : Component.translatable("trcustom.skill.heracles.mode.throw");
    }

    public MutableComponent getName() {
        return Component.translatable("trcustom.skill.heracles");
    }

    public MutableComponent getSkillDescription() {
        return Component.translatable("trcustom.skill.heracles.description");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return SkillDefaults.HERACLES_LEARN_COST;
    }

    public double getObtainingEpCost() {
        return SkillDefaults.HERACLES_OBTAINING_EP_COST;
    }

    /**
     * Uses the larger of the incoming EP and the current max EP, so the check passes if either
     * value meets the requirement; a missing skill storage always fails.
     */
    @Override
    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        return storage != null && TrCustomUltimateEvolutionProgress.hasHeraclesRequirements(entity, storage, Math.max(newEP, EnergyHelper.getMaxEP(entity)));
    }

    public int getMaxMastery() {
        return SkillDefaults.HERACLES_MAX_MASTERY;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity living) {
        return true;
    }

    /**
     * Cost depends only on the mode; energy is checked against it in throwLikeThrower and
     * beginGrab before any effect.
     */
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return mode == MODE_GRAB ? SkillDefaults.HERACLES_GRAB_COST : SkillDefaults.HERACLES_THROW_COST;
    }

    /**
     * Grab on press only starts the hold (and may be restarted by onHeld); throw does all its work
     * on this one press.
     */
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (mode == MODE_GRAB) {
            this.beginGrab(instance, entity);
        } else {
            this.throwLikeThrower(instance, entity, mode);
        }
    }

    /**
     * Learning this skill makes a player forget the Thrower unique skill, provided the instance
     * mastery is not negative.
     */
    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        if (instance.getMastery() >= 0 && entity instanceof Player player) {
            consumeThrower(player);
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // The held target must be released before clearGrab, because heldTarget looks up the UUID
        // stored on the instance that clearGrab removes.
        if (entity instanceof ServerPlayer player) {
            LivingEntity target = heldTarget(instance, player);
            if (target != null) {
                restoreGrabState(target, player.getUUID());
            }
        }
        clearGrab(instance);
        super.onForgetSkill(instance, entity);
    }

    /**
     * Runs every tick the key is held in grab mode; returns true while a live target in the
     * player's level is being held and false once the grab ends or never started.
     */
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (mode != MODE_GRAB || !(entity instanceof ServerPlayer player)) {
            return false;
        }
        LivingEntity target = heldTarget(instance, player);
        // If nothing is held yet, try to start a grab; the target is looked up again afterwards
        // because beginGrab only writes the UUID tags.
        if (target == null && !beginGrab(instance, entity)) {
            return false;
        }
        target = heldTarget(instance, player);
        if (target == null || !target.isAlive()) {
            if (target != null) {
                restoreGrabState(target, player.getUUID());
            }
            clearGrab(instance);
            return false;
        }
        // A target that changed dimension cannot be pulled toward the player, so the grab ends and
        // its gravity flag is restored.
        if (target.level() != player.level()) {
            restoreGrabState(target, player.getUUID());
            clearGrab(instance);
            return false;
        }

        // The anchor is 2.6 blocks along the player's look; each tick the target moves 48% of the
        // remaining gap, e.g. a target 5 blocks from the anchor gets a 2.4 blocks/tick pull,
        // easing in as it closes.
        Vec3 anchor = player.getEyePosition().add(player.getLookAngle().scale(2.6));
        Vec3 pull = anchor.subtract(target.position()).scale(0.48);
        target.setNoGravity(true);
        // Pushes the grab deadline 40 ticks ahead every held tick; once holding stops,
        // validateGrabState lets the marker lapse after that window and restores gravity.
        target.getPersistentData().putLong(TAG_GRAB_UNTIL, target.level().getGameTime() + 40L);
        target.setDeltaMovement(pull);
        target.fallDistance = 0.0F;
        target.hasImpulse = true;
        target.hurtMarked = true;

        // Particles every 10th held tick rather than every tick.
        if (heldTicks % 10 == 0) {
            player.serverLevel().sendParticles(ParticleTypes.CLOUD, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 6, 0.25, 0.25, 0.25, 0.02);
        }

        return true;
    }

    /**
     * Ends a grab by launching the held target along the player's look; only the grab mode for a
     * server player does anything here.
     */
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode, int keyNumber) {
        if (mode != MODE_GRAB || !(entity instanceof ServerPlayer player)) {
            return;
        }
        LivingEntity target = heldTarget(instance, player);
        // The instance tag is cleared before launching; the target's own marker is cleared inside
        // launchTarget or restoreGrabState.
        clearGrab(instance);
        if (target == null || !target.isAlive()) {
            if (target != null) {
                restoreGrabState(target, player.getUUID());
            }
            return;
        }

        // Launch speed is 4.4 when mastered, else 3.4, with 0.35 added upward so the target arcs
        // instead of skimming the ground.
        Vec3 motion = player.getLookAngle().normalize().scale(instance.isMastered(player) ? 4.4 : 3.4);
        if (!launchTarget(instance, player, target, motion.add(0.0, 0.35, 0.0))) {
            return;
        }
        // Cooldown and mastery are granted only after a successful launch; a zero or negative
        // configured cooldown sets none.
        int cooldown = instance.isMastered(player) ? SkillDefaults.HERACLES_GRAB_MASTERED_COOLDOWN : SkillDefaults.HERACLES_GRAB_COOLDOWN;
        if (cooldown > 0) {
            instance.setCoolDown(cooldown, mode);
        }
        // Holding for at least 20 ticks doubles the mastery gain from 5 to 10.
        TrCustomSkillSupport.mastery(instance, player, heldTicks >= 20 ? 10 : 5);
        player.playSound(SoundEvents.TRIDENT_THROW.value(), 1.0F, 0.75F);
    }

    /**
     * Server-side throw with an energy check first; a creature the caster is targeting within 4
     * blocks is thrown instead of the held item.
     */
    private void throwLikeThrower(ManasSkillInstance instance, LivingEntity entity, int mode) {
        Level level = entity.level();
        if (level.isClientSide() || EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            return;
        }

        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, 4.0, false);
        if (target != null) {
            // Mastery is awarded only when the creature launch succeeded; either way the item
            // throw is skipped.
            boolean thrown = throwTarget(instance, entity, target, instance.isMastered(entity) ? 4.2 : 3.2);
            if (thrown) {
                TrCustomSkillSupport.mastery(instance, entity, 4);
            }
            return;
        }

        ItemStack mainHandStack = entity.getMainHandItem();
        // The projectile is built by the Thrower skill's helper from a copy of the main-hand
        // stack; the real stack is shrunk afterwards.
        Projectile projectile = ThrowerSkill.getProjectile(level, entity, mainHandStack.copy(), instance);
        if (projectile instanceof AbstractArrow arrow) {
            // Arrows can be picked up normally, or only in creative when the thrower never uses up
            // items.
            arrow.pickup = hasInfiniteMaterials(entity) ? AbstractArrow.Pickup.CREATIVE_ONLY : AbstractArrow.Pickup.ALLOWED;
        } else if (projectile instanceof ThrowableItemProjectile itemProjectile) {
            itemProjectile.setItem(mainHandStack);
        }

        Vec3 view = entity.getViewVector(1.0F);
        // Speed scales with the thrower's own motion: standing still gives (2.0 + 0) × 2.4 = 4.8,
        // moving at 0.5 blocks/tick gives (2.0 + 1.0) × 2.4 = 7.2.
        double speed = (2.0 + entity.getDeltaMovement().length() * 2.0) * PROJECTILE_SPEED_MULTIPLIER;
        projectile.shoot(view.x(), view.y(), view.z(), (float) speed, 0.0F);
        // Marked as already boosted so tickProjectile does not multiply the launch speed a second
        // time; it is returnable and not no-return, so it may come back.
        markProjectile(projectile, entity, instance, false, true, true);
        level.addFreshEntity(projectile);

        entity.swing(InteractionHand.MAIN_HAND, true);
        // One item is consumed unless the player has infinite materials; an empty hand leaves
        // nothing to shrink.
        if (!hasInfiniteMaterials(entity) && !mainHandStack.isEmpty()) {
            mainHandStack.shrink(1);
        }
        TrCustomSkillSupport.mastery(instance, entity, 4);
    }

    /**
     * Starts a grab after checking range, movability, that no other player owns the target, and
     * energy, in that order; only the energy failure shows no message.
     */
    private boolean beginGrab(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return false;
        }
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(player, SkillDefaults.HERACLES_GRAB_RANGE, false);
        if (target == null || !canForceMove(player, target)) {
            player.displayClientMessage(Component.translatable("trcustom.skill.heracles.no_grab_target").withStyle(ChatFormatting.RED), true);
            return false;
        }
        CompoundTag targetData = target.getPersistentData();
        // A target already marked by another player cannot be taken over; a marker naming this
        // same player is overwritten.
        if (targetData.hasUUID(TAG_GRAB_OWNER) && !player.getUUID().equals(targetData.getUUID(TAG_GRAB_OWNER))) {
            player.displayClientMessage(Component.translatable("trcustom.skill.heracles.no_grab_target").withStyle(ChatFormatting.RED), true);
            return false;
        }
        if (EnergyHelper.isOutOfEnergy(player, instance, MODE_GRAB)) {
            return false;
        }
        // Both sides are written: the instance stores the target UUID and the target stores the
        // owner, so heldTarget and validateGrabState each require a match.
        instance.getOrCreateTag().putUUID(TAG_GRAB_TARGET, target.getUUID());
        instance.markDirty();
        targetData.putUUID(TAG_GRAB_OWNER, player.getUUID());
        // The target's own no-gravity flag is saved before being forced on, so restoreGrabState or
        // clearThrownEntity can put it back later.
        targetData.putBoolean(TAG_GRAB_PREVIOUS_NO_GRAVITY, target.isNoGravity());
        targetData.putLong(TAG_GRAB_UNTIL, target.level().getGameTime() + 40L);
        target.setNoGravity(true);
        target.fallDistance = 0.0F;
        player.playSound(SoundEvents.ARMOR_EQUIP_CHAIN.value(), 0.7F, 1.6F);
        return true;
    }

    /**
     * Searches every server level because the target may have changed dimension; returns null on
     * the client, with no stored UUID, or when the found entity's marker names a different owner.
     */
    private static LivingEntity heldTarget(ManasSkillInstance instance, Player player) {
        CompoundTag tag = instance.getOrCreateTag();
        if (!tag.hasUUID(TAG_GRAB_TARGET) || player.getServer() == null) {
            return null;
        }
        UUID targetId = tag.getUUID(TAG_GRAB_TARGET);
        for (ServerLevel level : player.getServer().getAllLevels()) {
            Entity target = level.getEntity(targetId);
            if (target instanceof LivingEntity living
                    && living.getPersistentData().hasUUID(TAG_GRAB_OWNER)
                    && player.getUUID().equals(living.getPersistentData().getUUID(TAG_GRAB_OWNER))) {
                return living;
            }
        }
        return null;
    }

    private static void clearGrab(ManasSkillInstance instance) {
        instance.getOrCreateTag().remove(TAG_GRAB_TARGET);
        instance.markDirty();
    }

    /**
     * Aims from the thrower's feet toward the target's feet raised by 0.5, e.g. a target due east
     * at equal height gives (1, 0.5, 0) normalised to (0.894, 0.447, 0), scaled by 3.2 to (2.86,
     * 1.43, 0).
     */
    private boolean throwTarget(ManasSkillInstance instance, LivingEntity thrower, LivingEntity target, double scale) {
        Vec3 direction = target.position().subtract(thrower.position()).add(0.0, 0.5, 0.0).normalize().scale(scale);
        if (!launchTarget(instance, thrower, target, direction)) {
            return false;
        }
        thrower.swing(InteractionHand.MAIN_HAND, true);
        thrower.level().playSound(null, thrower.getX(), thrower.getY(), thrower.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, thrower.getSoundSource(), 1.0F, 0.65F);
        return true;
    }

    /**
     * Every refusal path restores the target's grab state so a failed launch never leaves it
     * floating without gravity.
     */
    private static boolean launchTarget(ManasSkillInstance instance, LivingEntity thrower, LivingEntity target, Vec3 direction) {
        if (!canForceMove(thrower, target)) {
            if (thrower instanceof Player player) {
                player.displayClientMessage(Component.translatable("tensura.targeting.not_allowed").setStyle(Style.EMPTY.withColor(ChatFormatting.RED)), true);
            }
            restoreGrabState(target, thrower.getUUID());
            return false;
        }
        // A near-zero vector has no direction, so nothing is launched.
        if (direction.lengthSqr() <= 0.0001) {
            restoreGrabState(target, thrower.getUUID());
            return false;
        }

        Changeable<Vec3> changeable = Changeable.of(direction);
        // Other listeners may rewrite the launch vector through the Changeable or cancel the move;
        // the rewritten vector is the one applied.
        if (TensuraEntityEvents.FORCE_MOVEMENT_EVENT.invoker().move(target, thrower, instance, changeable).isFalse()) {
            restoreGrabState(target, thrower.getUUID());
            return false;
        }

        // Read before the grab marker is cleared; a target not grabbed by this thrower falls back
        // to its current gravity flag.
        boolean previousNoGravity = previousGrabNoGravity(target, thrower.getUUID());
        clearGrabMarker(target, thrower.getUUID());
        // Gravity is forced on for the flight; the saved flag is restored by clearThrownEntity
        // when the throw ends.
        target.setNoGravity(false);
        target.setDeltaMovement(changeable.get());
        target.hasImpulse = true;
        target.hurtMarked = true;
        target.fallDistance = 0.0F;
        markThrownEntity(target, thrower, instance.isMastered(thrower), previousNoGravity);
        return true;
    }

    /**
     * Rejects the thrower itself, dead targets, entity types tagged to refuse forced movement, and
     * players with invulnerable abilities such as creative mode.
     */
    private static boolean canForceMove(LivingEntity thrower, LivingEntity target) {
        if (target == thrower || !target.isAlive() || target.getType().is(TensuraEntityTags.NO_FORCED_MOVE)) {
            return false;
        }
        return !(target instanceof Player player) || !player.getAbilities().invulnerable;
    }

    /**
     * Runs at launch, at reflection and on every projectile tick; it overwrites the owner and
     * no-return flag each time but only ever sets the returnable and boosted flags. Loyalty is
     * raised to at least the configured level, keeping any higher value, only for returnable,
     * non-no-return projectiles, and multishot kunai are left alone.
     */
    private static void markProjectile(Projectile projectile, LivingEntity owner, ManasSkillInstance instance, boolean noReturn, boolean speedAlreadyBoosted, boolean returnable) {
        CompoundTag tag = projectile.getPersistentData();
        tag.putBoolean(TAG_PROJECTILE, true);
        tag.putUUID(TAG_OWNER, owner.getUUID());
        tag.putBoolean(TAG_NO_RETURN, noReturn);
        if (returnable) {
            tag.putBoolean(TAG_RETURNABLE, true);
        }
        if (speedAlreadyBoosted) {
            tag.putBoolean(TAG_SPEED_BOOSTED, true);
        }
        if (projectile instanceof ThrownItemProjectile thrown) {
            thrown.setSkill(instance);
            thrown.setMode(MODE_THROW);
            if (!noReturn && returnable) {
                thrown.setLoyaltyLevel(Math.max(thrown.getLoyaltyLevel(), SkillDefaults.HERACLES_PROJECTILE_LOYALTY));
            }
        } else if (!noReturn && returnable && projectile instanceof SpearProjectile spear) {
            spear.setLoyaltyLevel(Math.max(spear.getLoyaltyLevel(), SkillDefaults.HERACLES_PROJECTILE_LOYALTY));
        } else if (!noReturn && returnable && projectile instanceof KunaiProjectile kunai && !kunai.isMultishot()) {
            kunai.setLoyaltyLevel(Math.max(kunai.getLoyaltyLevel(), SkillDefaults.HERACLES_PROJECTILE_LOYALTY));
        }
    }

    /**
     * Server-only per-tick hook for a projectile whose owner, from getOwner or the stored owner
     * tag, has this skill in a slot; it re-marks the projectile, applies the one-time boost, then
     * handles return and steering.
     */
    public static void tickProjectile(Projectile projectile) {
        if (!(projectile.level() instanceof ServerLevel level)) {
            return;
        }
        LivingEntity owner = projectileOwner(projectile);
        if (owner == null) {
            return;
        }
        Optional<ManasSkillInstance> opt = heraclesInstance(owner);
        if (opt.isEmpty()) {
            return;
        }
        ManasSkillInstance instance = opt.get();
        CompoundTag tag = projectile.getPersistentData();
        boolean noReturn = tag.getBoolean(TAG_NO_RETURN);
        // Spears, kunai and tridents count as returnable even if never marked so, since they
        // support loyalty.
        boolean returnable = tag.getBoolean(TAG_RETURNABLE) || isLoyaltyCapable(projectile);
        markProjectile(projectile, owner, instance, noReturn, false, returnable);
        // The boosted flag stops the 2.4x multiplier from compounding every tick.
        if (!tag.getBoolean(TAG_SPEED_BOOSTED)) {
            projectile.setDeltaMovement(projectile.getDeltaMovement().scale(PROJECTILE_SPEED_MULTIPLIER));
            projectile.hurtMarked = true;
            tag.putBoolean(TAG_SPEED_BOOSTED, true);
        }

        // An active return overrides homing; a returning flag on a non-returnable projectile is
        // simply dropped.
        if (tag.getBoolean(TAG_RETURNING)) {
            if (returnable) {
                clearHomingTarget(projectile, tag);
                returnToOwner(projectile, owner, HOMING_RETURN_SPEED);
                return;
            }
            tag.remove(TAG_RETURNING);
        }

        if (!noReturn && returnable) {
            applyGenericReturn(projectile, owner);
        }
        // Projectiles marked no-return, such as reflected ones, keep steering toward their target
        // even when the skill is not toggled.
        if (instance.isToggled() || noReturn) {
            steerProjectile(projectile, owner, instance);
        }
    }

    /**
     * Pulls a returnable projectile back only after 12 ticks, once it is more than 2 blocks (4.0
     * squared) from the owner, and only when it has landed or slowed to about 0.19 blocks/tick
     * (0.035 squared).
     */
    private static void applyGenericReturn(Projectile projectile, LivingEntity owner) {
        if (projectile.tickCount < 12 || owner.distanceToSqr(projectile) <= 4.0) {
            return;
        }
        double speedSqr = projectile.getDeltaMovement().lengthSqr();
        if (projectile.onGround() || speedSqr <= 0.035) {
            Vec3 home = owner.getEyePosition().subtract(projectile.position());
            if (home.lengthSqr() > 0.01) {
                returnToOwner(projectile, owner, GENERIC_RETURN_SPEED);
            }
        }
    }

    /**
     * Flies straight at the owner's eyes: speed is max(the floor passed in, 75% of current speed)
     * capped at 4.2, e.g. a current speed of 2.0 with floor 1.35 gives 1.5, and 8.0 gives 6.0
     * clamped to 4.2.
     */
    private static void returnToOwner(Projectile projectile, LivingEntity owner, double speed) {
        Vec3 home = owner.getEyePosition().subtract(projectile.position());
        if (home.lengthSqr() <= 0.01) {
            return;
        }
        double returnSpeed = Math.min(MAX_RETURN_SPEED, Math.max(speed, projectile.getDeltaMovement().length() * 0.75));
        // With noPhysics set the projectile passes through blocks on the way back.
        projectile.noPhysics = true;
        projectile.setDeltaMovement(home.normalize().scale(returnSpeed));
        projectile.hurtMarked = true;
    }

    /**
     * Called only for toggled or no-return projectiles; beyond 240 blocks from the owner the lock
     * is dropped and the projectile flies on unsteered.
     */
    private static void steerProjectile(Projectile projectile, LivingEntity owner, ManasSkillInstance instance) {
        if (owner.distanceToSqr(projectile) > HOMING_RANGE_SQR) {
            clearHomingTarget(projectile, projectile.getPersistentData());
            return;
        }
        CompoundTag tag = projectile.getPersistentData();
        Entity target = homingTarget(projectile, owner, instance);
        // Checked after homingTarget because a lost target can switch the projectile into
        // returning during that call.
        if (tag.getBoolean(TAG_RETURNING)) {
            clearHomingTarget(projectile, tag);
            returnToOwner(projectile, owner, HOMING_RETURN_SPEED);
            return;
        }
        if (target != null && tryResolveHomingContact(projectile, target, owner)) {
            return;
        }

        // With no target the projectile aims at a point 240 blocks along the owner's current look,
        // so it follows where the owner looks.
        Vec3 aim = target != null ? target.getBoundingBox().getCenter() : owner.getEyePosition().add(owner.getLookAngle().scale(HOMING_RANGE));
        Vec3 desired = aim.subtract(projectile.position());
        if (desired.lengthSqr() <= 0.001) {
            return;
        }
        // Speed never drops below 0.65; the new heading is 76% of the old velocity plus a
        // 32%-of-speed pull toward the aim, renormalised to the same speed. For a target at right
        // angles this turns about 23 degrees per tick.
        double speed = Math.max(0.65, projectile.getDeltaMovement().length());
        Vec3 adjusted = projectile.getDeltaMovement().scale(0.76).add(desired.normalize().scale(speed * 0.32));
        if (adjusted.lengthSqr() > 0.001) {
            projectile.setDeltaMovement(adjusted.normalize().scale(speed));
            projectile.hurtMarked = true;
        }
    }

    /**
     * Keeps a stored target while it is alive and within 240 blocks; when it is lost the
     * projectile starts returning if returnable, otherwise it is marked as hit so it never picks a
     * new target.
     */
    private static Entity homingTarget(Projectile projectile, LivingEntity owner, ManasSkillInstance instance) {
        CompoundTag tag = projectile.getPersistentData();
        if (tag.getBoolean(TAG_RETURNING) || tag.getBoolean(TAG_HOMING_HIT)) {
            clearHomingTarget(projectile, tag);
            return null;
        }
        if (tag.hasUUID(TAG_HOMING_TARGET) && projectile.level() instanceof ServerLevel level) {
            Entity target = level.getEntity(tag.getUUID(TAG_HOMING_TARGET));
            if (target != null && target.isAlive() && projectile.distanceToSqr(target) <= HOMING_RANGE_SQR) {
                return target;
            }
            clearHomingTarget(projectile, tag);
            if (tag.getBoolean(TAG_RETURNABLE)) {
                tag.putBoolean(TAG_RETURNING, true);
                tag.putBoolean(TAG_NO_RETURN, false);
            } else {
                tag.putBoolean(TAG_HOMING_HIT, true);
            }
            return null;
        }
        // The locked flag makes acquisition a one-time event: once a target is cleared the
        // projectile does not search again.
        if (tag.getBoolean(TAG_HOMING_LOCKED)) {
            return null;
        }
        if (!instance.isToggled()) {
            return null;
        }
        // Acquires whatever the owner is aiming at within homing range and locks it in; a null
        // result leaves the projectile unlocked so it can try again next tick.
        Entity target = ObjectSelectionHelper.getTargetingEntity(owner, HOMING_RANGE, 0.5, true, true, true);
        if (target != null && target != owner && target.isAlive()) {
            tag.putUUID(TAG_HOMING_TARGET, target.getUUID());
            tag.putBoolean(TAG_HOMING_LOCKED, true);
        }
        return target;
    }

    /**
     * Counts as contact when the projectile starts inside the target box inflated by 0.75, its
     * next step clips that box, or the target centre lies within max(1.25, width + 0.65) blocks,
     * e.g. 1.25 for a width of 0.6 and 2.05 for a width of 1.4.
     */
    private static boolean tryResolveHomingContact(Projectile projectile, Entity target, LivingEntity owner) {
        if (!(target instanceof LivingEntity living) || !living.isAlive()) {
            return false;
        }
        Vec3 start = projectile.position();
        Vec3 end = start.add(projectile.getDeltaMovement());
        AABB hitBox = target.getBoundingBox().inflate(0.75);
        double contactRadius = Math.max(1.25, target.getBbWidth() + 0.65);
        boolean closeEnough = target.getBoundingBox().getCenter().distanceToSqr(start) <= contactRadius * contactRadius;
        if (!hitBox.contains(start) && hitBox.clip(start, end).isEmpty() && !closeEnough) {
            return false;
        }

        // Only ThrownItemProjectile can be made to hit directly here; other projectiles return
        // false and rely on ordinary collision plus handleHomingImpact.
        if (projectile instanceof ThrownItemProjectile thrown) {
            thrown.hitEntity(target);
            completeHomingHit(projectile, owner, projectile.getPersistentData());
            return true;
        }
        return false;
    }

    /**
     * Homing resolution runs before reflection for the same impact event.
     */
    public static void handleProjectileImpact(ProjectileImpactEvent event) {
        handleHomingImpact(event);
        reflectIncomingProjectile(event);
    }

    /**
     * Acts only when a projectile marked by this skill strikes the exact entity stored as its
     * homing target.
     */
    private static void handleHomingImpact(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) {
            return;
        }
        Projectile projectile = event.getProjectile();
        CompoundTag tag = projectile.getPersistentData();
        if (!tag.getBoolean(TAG_PROJECTILE) || !tag.hasUUID(TAG_HOMING_TARGET)) {
            return;
        }
        if (!hit.getEntity().getUUID().equals(tag.getUUID(TAG_HOMING_TARGET))) {
            return;
        }
        LivingEntity owner = projectileOwner(projectile);
        completeHomingHit(projectile, owner, tag);
    }

    /**
     * The hit flag is set even if the owner is gone, so homingTarget never re-targets; returnable
     * projectiles then head straight home at the homing return speed.
     */
    private static void completeHomingHit(Projectile projectile, LivingEntity owner, CompoundTag tag) {
        clearHomingTarget(projectile, tag);
        tag.putBoolean(TAG_HOMING_HIT, true);
        if (owner == null || !owner.isAlive()) {
            return;
        }
        if (tag.getBoolean(TAG_RETURNABLE)) {
            tag.putBoolean(TAG_RETURNING, true);
            tag.putBoolean(TAG_NO_RETURN, false);
            returnToOwner(projectile, owner, HOMING_RETURN_SPEED);
        } else {
            tag.putBoolean(TAG_RETURNING, false);
        }
    }

    /**
     * ThrownItemProjectile keeps its own homing target as well as the tag, so both are cleared.
     */
    private static void clearHomingTarget(Projectile projectile, CompoundTag tag) {
        tag.remove(TAG_HOMING_TARGET);
        if (projectile instanceof ThrownItemProjectile thrown) {
            thrown.setHomingTarget(null);
        }
    }

    /**
     * Lets a server player holding the skill bounce an incoming projectile back at its shooter:
     * 50% chance when mastered, else 30%. The projectile changes owner, locks onto the attacker,
     * and the impact is cancelled so the defender takes no hit.
     */
    public static boolean reflectIncomingProjectile(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit) || !(hit.getEntity() instanceof ServerPlayer defender)) {
            return false;
        }
        if (defender.level().isClientSide()) {
            return false;
        }
        Optional<ManasSkillInstance> opt = heraclesInstance(defender);
        if (opt.isEmpty()) {
            return false;
        }
        Projectile projectile = event.getProjectile();
        if (projectile.getOwner() == defender || projectile.getPersistentData().getBoolean(TAG_PROJECTILE) && projectile.getOwner() == defender) {
            return false;
        }
        ManasSkillInstance instance = opt.get();
        float chance = instance.isMastered(defender) ? 0.5F : 0.3F;
        if (defender.getRandom().nextFloat() >= chance) {
            return false;
        }

        Entity attacker = projectile.getOwner();
        projectile.setOwner(defender);
        CompoundTag tag = projectile.getPersistentData();
        if (attacker != null) {
            tag.putUUID(TAG_HOMING_TARGET, attacker.getUUID());
        }
        // Without a known attacker, or when the projectile already sits at the attacker's centre,
        // it is sent along the defender's look instead.
        Vec3 direction = attacker != null
                ? attacker.getBoundingBox().getCenter().subtract(projectile.position())
                : defender.getLookAngle();
        if (direction.lengthSqr() <= 0.001) {
            direction = defender.getLookAngle();
        }
        // Reflected speed is 2.4x the incoming speed, but at least 1.2, e.g. an incoming 0.4
        // becomes 1.2 and an incoming 2.0 becomes 4.8.
        double speed = Math.max(1.2, projectile.getDeltaMovement().length() * PROJECTILE_SPEED_MULTIPLIER);
        projectile.setDeltaMovement(direction.normalize().scale(speed));
        projectile.hurtMarked = true;
        // Marked no-return and not returnable, so tickProjectile steers it at the attacker even
        // when the skill is not toggled.
        markProjectile(projectile, defender, instance, true, true, false);
        event.setCanceled(true);
        TrCustomSkillSupport.mastery(instance, defender, 3);
        defender.playSound(SoundEvents.SHIELD_BLOCK, 0.8F, 1.4F);
        return true;
    }

    /**
     * Boosts damage from an attacker with the skill in a slot, when it comes from a projectile
     * marked by this skill, from direct melee with a kunai, spear or trident in either hand, or
     * from a spear, kunai or trident projectile.
     */
    public static void amplifyHeraclesDamage(LivingIncomingDamageEvent event) {
        if (applyingBypassDamage || event.getEntity().level().isClientSide()) {
            return;
        }
        LivingEntity target = event.getEntity();
        Entity sourceEntity = event.getSource().getEntity();
        if (!(sourceEntity instanceof LivingEntity attacker)) {
            return;
        }
        Optional<ManasSkillInstance> opt = heraclesInstance(attacker);
        if (opt.isEmpty()) {
            return;
        }

        Entity direct = event.getSource().getDirectEntity();
        boolean heraclesProjectile = direct instanceof Projectile projectile && projectile.getPersistentData().getBoolean(TAG_PROJECTILE);
        // Melee is recognised by the direct entity being the attacker itself.
        boolean meleeSpecialWeapon = direct == attacker && (isHeraclesWeapon(attacker.getMainHandItem()) || isHeraclesWeapon(attacker.getOffhandItem()));
        boolean specialProjectile = isSpecialProjectile(direct);
        if (!heraclesProjectile && !meleeSpecialWeapon && !specialProjectile) {
            return;
        }

        ManasSkillInstance instance = opt.get();
        float original = event.getAmount();
        // Special weapons use 3.5 and marked projectiles 2.35. Extra spiritual damage is max(2,
        // original × (multiplier − 1) × 0.85): 10 damage at 3.5 becomes 35 plus 21.25 spiritual,
        // and 0.5 at 2.35 becomes 1.175 plus the floor of 2.
        float multiplier = meleeSpecialWeapon || specialProjectile ? (float) SPECIAL_WEAPON_DAMAGE_MULTIPLIER : (float) PASSIVE_PROJECTILE_DAMAGE_MULTIPLIER;
        event.setAmount(original * multiplier);

        DamageSource source = soulScatter(target, attacker);
        float bypass = Math.max(2.0F, original * (multiplier - 1.0F) * 0.85F);
        applyingBypassDamage = true;
        try {
            TensuraDamageHelper.directSpiritualHurt(target, attacker, source, bypass);
        } finally {
            applyingBypassDamage = false;
        }
        // Projectile hits give 2 mastery, weapon hits 1.
        TrCustomSkillSupport.mastery(instance, attacker, heraclesProjectile ? 2 : 1);
    }

    /**
     * Per-tick hook for any living entity: it first validates a grab marker, then for a thrown
     * creature ends the throw after 80 ticks or if the thrower is gone, and deals impact damage
     * while it still moves fast enough.
     */
    public static void tickThrownEntity(LivingEntity entity) {
        validateGrabState(entity);
        CompoundTag tag = entity.getPersistentData();
        if (!tag.getBoolean(TAG_THROWN_ENTITY) || !(entity.level() instanceof ServerLevel level)) {
            return;
        }
        if (level.getGameTime() > tag.getLong(TAG_THROWN_UNTIL)) {
            clearThrownEntity(entity);
            return;
        }
        LivingEntity owner = ownerFromTag(level, tag);
        if (owner == null || !owner.isAlive()) {
            clearThrownEntity(entity);
            return;
        }
        Vec3 motion = entity.getDeltaMovement();
        double speedSqr = motion.lengthSqr();
        // Below about 0.42 blocks/tick (0.18 squared) nothing happens, but the throw stays active
        // until its timer runs out.
        if (speedSqr < 0.18) {
            return;
        }
        // Damage is the larger of the configured value and speed × 26, e.g. a launch at 3.4
        // blocks/tick gives 88.4.
        float damage = Math.max(tag.getFloat(TAG_THROWN_DAMAGE), (float) (Math.sqrt(speedSqr) * 26.0));
        boolean impact = entity.horizontalCollision || entity.verticalCollision || entity.onGround();
        boolean hitEntity = false;
        AABB hitBox = entity.getBoundingBox().inflate(0.6);
        // Living entities within 0.6 blocks of the flying creature, other than it and the thrower
        // and excluding the thrower's allies and subordinates, take 80% of the impact.
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, hitBox, target -> target != entity && target != owner && target.isAlive() && !TrCustomSkillSupport.isAllyOrSubordinate(owner, target))) {
            hurtThrownImpact(hit, owner, damage * 0.8F);
            hitEntity = true;
        }
        // Hitting a block, the ground or another entity also hurts the thrown creature at full
        // damage and ends the throw, so each throw lands at most once.
        if (impact || hitEntity) {
            hurtThrownImpact(entity, owner, damage);
            clearThrownEntity(entity);
        }
    }

    /**
     * When the entity is already in a throw, the first saved gravity flag is kept, since gravity
     * is currently forced off and saving it again would lose the real value.
     */
    private static void markThrownEntity(LivingEntity target, LivingEntity owner, boolean mastered, boolean previousNoGravity) {
        CompoundTag tag = target.getPersistentData();
        if (!tag.getBoolean(TAG_THROWN_ENTITY)) {
            tag.putBoolean(TAG_THROWN_PREVIOUS_NO_GRAVITY, previousNoGravity);
        }
        tag.putBoolean(TAG_THROWN_ENTITY, true);
        tag.putUUID(TAG_OWNER, owner.getUUID());
        tag.putLong(TAG_THROWN_UNTIL, target.level().getGameTime() + 80L);
        tag.putFloat(TAG_THROWN_DAMAGE, mastered ? SkillDefaults.HERACLES_GRAB_MASTERED_IMPACT_DAMAGE : SkillDefaults.HERACLES_GRAB_IMPACT_DAMAGE);
    }

    /**
     * Removes every thrown key and restores the gravity flag saved at the first launch; if none
     * was saved, getBoolean reads false and gravity is turned on.
     */
    private static void clearThrownEntity(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        boolean previousNoGravity = tag.getBoolean(TAG_THROWN_PREVIOUS_NO_GRAVITY);
        tag.remove(TAG_THROWN_ENTITY);
        tag.remove(TAG_OWNER);
        tag.remove(TAG_THROWN_UNTIL);
        tag.remove(TAG_THROWN_DAMAGE);
        tag.remove(TAG_THROWN_PREVIOUS_NO_GRAVITY);
        entity.setNoGravity(previousNoGravity);
    }

    /**
     * Ends a grab whose deadline passed, with no server, whose owner is offline, or whose owner's
     * slotted instance no longer points at this entity; only onHeld refreshing the deadline keeps
     * a grab alive.
     */
    private static void validateGrabState(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        if (!data.hasUUID(TAG_GRAB_OWNER)) {
            return;
        }
        UUID ownerId = data.getUUID(TAG_GRAB_OWNER);
        if (data.getLong(TAG_GRAB_UNTIL) < target.level().getGameTime() || target.getServer() == null) {
            restoreGrabState(target, ownerId);
            return;
        }
        ServerPlayer owner = target.getServer().getPlayerList().getPlayer(ownerId);
        if (owner == null) {
            restoreGrabState(target, ownerId);
            return;
        }
        Optional<ManasSkillInstance> optional = heraclesInstance(owner);
        if (optional.isEmpty() || !optional.get().getOrCreateTag().hasUUID(TAG_GRAB_TARGET) || !target.getUUID().equals(optional.get().getOrCreateTag().getUUID(TAG_GRAB_TARGET))) {
            restoreGrabState(target, ownerId);
        }
    }

    /**
     * Returns the saved flag only when the marker belongs to ownerId; otherwise the entity's
     * current flag.
     */
    private static boolean previousGrabNoGravity(LivingEntity target, UUID ownerId) {
        CompoundTag data = target.getPersistentData();
        return data.hasUUID(TAG_GRAB_OWNER) && ownerId.equals(data.getUUID(TAG_GRAB_OWNER))
                ? data.getBoolean(TAG_GRAB_PREVIOUS_NO_GRAVITY)
                : target.isNoGravity();
    }

    /**
     * Both this and clearGrabMarker do nothing unless the marker names ownerId, so one player's
     * cleanup can never release another player's grab.
     */
    private static void restoreGrabState(LivingEntity target, UUID ownerId) {
        CompoundTag data = target.getPersistentData();
        if (!data.hasUUID(TAG_GRAB_OWNER) || !ownerId.equals(data.getUUID(TAG_GRAB_OWNER))) {
            return;
        }
        boolean previousNoGravity = data.getBoolean(TAG_GRAB_PREVIOUS_NO_GRAVITY);
        clearGrabMarker(target, ownerId);
        target.setNoGravity(previousNoGravity);
    }

    private static void clearGrabMarker(LivingEntity target, UUID ownerId) {
        CompoundTag data = target.getPersistentData();
        if (!data.hasUUID(TAG_GRAB_OWNER) || !ownerId.equals(data.getUUID(TAG_GRAB_OWNER))) {
            return;
        }
        data.remove(TAG_GRAB_OWNER);
        data.remove(TAG_GRAB_PREVIOUS_NO_GRAVITY);
        data.remove(TAG_GRAB_UNTIL);
    }

    /**
     * Impact deals normal soul-scatter damage, then spiritual damage at half that amount.
     */
    private static void hurtThrownImpact(LivingEntity target, LivingEntity owner, float amount) {
        DamageSource source = soulScatter(target, owner);
        target.hurt(source, amount);
        TensuraDamageHelper.directSpiritualHurt(target, owner, source, amount * 0.5F);
    }

    private static DamageSource soulScatter(LivingEntity victim, LivingEntity attacker) {
        return TensuraDamageTypes.getEntityDamageSource(victim.level(), TensuraDamageTypes.SOUL_SCATTER, attacker);
    }

    /**
     * Empty unless the entity has the skill and it is in a slot, so an unslotted skill turns off
     * every passive effect above.
     */
    private static Optional<ManasSkillInstance> heraclesInstance(LivingEntity entity) {
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        if (storage == null) {
            return Optional.empty();
        }
        return storage.getSkill(TrCustomSkills.HERACLES.get())
                .filter(instance -> instance.getSkill() instanceof HeraclesSkill heracles && heracles.isInSlot(entity));
    }

    private static LivingEntity ownerFromTag(ServerLevel level, CompoundTag tag) {
        if (!tag.hasUUID(TAG_OWNER)) {
            return null;
        }
        Entity owner = level.getEntity(tag.getUUID(TAG_OWNER));
        return owner instanceof LivingEntity living ? living : null;
    }

    /**
     * Falls back to the stored owner UUID when getOwner is not a living entity; that lookup only
     * covers the projectile's own level.
     */
    private static LivingEntity projectileOwner(Projectile projectile) {
        Entity owner = projectile.getOwner();
        if (owner instanceof LivingEntity living) {
            return living;
        }
        if (projectile.level() instanceof ServerLevel level) {
            return ownerFromTag(level, projectile.getPersistentData());
        }
        return null;
    }

    /**
     * Spears, kunai and tridents always count; a thrown item counts only if its source item is one
     * of those weapon types.
     */
    private static boolean isSpecialProjectile(Entity direct) {
        if (direct instanceof SpearProjectile || direct instanceof KunaiProjectile || direct instanceof ThrownTrident) {
            return true;
        }
        if (direct instanceof ThrownItemProjectile thrown) {
            return isHeraclesWeapon(thrown.getSourceItem());
        }
        return false;
    }

    private static boolean isLoyaltyCapable(Projectile projectile) {
        return projectile instanceof ThrownTrident || projectile instanceof SpearProjectile || projectile instanceof KunaiProjectile;
    }

    /**
     * An empty stack never counts, whatever its item.
     */
    private static boolean isHeraclesWeapon(ItemStack stack) {
        return !stack.isEmpty() && (stack.getItem() instanceof KunaiItem
                || stack.getItem() instanceof SimpleSpearItem
                || stack.getItem() instanceof TridentItem);
    }

    private static boolean hasInfiniteMaterials(LivingEntity entity) {
        return entity instanceof Player player && player.hasInfiniteMaterials();
    }

    /**
     * Grants the skill to a player who lacks it and meets the requirements at current max EP;
     * false for non-players, missing storage, an existing skill or unmet requirements, otherwise
     * whatever learnSkill reports.
     */
    public static boolean tryLearnFromRequirements(LivingEntity living) {
        if (!(living instanceof Player player)) {
            return false;
        }
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null || storage.getSkill(TrCustomSkills.HERACLES.get()).isPresent()) {
            return false;
        }
        if (!TrCustomUltimateEvolutionProgress.hasHeraclesRequirements(player, storage, EnergyHelper.getMaxEP(player))) {
            return false;
        }
        return SkillHelper.learnSkill(player, TrCustomSkills.HERACLES.get().createLearningInstance(player));
    }

    /**
     * Forgets the Thrower skill when present; with no storage or no Thrower skill this does
     * nothing.
     */
    private static void consumeThrower(Player player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) {
            return;
        }
        storage.getSkill(UniqueSkills.THROWER.get()).ifPresent(instance -> storage.forgetSkill(instance, Component.empty()));
    }
}
