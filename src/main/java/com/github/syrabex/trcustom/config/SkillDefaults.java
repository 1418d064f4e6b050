/*
 * Holds fixed default numbers grouped by skill: Heracles, Culinarian, Siren, Ahura Mazda and
 * Hariti. They cover obtaining and learning costs, mastery caps, requirement counts, per-ability
 * costs, cooldowns, ranges, durations and mastery thresholds. None of these values is read from a
 * config file. They are static final primitives with constant initializers, so Java inlines them
 * into the classes that use them, and a change needs those classes recompiled. The private
 * constructor keeps the class from being instantiated.
 */
package com.github.syrabex.trcustom.config;

public final class SkillDefaults {
    // Heracles
    public static final double HERACLES_OBTAINING_EP_COST = 1_250_000.0D;
    /**
     * Learn cost equals obtaining EP cost for each of the five skills here, for example 1250000
     * for Heracles.
     */
    public static final double HERACLES_LEARN_COST = 1_250_000.0D;
    /**
     * Heracles caps at 5000, half the 10000 used by the other skills.
     */
    public static final int HERACLES_MAX_MASTERY = 5000;

    public static final int HERACLES_REQUIRED_PROJECTILE_THROWS = 100;
    public static final int HERACLES_REQUIRED_ENTITY_THROWS = 25;
    public static final int HERACLES_PROJECTILE_LOYALTY = 5;

    public static final double HERACLES_GRAB_RANGE = 20.0D;
    public static final float HERACLES_GRAB_IMPACT_DAMAGE = 26.0F;
    /**
     * The mastered impact damage is 42 against a base of 26.
     */
    public static final float HERACLES_GRAB_MASTERED_IMPACT_DAMAGE = 42.0F;

    public static final double HERACLES_THROW_COST = 1_000.0D;
    public static final double HERACLES_GRAB_COST = 2_500.0D;

    public static final int HERACLES_GRAB_COOLDOWN = 5;
    /**
     * Base 5 and mastered 2 is the same cooldown pair used for Culinarian abilities and for Siren
     * kill, mass kill and possess.
     */
    public static final int HERACLES_GRAB_MASTERED_COOLDOWN = 2;

    // Culinarian
    public static final double CULINARIAN_OBTAINING_EP_COST = 1_750_000.0D;
    public static final double CULINARIAN_LEARN_COST = 1_750_000.0D;
    public static final int CULINARIAN_MAX_MASTERY = 10_000;

    public static final int CULINARIAN_REQUIRED_RESTORATIONS = 100;

    public static final double CULINARIAN_OVERCAP_MODIFIER = 2.0D;
    /**
     * The mastered overcap modifier is 3.0 against a base of 2.0.
     */
    public static final double CULINARIAN_MASTERED_OVERCAP_MODIFIER = 3.0D;

    public static final double CULINARIAN_PASSIVE_RESTORE_PERCENT = 0.05D;
    /**
     * The mastered restore value of 0.10 is double the base 0.05.
     */
    public static final double CULINARIAN_PASSIVE_MASTERED_RESTORE_PERCENT = 0.10D;
    public static final int CULINARIAN_PASSIVE_CLEANSE_MASTERY = 4;

    public static final double CULINARIAN_RESTORATIVE_FEAST_COST = 8_000.0D;
    public static final double CULINARIAN_SKILL_CUISINE_COST = 50_000.0D;

    public static final int CULINARIAN_RESTORATIVE_FEAST_COOLDOWN = 5;
    public static final int CULINARIAN_RESTORATIVE_FEAST_MASTERED_COOLDOWN = 2;
    public static final int CULINARIAN_SKILL_CUISINE_COOLDOWN = 5;
    public static final int CULINARIAN_SKILL_CUISINE_MASTERED_COOLDOWN = 2;

    public static final double CULINARIAN_RESTORATIVE_FEAST_RANGE = 16.0D;
    public static final int CULINARIAN_RESTORATIVE_FEAST_MASTERY = 12;
    public static final int CULINARIAN_SKILL_CUISINE_MASTERY = 100;

    // Siren
    public static final double SIREN_OBTAINING_EP_COST = 1_600_000.0D;
    public static final double SIREN_LEARN_COST = 1_600_000.0D;
    public static final int SIREN_MAX_MASTERY = 10_000;

    public static final int SIREN_REQUIRED_KILL_COMMANDS = 25;
    public static final int SIREN_REQUIRED_MIND_CONTROLS = 100;
    public static final int SIREN_CONTROL_DURATION = 12_000;
    public static final int SIREN_TEMP_SKILL_DURATION = 600;

    public static final double SIREN_TARGET_COST = 6_000.0D;
    /**
     * The Siren target, area and charm cooldowns are 0, unlike the kill and possess abilities.
     */
    public static final int SIREN_TARGET_COOLDOWN = 0;
    public static final double SIREN_TARGET_RANGE = 16.0D;
    public static final int SIREN_TARGET_MASTERY = 8;
    public static final double SIREN_AREA_COST = 18_000.0D;
    public static final int SIREN_AREA_COOLDOWN = 0;
    public static final double SIREN_AREA_RADIUS = 40.0D;
    /**
     * The mastered area radius is 60 against a base of 40.
     */
    public static final double SIREN_AREA_MASTERED_RADIUS = 60.0D;
    public static final int SIREN_AREA_MASTERY = 25;
    public static final double SIREN_CHARM_COST = 8_000.0D;
    public static final int SIREN_CHARM_COOLDOWN = 0;
    public static final double SIREN_CHARM_RADIUS = 40.0D;
    public static final int SIREN_CHARM_MASTERY = 10;
    public static final int SIREN_HERO_DURATION = 2_400;
    public static final int SIREN_HERO_AMPLIFIER = 4;
    public static final float SIREN_CHARM_HP_PER_ALLY = 4.0F;
    public static final double SIREN_CHARM_RESOURCE_PER_ALLY = 250.0D;

    public static final double SIREN_KILL_COST = 20_000.0D;
    /**
     * The mass kill costs 45000, against 20000 for the single kill.
     */
    public static final double SIREN_KILL_MASS_COST = 45_000.0D;
    public static final int SIREN_KILL_COOLDOWN = 5;
    public static final int SIREN_KILL_MASTERED_COOLDOWN = 2;
    public static final int SIREN_KILL_MASS_COOLDOWN = 5;
    public static final int SIREN_KILL_MASS_MASTERED_COOLDOWN = 2;
    public static final double SIREN_KILL_RANGE = 64.0D;
    public static final double SIREN_KILL_RADIUS = 50.0D;
    /**
     * The mastered kill radius doubles the base, from 50 to 100.
     */
    public static final double SIREN_KILL_MASTERED_RADIUS = 100.0D;
    public static final int SIREN_KILL_MASTERY = 30;
    public static final int SIREN_KILL_MASS_MASTERY = 60;
    public static final int SIREN_PASSIVE_BYPASS_MASTERY = 3;

    public static final double SIREN_POSSESS_COST = 30_000.0D;
    public static final int SIREN_POSSESS_COOLDOWN = 5;
    public static final int SIREN_POSSESS_MASTERED_COOLDOWN = 2;
    public static final double SIREN_POSSESS_RANGE = 18.0D;
    public static final int SIREN_POSSESS_MASTERY = 80;

    // Ahura Mazda
    public static final double AHURA_MAZDA_OBTAINING_EP_COST = 2_500_000.0D;
    public static final double AHURA_MAZDA_LEARN_COST = 2_500_000.0D;
    public static final int AHURA_MAZDA_MAX_MASTERY = 10_000;

    public static final int AHURA_MAZDA_REQUIRED_ANTI_CREATIONS = 20;
    public static final int AHURA_MAZDA_REQUIRED_ADDITIONAL_CREATIONS = 30;
    public static final double AHURA_MAZDA_CAPACITY_MULTIPLIER = 0.5D;
    public static final double AHURA_MAZDA_LEARNING_BONUS = 15.0D;
    public static final double AHURA_MAZDA_MASTERY_BONUS = 15.0D;
    public static final int AHURA_MAZDA_ACTIVE_CREATED_SKILLS = 3;
    /**
     * This is the only negative duration in the class; its meaning is set by the code that reads
     * it.
     */
    public static final int AHURA_MAZDA_SELF_CREATED_DURATION = -2;
    public static final int AHURA_MAZDA_FRIEND_CREATED_DURATION = 7_200;
    public static final int AHURA_MAZDA_FRIEND_COOLDOWN = 1_200;
    public static final int AHURA_MAZDA_FRIEND_MASTERED_COOLDOWN = 600;
    public static final int AHURA_MAZDA_CREATION_COOLDOWN = 120;
    /**
     * The mastered creation cooldown halves the base, from 120 to 60. The Friend cooldown also
     * halves, from 1200 to 600.
     */
    public static final int AHURA_MAZDA_CREATION_MASTERED_COOLDOWN = 60;
    public static final double AHURA_MAZDA_TARGET_RANGE = 24.0D;

    public static final int AHURA_MAZDA_CREATION_MASTERY = 25;
    public static final int AHURA_MAZDA_MEMORY_MASTERY = 15;
    public static final int AHURA_MAZDA_MATERIAL_MASTERY = 8;
    public static final int AHURA_MAZDA_FRIEND_MASTERY = 40;

    /**
     * The fallback tables in AhuraMazdaConfig use their own literal costs and do not read this
     * constant.
     */
    public static final double AHURA_MAZDA_MATERIAL_DEFAULT_COST = 1_000.0D;
    // Hariti
    public static final double HARITI_OBTAINING_EP_COST = 1_500_000.0D;
    public static final double HARITI_LEARN_COST = 1_500_000.0D;
    public static final int HARITI_MAX_MASTERY = 10_000;

    public static final int HARITI_REQUIRED_SHARED_VICTORIES = 50;
    public static final int HARITI_REQUIRED_FAMILY_MEMBERS = 10;
    /**
     * This sets 270 slots with a per-slot stack limit of 1280.
     */
    public static final int HARITI_ROYAL_STOMACH_SLOTS = 270;
    public static final int HARITI_ROYAL_STOMACH_MAX_STACK = 1_280;
    public static final double HARITI_WATER_CAPACITY = 1_000_000.0D;
    public static final double HARITI_LAVA_CAPACITY = 1_000_000.0D;
    public static final double HARITI_PREDATION_RANGE = 60.0D;
    /**
     * The minimum predation range of 5 sits below the 60 maximum.
     */
    public static final double HARITI_PREDATION_MIN_RANGE = 5.0D;

    public static final double HARITI_PREDATION_COST = 3_000.0D;
    public static final double HARITI_KINGS_MAW_COST = 9_000.0D;
    public static final double HARITI_GRANT_SKILL_COST = 25_000.0D;
    public static final double HARITI_KIN_PRESERVATION_COST = 12_000.0D;
    public static final double HARITI_DEVOURING_INHERITANCE_COST = 6_000.0D;
    public static final double HARITI_FAMILY_BIND_COST = 2_500.0D;
    public static final double HARITI_FAMILY_SHARE_COST = 5_000.0D;
    public static final double HARITI_FAMILY_RECALL_COST = 1_800.0D;
    public static final double HARITI_KINGS_MAW_RANGE = 32.0D;
    public static final double HARITI_ISOLATION_COST = 4_000.0D;

    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private SkillDefaults() {
    }
}
