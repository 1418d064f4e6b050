/*
 * Checks that AhuraMazdaConfig writes a default file at CONFIG_FILE when none exists and picks up
 * later edits to it, for the unique-skill recording switch, the memory blacklist and per-item
 * material costs. Each edit is a text replacement on the file through editConfig, and the getters
 * called afterwards already see it. A cost of -1 means the item has none.
 */
package com.github.syrabex.trcustom.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.github.syrabex.trcustom.TestWorld.CONFIG_FILE;
import static com.github.syrabex.trcustom.TestWorld.editConfig;
import static com.github.syrabex.trcustom.TestWorld.resetConfig;

import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AhuraMazdaConfigTest {
    /**
     * Puts the default file back after each test so that edits never carry over into the next one.
     */
    @AfterEach
    void restoreDefaults() throws IOException {
        resetConfig();
    }

    private static double cost(String id) {
        return AhuraMazdaConfig.materialCost(ResourceLocation.parse(id));
    }

    @Test
    void anAbsentFileIsWrittenWithDefaultsAndAnEditedOneIsReadBack() throws IOException {
        resetConfig();
        assertTrue(Files.readString(CONFIG_FILE).contains("record_unique_skills = true"));
        assertTrue(AhuraMazdaConfig.recordUniqueSkills());
        assertTrue(AhuraMazdaConfig.isMemoryBlacklisted(ResourceLocation.parse("tensura:predator")));

        editConfig("record_unique_skills = true", "record_unique_skills = false");
        // Removes predator's entry along with its comma and space, so the list stays well formed.
        editConfig("\"tensura:predator\", ", "");
        assertFalse(AhuraMazdaConfig.recordUniqueSkills());
        assertFalse(AhuraMazdaConfig.isMemoryBlacklisted(ResourceLocation.parse("tensura:predator")));
    }

    @Test
    void configuredCostsWinAndFallbacksFollowTheirTiers() throws IOException {
        assertEquals(50.0D, cost("minecraft:cobblestone"));
        assertEquals(2_500.0D, cost("minecraft:deepslate_gold_ore"));
        assertEquals(500.0D, cost("minecraft:redstone_block"));
        // -1 marks an item with no cost, here the sword, a spawn egg and an item from an unknown
        // namespace.
        assertEquals(-1.0D, cost("minecraft:diamond_sword"));
        assertEquals(25_000.0D, cost("tensura:orichalcum_block"));
        assertEquals(-1.0D, cost("tensura:slime_spawn_egg"));
        assertEquals(-1.0D, cost("othermod:gold_ingot"));

        // Replaces the default oak_log entry with three others; the malformed Bad Entry is dropped
        // from the file, while a zero cost still counts as a cost.
        editConfig("\"minecraft:oak_log=100\"", "\"minecraft:diamond_sword=0\", \"othermod:gold_ingot=42\", \"Bad Entry=5\"");
        assertEquals(0.0D, cost("minecraft:diamond_sword"));
        assertTrue(AhuraMazdaConfig.hasMaterialCost(ResourceLocation.parse("minecraft:diamond_sword")));
        assertEquals(42.0D, cost("othermod:gold_ingot"));
        assertFalse(Files.readString(CONFIG_FILE).contains("Bad Entry"));

        editConfig("allow_minecraft_material_fallbacks = true", "allow_minecraft_material_fallbacks = false");
        // With fallbacks off the ore drops to -1, so its 2,500 came from the Minecraft fallback
        // tier, not from the list.
        assertEquals(-1.0D, cost("minecraft:deepslate_gold_ore"));
    }
}
