/*
 * Tracks per-skill counters that gate evolution into ultimate skills, and checks those gates. Most
 * record methods raise a named long counter in a sub-compound of the skill instance's tag, but
 * only when the instance has the expected tensura skill id. The Hariti recorder skips that id
 * check. Writes happen only on the server. The requirement checks read the same counters from the
 * player's Thrower, Chef or Bewilder skill in storage, then combine them with an EP threshold and
 * that skill's mastery, with limits taken from SkillDefaults.
 */
package com.github.syrabex.trcustom.abilities.skillhelpers;

import com.github.syrabex.trcustom.config.SkillDefaults;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class TrCustomUltimateEvolutionProgress {
    /** Progress key counting shared family victories. */
    public static final String HARITI_SHARED_VICTORIES = "Hariti.SharedFamilyVictories";
    /**
     * Every counter lives under this one sub-compound of the skill tag, keyed by the string
     * constants here, apart from the tag's other top-level keys.
     */
    private static final String TAG = "TrCustom.UltimateEvolutionProgress";
    private static final String HERACLES_PROJECTILE_THROWS = "Heracles.ProjectileThrows";
    private static final String HERACLES_ENTITY_THROWS = "Heracles.EntityThrows";
    private static final String CULINARIAN_RESTORATIONS = "Culinarian.Restorations";
    private static final String SIREN_MIND_CONTROLS = "Siren.MindControls";
    private static final String SIREN_KILL_COMMANDS = "Siren.KillCommands";
    /**
     * The record methods compare against these ids, so a counter is written only onto the matching
     * base skill's instance.
     */
    private static final ResourceLocation THROWER = ResourceLocation.fromNamespaceAndPath("tensura", "thrower");
    private static final ResourceLocation CHEF = ResourceLocation.fromNamespaceAndPath("tensura", "chef");
    private static final ResourceLocation BEWILDER = ResourceLocation.fromNamespaceAndPath("tensura", "bewilder");

    private TrCustomUltimateEvolutionProgress() {}

    /**
     * The checks run in order: EP first, then mastery, then the counters. A skill missing from
     * storage gives not-mastered and counts of 0, so the check fails.
     */
    public static boolean hasHeraclesRequirements(Player player, SkillStorage storage, double newEP) {
        var thrower = storage.getSkill(UniqueSkills.THROWER.get());
        return newEP >= SkillDefaults.HERACLES_OBTAINING_EP_COST
                && mastered(player, thrower)
                && count(thrower, HERACLES_PROJECTILE_THROWS) >= SkillDefaults.HERACLES_REQUIRED_PROJECTILE_THROWS
                && count(thrower, HERACLES_ENTITY_THROWS) >= SkillDefaults.HERACLES_REQUIRED_ENTITY_THROWS;
    }

    public static boolean hasCulinarianRequirements(Player player, SkillStorage storage, double newEP) {
        var chef = storage.getSkill(UniqueSkills.CHEF.get());
        return newEP >= SkillDefaults.CULINARIAN_OBTAINING_EP_COST && mastered(player, chef) && count(chef, CULINARIAN_RESTORATIONS) >= SkillDefaults.CULINARIAN_REQUIRED_RESTORATIONS;
    }

    public static boolean hasSirenRequirements(Player player, SkillStorage storage, double newEP) {
        var bewilder = storage.getSkill(UniqueSkills.BEWILDER.get());
        return newEP >= SkillDefaults.SIREN_OBTAINING_EP_COST
                && mastered(player, bewilder)
                && count(bewilder, SIREN_MIND_CONTROLS) >= SkillDefaults.SIREN_REQUIRED_MIND_CONTROLS
                && count(bewilder, SIREN_KILL_COMMANDS) >= SkillDefaults.SIREN_REQUIRED_KILL_COMMANDS;
    }

    /**
     * Instances of any other skill are ignored without error, so callers may pass whatever
     * instance they hold.
     */
    public static void recordHeraclesProjectileThrow(ManasSkillInstance thrower, LivingEntity owner) {
        if (hasSkillId(thrower, THROWER)) add(thrower, owner, HERACLES_PROJECTILE_THROWS, 1);
    }

    public static void recordHeraclesEntityThrow(ManasSkillInstance thrower, LivingEntity owner) {
        if (hasSkillId(thrower, THROWER)) add(thrower, owner, HERACLES_ENTITY_THROWS, 1);
    }

    public static void recordCulinarianRestoration(ManasSkillInstance chef, LivingEntity owner) {
        if (hasSkillId(chef, CHEF)) add(chef, owner, CULINARIAN_RESTORATIONS, 1);
    }

    public static void recordSirenMindControl(ManasSkillInstance bewilder, LivingEntity owner) {
        if (hasSkillId(bewilder, BEWILDER)) add(bewilder, owner, SIREN_MIND_CONTROLS, 1);
    }

    public static void recordSirenKillCommand(ManasSkillInstance bewilder, LivingEntity owner) {
        if (hasSkillId(bewilder, BEWILDER)) add(bewilder, owner, SIREN_KILL_COMMANDS, 1);
    }

    /**
     * Unlike the other recorders, this has no skill id check, so the counter lands on whatever
     * instance is passed.
     */
    public static void recordHaritiSharedVictory(ManasSkillInstance carnation, LivingEntity owner) {
        add(carnation, owner, HARITI_SHARED_VICTORIES, 1);
    }

    /**
     * Returns 0 for a null instance. A key never written also reads as 0 through getLong, so a
     * fresh skill counts as zero.
     */
    public static long count(ManasSkillInstance instance, String key) {
        if (instance == null) return 0;
        return progress(instance).getLong(key);
    }

    /**
     * Optional overload used by the requirement checks. An empty Optional counts as 0.
     */
    private static long count(Optional<ManasSkillInstance> instance, String key) {
        return instance.map(skill -> count(skill, key)).orElse(0L);
    }

    /**
     * An absent skill is treated as not mastered.
     */
    private static boolean mastered(Player player, Optional<ManasSkillInstance> instance) {
        return instance.map(skill -> skill.isMastered(player)).orElse(false);
    }

    /**
     * A null instance never matches.
     */
    private static boolean hasSkillId(ManasSkillInstance instance, ResourceLocation expected) {
        return instance != null && expected.equals(instance.getSkillId());
    }

    private static void add(ManasSkillInstance instance, LivingEntity owner, String key, long amount) {
        // Does nothing for a null instance or owner, a non-positive amount, or a client-side
        // owner, so counters change only on the server.
        if (instance == null || owner == null || amount <= 0 || owner.level().isClientSide()) return;
        var tag = instance.getOrCreateTag();
        // getCompound returns a new empty compound when TAG is absent. On a first projectile
        // throw, for example, getLong gives 0 and 1 is stored; the put below attaches the new
        // compound.
        CompoundTag progress = tag.getCompound(TAG);
        progress.putLong(key, progress.getLong(key) + amount);
        tag.put(TAG, progress);
        // Flags the change on the instance and, when the owner has skill storage, also asks the
        // storage to check the instance.
        instance.markDirty();
        SkillStorage storage = SkillAPI.getSkillsFrom(owner);
        if (storage != null) storage.checkAndMarkDirty(instance);
    }

    /**
     * When TAG is missing, this returns an empty compound that is not stored, so reads see zeros
     * without adding TAG.
     */
    private static CompoundTag progress(ManasSkillInstance instance) {
        return instance.getOrCreateTag().getCompound(TAG);
    }
}
