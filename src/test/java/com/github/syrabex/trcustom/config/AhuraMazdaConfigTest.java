package com.github.syrabex.trcustom.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.ConfigTracker;
import net.neoforged.fml.loading.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AhuraMazdaConfigTest {
    private static final ModConfig CONFIG = ModLoader.load().stream()
            .filter(mod -> mod.getModId().equals("trcustom")).findFirst().orElseThrow().getConfigs().get(0);
    private static final Path FILE = ConfigTracker.configDir().resolve("trcustom-ahura-mazda-server.toml");

    @AfterEach
    void restoreDefaults() throws IOException {
        Files.deleteIfExists(FILE);
        ConfigTracker.load(CONFIG);
    }

    private static double cost(String id) {
        return AhuraMazdaConfig.materialCost(ResourceLocation.parse(id));
    }

    private static void edit(String from, String to) throws IOException {
        Files.writeString(FILE, Files.readString(FILE).replace(from, to));
        ConfigTracker.load(CONFIG);
    }

    @Test
    void anAbsentFileIsWrittenWithDefaultsAndAnEditedOneIsReadBack() throws IOException {
        Files.deleteIfExists(FILE);
        ConfigTracker.load(CONFIG);
        assertTrue(Files.readString(FILE).contains("record_unique_skills = true"));
        assertTrue(AhuraMazdaConfig.recordUniqueSkills());
        assertTrue(AhuraMazdaConfig.isMemoryBlacklisted(ResourceLocation.parse("tensura:predator")));

        edit("record_unique_skills = true", "record_unique_skills = false");
        edit("\"tensura:predator\", ", "");
        assertFalse(AhuraMazdaConfig.recordUniqueSkills());
        assertFalse(AhuraMazdaConfig.isMemoryBlacklisted(ResourceLocation.parse("tensura:predator")));
    }

    @Test
    void configuredCostsWinAndFallbacksFollowTheirTiers() throws IOException {
        assertEquals(50.0D, cost("minecraft:cobblestone"));
        assertEquals(2_500.0D, cost("minecraft:deepslate_gold_ore"));
        assertEquals(500.0D, cost("minecraft:redstone_block"));
        assertEquals(-1.0D, cost("minecraft:diamond_sword"));
        assertEquals(25_000.0D, cost("tensura:orichalcum_block"));
        assertEquals(-1.0D, cost("tensura:slime_spawn_egg"));
        assertEquals(-1.0D, cost("othermod:gold_ingot"));

        edit("\"minecraft:oak_log=100\"", "\"minecraft:diamond_sword=0\", \"othermod:gold_ingot=42\", \"Bad Entry=5\"");
        assertEquals(0.0D, cost("minecraft:diamond_sword"));
        assertTrue(AhuraMazdaConfig.hasMaterialCost(ResourceLocation.parse("minecraft:diamond_sword")));
        assertEquals(42.0D, cost("othermod:gold_ingot"));
        assertFalse(Files.readString(FILE).contains("Bad Entry"));

        edit("allow_minecraft_material_fallbacks = true", "allow_minecraft_material_fallbacks = false");
        assertEquals(-1.0D, cost("minecraft:deepslate_gold_ore"));
    }
}
