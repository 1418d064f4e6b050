/*
 * Exercises HeraclesSkill for one player who has learned it and put it in ability slot 0. The
 * active modes are driven through onPressed, onHeld and onRelease: mode 0 throws, mode 1 grabs.
 * Passive behaviour is checked by ticking the level, posting ProjectileImpactEvent on the NeoForge
 * bus, and dealing damage. Persistent-data keys under the P prefix carry state between calls:
 * flags on thrown projectiles and entities, the grab owner, and the homing target.
 */
package com.github.syrabex.trcustom.abilities.skills.ultimate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.syrabex.trcustom.TestWorld;
import com.github.syrabex.trcustom.registry.TrCustomSkills;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.entity.projectile.KunaiProjectile;
import io.github.manasmods.tensura.entity.projectile.SpearProjectile;
import io.github.manasmods.tensura.entity.projectile.ThrownItemProjectile;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.item.weapon.SimpleSpearItem;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

import org.junit.jupiter.api.Test;

class HeraclesSkillTest {
    /**
     * Prefix of every persistent-data key the tests read.
     */
    private static final String P = "TensuraCustom.Heracles.";
    private final ServerLevel level = TestWorld.level();
    private final List<String> messages = new ArrayList<>();
    private final ServerPlayer player = TestWorld.player(level, messages);
    private final HeraclesSkill skill = TrCustomSkills.HERACLES.get();
    private final ManasSkillInstance heracles;

    /**
     * Learns the skill, then reads back the stored instance so tests change the player's own copy.
     * It slots the skill, which the projectile test shows the speed boost needs. It then clears
     * whatever learning said, because tests compare the exact message list.
     */
    HeraclesSkillTest() {
        SkillHelper.learnSkill(player, skill);
        heracles = SkillAPI.getSkillsFrom(player).getSkill(skill).orElseThrow();
        TensuraStorages.getAbilityFrom(player).setAbilitySlot(0, skill, 0);
        messages.clear();
    }

    /**
     * A 1000 maximum and full health keep heavy hits survivable, so damage reads as a difference
     * from 1000.
     */
    private ServerPlayer other(double z) {
        ServerPlayer other = TestWorld.player(level);
        other.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        other.setHealth(1000.0F);
        other.setPos(0.0, 0.0, z);
        return other;
    }

    private static CompoundTag tag(Entity entity) {
        return entity.getPersistentData();
    }

    /**
     * Returns the posted event so callers can check isCanceled.
     */
    private static ProjectileImpactEvent impact(Projectile projectile, Entity hit) {
        return NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(projectile, new EntityHitResult(hit)));
    }

    /**
     * Fixes nextFloat so the reflection roll is deterministic; the other calls go to a real random
     * source.
     */
    private static RandomSource rolling(float roll) {
        RandomSource base = RandomSource.create();
        return new RandomSource() {
            public int nextInt(int bound) { return base.nextInt(bound); }
            public float nextFloat() { return roll; }
            public double nextDouble() { return base.nextDouble(); }
            public boolean nextBoolean() { return base.nextBoolean(); }
        };
    }

    @Test
    void throwSendsTheHeldItemAsABoostedProjectileOrANearTarget() {
        // Three stones in hand: one is thrown at z speed 4.8, flagged as a Heracles projectile,
        // and the stack drops to 2.
        ItemStack stones = new ItemStack(Items.STONE, 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, stones);
        skill.onPressed(heracles, player, 0, 0);
        List<ThrownItemProjectile> thrown = level.getEntitiesOfClass(ThrownItemProjectile.class, player.getBoundingBox().inflate(8.0));
        assertEquals(1, thrown.size());
        assertTrue(thrown.get(0).getItem().is(Items.STONE));
        assertEquals(4.8, thrown.get(0).getDeltaMovement().z, 1.0E-6);
        assertTrue(tag(thrown.get(0)).getBoolean(P + "Projectile"));
        assertEquals(2, stones.getCount());

        // A second press with too little magicule only sends lack_magicule, and no second
        // projectile appears.
        skill.onPressed(heracles, player, 0, 0);
        assertEquals(List.of(Component.translatable("tensura.skill.lack_magicule").getString()), messages);
        assertEquals(1, level.getEntitiesOfClass(Projectile.class, player.getBoundingBox().inflate(20.0)).size());

        // With 1000 magicule and a player at z 3, the press throws that player (z speed above 3,
        // flagged) instead of a stone, so the stack stays at 2.
        TensuraStorages.getExistenceFrom(player).setMagicule(1000.0);
        ServerPlayer target = other(3.0);
        skill.onPressed(heracles, player, 0, 0);
        assertTrue(target.getDeltaMovement().z > 3.0);
        assertTrue(tag(target).getBoolean(P + "ThrownEntity"));
        assertEquals(2, stones.getCount());
        assertEquals(1, level.getEntitiesOfClass(Projectile.class, player.getBoundingBox().inflate(20.0)).size());
    }

    @Test
    void grabHoldsPullsAndLaunchesATargetThatHurtsWhatItHits() {
        TensuraStorages.getExistenceFrom(player).setMagicule(10_000.0);
        // With no one in reach, the grab fails and says so.
        assertFalse(skill.onHeld(heracles, player, 0, 1));
        assertEquals(List.of(Component.translatable("trcustom.skill.heracles.no_grab_target").getString()), messages);

        ServerPlayer target = other(10.0);
        // The target at z 10 is held without gravity and pulled toward the player at a z speed
        // below -3.
        assertTrue(skill.onHeld(heracles, player, 0, 1));
        assertTrue(target.isNoGravity());
        assertTrue(target.getDeltaMovement().z < -3.0);
        level.tick();
        assertTrue(skill.onHeld(heracles, player, 20, 1));
        level.tick();

        // Release after 20 ticks restores gravity, launches at z 3.4, and sets a cooldown of 5 and
        // mastery of 10.
        skill.onRelease(heracles, player, 20, 1, 0);
        assertFalse(target.isNoGravity());
        assertEquals(3.4, target.getDeltaMovement().z, 1.0E-6);
        assertEquals(5, heracles.getCoolDown(1));
        assertEquals(10.0, heracles.getMastery(), 1.0E-6);

        // The bystander is placed 4 blocks past the target. On the next tick the flying target
        // hurts it, takes more damage itself, loses spiritual health, and is unflagged.
        ServerPlayer bystander = other(target.getZ() + 4.0);
        IExistence soul = TensuraStorages.getExistenceFrom(target);
        level.tick();
        assertTrue(bystander.getHealth() < 1000.0F);
        assertTrue(target.getHealth() < bystander.getHealth());
        assertTrue(soul.getSpiritualHealth() < 100.0);
        assertFalse(tag(target).getBoolean(P + "ThrownEntity"));
        assertFalse(target.isNoGravity());
    }

    @Test
    void aRefusedOrVetoedGrabLeavesTheTargetAsItWas() {
        TensuraStorages.getExistenceFrom(player).setMagicule(10_000.0);
        ServerPlayer target = other(10.0);
        // An invulnerable target is refused and left with gravity.
        target.getAbilities().invulnerable = true;
        assertFalse(skill.onHeld(heracles, player, 0, 1));
        assertEquals(List.of(Component.translatable("trcustom.skill.heracles.no_grab_target").getString()), messages);
        assertFalse(target.isNoGravity());

        target.getAbilities().invulnerable = false;
        // This listener vetoes forced movement for this target only. The hold still reports true,
        // but the release leaves no tags, no cooldown and no mastery.
        TensuraEntityEvents.FORCE_MOVEMENT_EVENT.register((moved, mover, instance, motion) -> moved == target ? EventResult.interruptFalse() : EventResult.pass());
        assertTrue(skill.onHeld(heracles, player, 0, 1));
        skill.onRelease(heracles, player, 5, 1, 0);
        assertFalse(target.isNoGravity());
        assertFalse(tag(target).hasUUID(P + "GrabOwner"));
        assertFalse(tag(target).getBoolean(P + "ThrownEntity"));
        assertEquals(0, heracles.getCoolDown(1));
        assertEquals(0.0, heracles.getMastery(), 1.0E-6);
    }

    @Test
    void aSlottedOwnersProjectileIsSpedUpOnceAndComesBackWhenGrounded() {
        // With the slot empty, the spear keeps speed 1.
        TensuraStorages.getAbilityFrom(player).setAbilitySlot(0, null, 0);
        SpearProjectile spear = new SpearProjectile(level, player);
        spear.setDeltaMovement(new Vec3(0.0, 0.0, 1.0));
        level.addFreshEntity(spear);
        level.tick();
        assertEquals(1.0, spear.getDeltaMovement().z, 1.0E-6);

        // Once slotted, 12 ticks leave the spear at 2.4 (×2.4); later ticks do not multiply it
        // again.
        TensuraStorages.getAbilityFrom(player).setAbilitySlot(0, skill, 0);
        for (int i = 0; i < 12; i++) level.tick();
        assertEquals(2.4, spear.getDeltaMovement().z, 1.0E-6);

        // A grounded, stopped spear gets a unit velocity pointing at the owner's eyes.
        spear.setOnGround(true);
        spear.setDeltaMovement(Vec3.ZERO);
        level.tick();
        Vec3 home = player.getEyePosition().subtract(spear.position()).normalize();
        assertEquals(1.0, spear.getDeltaMovement().length(), 1.0E-6);
        assertEquals(1.0, spear.getDeltaMovement().dot(home), 1.0E-6);
    }

    @Test
    void aToggledOwnersProjectileHomesUntilItHitsTheLockedTarget() {
        // While toggled, one tick locks the player at z 30 as the homing target and turns the
        // kunai, launched along x, toward +z.
        heracles.setToggled(true);
        ServerPlayer target = other(30.0);
        KunaiProjectile kunai = new KunaiProjectile(level, player, false);
        kunai.setDeltaMovement(new Vec3(1.0, 0.0, 0.0));
        level.addFreshEntity(kunai);
        level.tick();
        assertEquals(target.getUUID(), tag(kunai).getUUID(P + "HomingTarget"));
        assertTrue(kunai.getDeltaMovement().z > 0.5);

        // Hitting some other entity keeps the lock.
        impact(kunai, other(15.0));
        assertTrue(tag(kunai).hasUUID(P + "HomingTarget"));

        // Hitting the locked target clears it, and the next tick sends the kunai toward the
        // owner's eyes.
        impact(kunai, target);
        level.tick();
        assertFalse(tag(kunai).hasUUID(P + "HomingTarget"));
        Vec3 home = player.getEyePosition().subtract(kunai.position()).normalize();
        assertEquals(1.0, kunai.getDeltaMovement().normalize().dot(home), 1.0E-6);
    }

    @Test
    void reflectionTurnsAProjectileBackOnlyWhenTheRollIsUnderTheChance() {
        ServerPlayer shooter = other(20.0);
        SpearProjectile spear = new SpearProjectile(level, shooter);
        spear.setPos(0.0, 1.0, 1.0);
        spear.setDeltaMovement(new Vec3(0.0, 0.0, -2.0));
        level.addFreshEntity(spear);

        // A roll of 0.3 does not reflect the spear. A roll of 0.29 does, so the chance lies above
        // 0.29 and at most 0.3.
        player.random = rolling(0.3F);
        assertFalse(impact(spear, player).isCanceled());
        assertSame(shooter, spear.getOwner());

        player.random = rolling(0.29F);
        // On reflection the impact is canceled and the player becomes the owner. The spear homes
        // on the shooter at 2 × 2.4 = 4.8, heading +z.
        assertTrue(impact(spear, player).isCanceled());
        assertSame(player, spear.getOwner());
        assertEquals(shooter.getUUID(), tag(spear).getUUID(P + "HomingTarget"));
        assertEquals(4.8, spear.getDeltaMovement().length(), 1.0E-6);
        assertTrue(spear.getDeltaMovement().z > 4.0);
    }

    @Test
    void spearsAndHeraclesProjectilesHitHarderWithASpiritualHitAndNothingElseDoes() {
        ServerPlayer target = other(2.0);
        IExistence soul = TensuraStorages.getExistenceFrom(target);
        // Plain melee damage, with the spear item in hand.
        DamageSource melee = new DamageSource(Holder.direct(new DamageType("player", 0.1F)), player, player);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(new SimpleSpearItem(new Item.Properties())));
        // The 10-damage hit removes 35 health (1000 to 965) and 21.25 spiritual health.
        target.hurt(melee, 10.0F);
        assertEquals(965.0F, target.getHealth(), 1.0E-3);
        assertEquals(100.0 - 21.25, soul.getSpiritualHealth(), 1.0E-3);

        ThrownItemProjectile stone = new ThrownItemProjectile(level, player, new ItemStack(Items.STONE));
        level.addFreshEntity(stone);
        level.tick();
        // The thrown stone removes a further 4.7 health and 2.295 spiritual health.
        stone.hitEntity(target);
        assertEquals(965.0F - 4.7F, target.getHealth(), 1.0E-3);
        assertEquals(100.0 - 21.25 - 2.295, soul.getSpiritualHealth(), 1.0E-3);

        // With an empty hand, 10 damage stays 10 and spiritual health is untouched.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        target.hurt(melee, 10.0F);
        assertEquals(965.0F - 4.7F - 10.0F, target.getHealth(), 1.0E-3);
        assertEquals(100.0 - 21.25 - 2.295, soul.getSpiritualHealth(), 1.0E-3);
    }
}
