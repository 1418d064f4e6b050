/*
 * Defines a NeoForge config spec with two sections, memories_creation and lord_of_creation, and
 * exposes static read-only accessors over its values. The skill toggles are read straight from the
 * spec. Material cost lookup first re-parses the configured "namespace:path=cost" list on every
 * call. It then falls back to heuristic tables for the minecraft and tensura namespaces only. A
 * result of -1 means "no cost", which hasMaterialCost turns into a boolean. The list validators
 * and the runtime parser apply the same separator, id and number checks, so entries the spec
 * accepts also parse at lookup time.
 */
package com.github.syrabex.trcustom.config;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class AhuraMazdaConfig {
    /**
     * Built once, at the end of the static initializer, after every value below has been defined;
     * the private ConfigValue fields read their live values through this spec.
     */
    public static final ModConfigSpec SPEC;

    private static final ModConfigSpec.ConfigValue<List<? extends String>> MEMORY_SKILL_BLACKLIST;
    private static final ModConfigSpec.BooleanValue RECORD_ULTIMATE_SKILLS;
    private static final ModConfigSpec.BooleanValue RECREATE_ULTIMATE_SKILLS;
    private static final ModConfigSpec.BooleanValue GRANT_ULTIMATE_SKILLS;
    private static final ModConfigSpec.BooleanValue RECORD_UNIQUE_SKILLS;
    private static final ModConfigSpec.BooleanValue RECORD_INTRINSIC_OR_RACIAL_SKILLS;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> MATERIAL_COSTS;
    private static final ModConfigSpec.BooleanValue ALLOW_MINECRAFT_MATERIAL_FALLBACKS;
    private static final ModConfigSpec.BooleanValue ALLOW_TENSURA_MATERIAL_FALLBACKS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // push and pop nest keys under a section name, so every define between them lands under
        // memories_creation; the pop must come before the next push or the next section would nest
        // inside this one.
        builder.push("memories_creation");
        // Each entry is checked by isResourceLocation; the default list comes from
        // defaultMemoryBlacklist.
        MEMORY_SKILL_BLACKLIST = builder.comment("Skills Ahura Mazda cannot store through Memories Creation. Use namespace:path ids.")
                .defineList("skill_blacklist", defaultMemoryBlacklist(), AhuraMazdaConfig::isResourceLocation);
        RECORD_ULTIMATE_SKILLS = builder.comment("Allows Ahura Mazda to record Ultimate Skills into memory. Experimental and disabled by default.")
                .define("record_ultimate_skills", false);
        // A separate flag: nothing in this class checks record_ultimate_skills when this one is
        // read.
        RECREATE_ULTIMATE_SKILLS = builder.comment("Allows Ahura Mazda to recreate recorded Ultimate Skills for its owner. Requires record_ultimate_skills or another configured source.")
                .define("recreate_ultimate_skills", false);
        GRANT_ULTIMATE_SKILLS = builder.comment("Allows Friend of Creation to grant Ultimate Skills to other players. Experimental and disabled by default.")
                .define("grant_ultimate_skills", false);
        RECORD_UNIQUE_SKILLS = builder.comment("Allows Ahura Mazda to record Unique Skills into memory.")
                .define("record_unique_skills", true);
        RECORD_INTRINSIC_OR_RACIAL_SKILLS = builder.comment("Allows Ahura Mazda to record Intrinsic or Resistance/racial skills into memory. Disabled by default.")
                .define("record_intrinsic_or_racial_skills", false);
        builder.pop();

        builder.push("lord_of_creation");
        // Entries are checked by isMaterialCostEntry at load time and parsed again by
        // materialCostMap on each lookup.
        MATERIAL_COSTS = builder.comment("Analyzed material creation MP costs in the form namespace:path=cost. Add addon or custom item ids here.")
                .defineList("material_costs", defaultMaterialCosts(), AhuraMazdaConfig::isMaterialCostEntry);
        ALLOW_MINECRAFT_MATERIAL_FALLBACKS = builder.comment("Allows analyzed Minecraft material-like items not listed above to use Ahura Mazda's built-in fallback MP cost.")
                .define("allow_minecraft_material_fallbacks", true);
        ALLOW_TENSURA_MATERIAL_FALLBACKS = builder.comment("Allows analyzed Tensura material-like items not listed above to use Ahura Mazda's built-in fallback MP cost.")
                .define("allow_tensura_material_fallbacks", true);
        builder.pop();
        // build must run after all define calls, since values defined later would not be part of
        // the spec.
        SPEC = builder.build();
    }

    private AhuraMazdaConfig() {
    }

    /**
     * The match is an exact string compare against id.toString(), so a blacklist entry must be
     * written in the same full namespace:path form to take effect; the list is scanned linearly on
     * each call.
     */
    public static boolean isMemoryBlacklisted(ResourceLocation id) {
        String value = id.toString();
        return MEMORY_SKILL_BLACKLIST.get().stream().anyMatch(value::equals);
    }

    public static boolean recordUltimateSkills() {
        return RECORD_ULTIMATE_SKILLS.get();
    }

    public static boolean recreateUltimateSkills() {
        return RECREATE_ULTIMATE_SKILLS.get();
    }

    public static boolean grantUltimateSkills() {
        return GRANT_ULTIMATE_SKILLS.get();
    }

    public static boolean recordUniqueSkills() {
        return RECORD_UNIQUE_SKILLS.get();
    }

    public static boolean recordIntrinsicOrRacialSkills() {
        return RECORD_INTRINSIC_OR_RACIAL_SKILLS.get();
    }

    // Returns -1 when the item has no creation cost.
    public static double materialCost(ResourceLocation id) {
        // A configured entry always wins over the fallbacks: minecraft:netherite_scrap resolves to
        // 12000 from the default list, although the fallback would give 20000. An unlisted
        // minecraft:iron_block resolves to 1000 through the "iron" rule, or to -1 when the
        // minecraft fallbacks are disabled. A configured cost of 0 is returned as 0 and still
        // counts as a cost.
        Double configured = materialCostMap().get(id);
        if (configured != null) {
            return configured;
        }
        // The fallback can itself return -1, for example for tools, armor or unmatched paths.
        if ("minecraft".equals(id.getNamespace()) && ALLOW_MINECRAFT_MATERIAL_FALLBACKS.get()) {
            return fallbackMinecraftCost(id.getPath());
        }
        if ("tensura".equals(id.getNamespace()) && ALLOW_TENSURA_MATERIAL_FALLBACKS.get()) {
            return fallbackTensuraCost(id.getPath());
        }
        // Any namespace other than minecraft or tensura has a cost only if it is listed.
        return -1.0D;
    }

    public static boolean hasMaterialCost(ResourceLocation id) {
        // Only the -1 sentinel (or any negative) means "no cost"; zero is a valid cost.
        return materialCost(id) >= 0.0D;
    }

    /**
     * The map is rebuilt from scratch on each call. When the same id appears twice, put makes the
     * later entry win.
     */
    private static Map<ResourceLocation, Double> materialCostMap() {
        Map<ResourceLocation, Double> costs = new HashMap<>();
        for (String entry : MATERIAL_COSTS.get()) {
            // lastIndexOf splits on the final '=', so everything after it is the cost.
            int separator = entry.lastIndexOf('=');
            // Rejects a missing '=' or empty id (separator <= 0) and an empty cost such as
            // "minecraft:stone=" (separator at the last index).
            if (separator <= 0 || separator >= entry.length() - 1) {
                continue;
            }
            // The trim lets entries carry spaces around '=', as in "minecraft:stone = 75".
            ResourceLocation id = ResourceLocation.tryParse(entry.substring(0, separator).trim());
            if (id == null) {
                continue;
            }
            try {
                // Negative costs are clamped to 0, so "-5" would become 0 rather than the -1
                // sentinel.
                double cost = Math.max(0.0D, Double.parseDouble(entry.substring(separator + 1).trim()));
                costs.put(id, cost);
            } catch (NumberFormatException ignored) {
            }
        }
        return costs;
    }

    /**
     * Config validators receive raw Objects, so non-String entries are rejected before parsing.
     */
    private static boolean isResourceLocation(Object value) {
        return value instanceof String text && ResourceLocation.tryParse(text) != null;
    }

    private static boolean isMaterialCostEntry(Object value) {
        if (!(value instanceof String text)) {
            return false;
        }
        // These are the same separator bounds that materialCostMap applies.
        int separator = text.lastIndexOf('=');
        if (separator <= 0 || separator >= text.length() - 1) {
            return false;
        }
        if (ResourceLocation.tryParse(text.substring(0, separator).trim()) == null) {
            return false;
        }
        try {
            // Negative costs fail validation here, which is stricter than the clamp in
            // materialCostMap.
            return Double.parseDouble(text.substring(separator + 1).trim()) >= 0.0D;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * The rules are checked top to bottom and the first match wins, so their order sets the price.
     * "redstone" contains "stone" but returns 500 because the redstone rule runs first. "raw_gold"
     * returns 2500 from the "gold" rule before the raw_ rule is reached. "deepslate_diamond_ore"
     * returns 7500, not 100. Tools, armor and technical blocks are excluded before any rule
     * applies.
     */
    private static double fallbackMinecraftCost(String path) {
        if (isNonMaterialItem(path)) {
            return -1.0D;
        }
        // Exact names are checked before the substring rules, which could otherwise catch them.
        if (path.equals("nether_star")) {
            return 50_000.0D;
        }
        if (path.equals("ancient_debris")) {
            return 15_000.0D;
        }
        if (path.equals("dragon_breath")) {
            return 10_000.0D;
        }
        // "netherite" comes before "diamond" and "gold", so netherite items take the higher tier.
        if (path.contains("netherite")) {
            return 20_000.0D;
        }
        if (path.contains("diamond") || path.contains("emerald")) {
            return 7_500.0D;
        }
        if (path.contains("gold")) {
            return 2_500.0D;
        }
        if (path.contains("iron") || path.contains("copper")) {
            return 1_000.0D;
        }
        if (path.contains("amethyst") || path.contains("lapis") || path.contains("quartz") || path.contains("redstone") || path.contains("coal")) {
            return 500.0D;
        }
        if (path.contains("log") || path.contains("stem") || path.contains("wood") || path.contains("planks")
                || path.contains("stone") || path.contains("deepslate") || path.contains("sand")
                || path.contains("gravel") || path.contains("dirt") || path.contains("clay") || path.contains("glass")) {
            return 100.0D;
        }
        // These shape rules come last, so only items matching none of the named materials above
        // reach them.
        if (path.startsWith("raw_") || path.endsWith("_ore") || path.endsWith("_ingot") || path.endsWith("_nugget")
                || path.endsWith("_dust") || path.endsWith("_shard") || path.endsWith("_crystal") || path.endsWith("_gem") || path.endsWith("_scrap")) {
            return 1_000.0D;
        }
        return -1.0D;
    }

    private static double fallbackTensuraCost(String path) {
        // The exclusion applies only to fallbacks: a configured entry for a sword or spawn egg
        // still gets its listed cost.
        if (isNonMaterialItem(path) || path.endsWith("_spawn_egg")) {
            return -1.0D;
        }
        // The tiers run from highest to lowest value. Configured entries override them:
        // tensura:high_magisteel_nugget lists 1500, while this path would give 12000.
        if (path.contains("hihiirokane")) {
            return 50_000.0D;
        }
        if (path.contains("adamantite")) {
            return 35_000.0D;
        }
        if (path.contains("orichalcum")) {
            return 25_000.0D;
        }
        if (path.contains("pure_magisteel")) {
            return 18_000.0D;
        }
        if (path.contains("high_magisteel")) {
            return 12_000.0D;
        }
        if (path.contains("low_magisteel")) {
            return 5_000.0D;
        }
        // This is checked before the generic "_crystal" suffix rule. Any magic crystal without
        // high_quality or medium_quality, such as low_quality_magic_crystal, gets 3500.
        if (path.contains("magic_crystal")) {
            if (path.contains("high_quality")) {
                return 15_000.0D;
            }
            if (path.contains("medium_quality")) {
                return 8_000.0D;
            }
            return 3_500.0D;
        }
        // tensura:element_core_empty is listed at 20000, while this fallback would give 25000.
        if (path.contains("element_core") || path.contains("dragon_essence") || path.contains("daemon_essence")) {
            return 25_000.0D;
        }
        if (path.contains("elemental_shard") || path.contains("slime_core") || path.contains("warp_core") || path.contains("royal_blood")) {
            return 10_000.0D;
        }
        if (path.contains("silver")) {
            return 3_000.0D;
        }
        // These suffixes give a flat 1500 for unlisted tensura parts that match none of the named
        // materials.
        if (path.startsWith("raw_") || path.endsWith("_ore") || path.endsWith("_ingot") || path.endsWith("_nugget")
                || path.endsWith("_dust") || path.endsWith("_shard") || path.endsWith("_crystal")
                || path.endsWith("_essence") || path.endsWith("_core") || path.endsWith("_blood")
                || path.endsWith("_scale") || path.endsWith("_fang") || path.endsWith("_horn")
                || path.endsWith("_thread") || path.endsWith("_chunk")) {
            return 1_500.0D;
        }
        return -1.0D;
    }

    private static boolean isNonMaterialItem(String path) {
        // Locale.ROOT keeps the lowercasing independent of the default locale.
        String lower = path.toLowerCase(Locale.ROOT);
        return lower.endsWith("_sword") || lower.endsWith("_axe") || lower.endsWith("_pickaxe")
                || lower.endsWith("_shovel") || lower.endsWith("_hoe") || lower.endsWith("_helmet")
                || lower.endsWith("_chestplate") || lower.endsWith("_leggings") || lower.endsWith("_boots")
                || lower.endsWith("_bow") || lower.endsWith("_crossbow") || lower.endsWith("_shield")
                || lower.endsWith("_staff") || lower.endsWith("_scythe") || lower.endsWith("_sickle")
                || lower.endsWith("_spear") || lower.endsWith("_katana") || lower.endsWith("_kodachi")
                || lower.endsWith("_odachi") || lower.endsWith("_tachi")
                || lower.equals("elytra") || lower.equals("totem_of_undying") || lower.equals("dragon_egg")
                || lower.equals("bedrock") || lower.contains("command_block") || lower.contains("structure_block")
                || lower.contains("jigsaw") || lower.contains("end_portal") || lower.contains("spawner")
                || lower.contains("spawn_egg");
    }

    /**
     * Used as the default value for skill_blacklist.
     */
    private static List<String> defaultMemoryBlacklist() {
        return List.of(
                "tensura:predator",
                "tensura:gluttony",
                "tensura:gourmand",
                "tensura:gourmet",
                "tensura:starved",
                "tensura:engorger",
                "tensura:usurper",
                "tensura:reaper",
                "tensura:chosen_one",
                "tensura:analyst",
                "troverhaul:carnation",
                "troverhaul:imitator",
                "troverhaul:looter",
                "troverhaul:scavenger",
                "trcustom:hariti"
        );
    }

    /**
     * These defaults also price items below their fallback tier. For example,
     * minecraft:cobblestone is 50 here against 100 from the "stone" rule, and minecraft:charcoal
     * is 250 against 500 from the "coal" rule.
     */
    private static List<String> defaultMaterialCosts() {
        return List.of(
                "minecraft:oak_log=100",
                "minecraft:spruce_log=100",
                "minecraft:birch_log=100",
                "minecraft:jungle_log=100",
                "minecraft:acacia_log=100",
                "minecraft:dark_oak_log=100",
                "minecraft:mangrove_log=100",
                "minecraft:cherry_log=100",
                "minecraft:crimson_stem=150",
                "minecraft:warped_stem=150",
                "minecraft:cobblestone=50",
                "minecraft:stone=75",
                "minecraft:deepslate=100",
                "minecraft:granite=75",
                "minecraft:diorite=75",
                "minecraft:andesite=75",
                "minecraft:sand=50",
                "minecraft:red_sand=50",
                "minecraft:gravel=50",
                "minecraft:clay_ball=100",
                "minecraft:glass=75",
                "minecraft:coal=350",
                "minecraft:charcoal=250",
                "minecraft:copper_ingot=750",
                "minecraft:iron_ingot=1000",
                "minecraft:gold_ingot=2500",
                "minecraft:diamond=7500",
                "minecraft:emerald=7500",
                "minecraft:lapis_lazuli=500",
                "minecraft:redstone=500",
                "minecraft:quartz=500",
                "minecraft:amethyst_shard=500",
                "minecraft:netherite_scrap=12000",
                "minecraft:netherite_ingot=20000",
                "minecraft:obsidian=1500",
                "minecraft:crying_obsidian=2500",
                "minecraft:ender_pearl=1500",
                "minecraft:blaze_rod=1500",
                "minecraft:slime_ball=350",
                "minecraft:honeycomb=350",
                "minecraft:leather=250",
                "minecraft:string=100",
                "minecraft:feather=100",
                "minecraft:bone=100",
                "minecraft:gunpowder=500",
                "minecraft:glowstone_dust=500",
                "minecraft:prismarine_shard=500",
                "minecraft:prismarine_crystals=750",
                "minecraft:echo_shard=10000",
                "tensura:low_quality_magic_crystal=3500",
                "tensura:medium_quality_magic_crystal=8000",
                "tensura:high_quality_magic_crystal=15000",
                "tensura:magic_ore_shard=2500",
                "tensura:magic_stone=1500",
                "tensura:low_magisteel_nugget=750",
                "tensura:low_magisteel_ingot=5000",
                "tensura:high_magisteel_nugget=1500",
                "tensura:high_magisteel_ingot=12000",
                "tensura:pure_magisteel_nugget=2500",
                "tensura:pure_magisteel_ingot=18000",
                "tensura:orichalcum_nugget=3500",
                "tensura:orichalcum_ingot=25000",
                "tensura:adamantite_nugget=5000",
                "tensura:adamantite_ingot=35000",
                "tensura:hihiirokane_nugget=7500",
                "tensura:hihiirokane_ingot=50000",
                "tensura:raw_silver=1000",
                "tensura:silver_nugget=350",
                "tensura:silver_ingot=3000",
                "tensura:earth_elemental_shard=10000",
                "tensura:fire_elemental_shard=10000",
                "tensura:space_elemental_shard=10000",
                "tensura:water_elemental_shard=10000",
                "tensura:wind_elemental_shard=10000",
                "tensura:element_core_empty=20000",
                "tensura:element_core_earth=25000",
                "tensura:element_core_fire=25000",
                "tensura:element_core_space=25000",
                "tensura:element_core_water=25000",
                "tensura:element_core_wind=25000",
                "tensura:elemental_essence=25000",
                "tensura:daemon_essence=25000",
                "tensura:dragon_essence=25000",
                "tensura:royal_blood=10000",
                "tensura:slime_chunk=1500",
                "tensura:slime_core=10000",
                "tensura:serpent_scale=3000",
                "tensura:spider_fang=3000",
                "tensura:steel_thread=3500",
                "tensura:sticky_thread=1500",
                "tensura:beast_horn=2500",
                "tensura:unicorn_horn=8000",
                "tensura:charybdis_scale=10000",
                "tensura:charybdis_core=25000",
                "tensura:warp_core=10000",
                "tensura:labyrinth_crystal=10000"
        );
    }
}
