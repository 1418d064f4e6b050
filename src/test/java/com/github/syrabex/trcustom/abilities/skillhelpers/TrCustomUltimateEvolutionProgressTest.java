/*
 * Calls the record and requirement methods of TrCustomUltimateEvolutionProgress directly, without
 * using any skill. Prerequisite skills are put into the player's storage, mastered or not. Counts
 * are recorded by hand, and the has*Requirements checks are then run against a threshold number. A
 * last test checks that Siren's nextMode wraps in both directions.
 */
package com.github.syrabex.trcustom.abilities.skillhelpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.syrabex.trcustom.TestWorld;
import com.github.syrabex.trcustom.registry.TrCustomSkills;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class TrCustomUltimateEvolutionProgressTest {
    private final ServerPlayer player = TestWorld.player();
    private final SkillStorage storage = SkillAPI.getSkillsFrom(player);

    private ManasSkillInstance store(ManasSkill skill, boolean mastered) {
        ManasSkillInstance instance = skill.createDefaultInstance();
        // Mastery is set to the instance's own maximum before it is stored, since the requirement
        // checks look at mastery.
        if (mastered) instance.setMastery(instance.getMaxMastery());
        storage.updateSkill(instance, false);
        return instance;
    }

    @Test
    void culinarianNeedsOneHundredRestorationsOnAMasteredChef() {
        ManasSkillInstance chef = store(UniqueSkills.CHEF.get(), true);
        // Ninety-nine restorations fail and the hundredth passes. With 100 recorded, the third
        // argument must be at least 1,750,000: 1,749,999 still fails.
        for (int i = 0; i < 99; i++) TrCustomUltimateEvolutionProgress.recordCulinarianRestoration(chef, player);
        assertFalse(TrCustomUltimateEvolutionProgress.hasCulinarianRequirements(player, storage, 1_750_000.0D));
        TrCustomUltimateEvolutionProgress.recordCulinarianRestoration(chef, player);
        assertTrue(TrCustomUltimateEvolutionProgress.hasCulinarianRequirements(player, storage, 1_750_000.0D));
        assertFalse(TrCustomUltimateEvolutionProgress.hasCulinarianRequirements(player, storage, 1_749_999.0D));
    }

    @Test
    void anUnmasteredPrerequisiteFailsWhateverItsCounts() {
        ManasSkillInstance bewilder = store(UniqueSkills.BEWILDER.get(), false);
        for (int i = 0; i < 100; i++) TrCustomUltimateEvolutionProgress.recordSirenMindControl(bewilder, player);
        for (int i = 0; i < 25; i++) TrCustomUltimateEvolutionProgress.recordSirenKillCommand(bewilder, player);
        // Bewilder is not mastered here, so the check fails even with these counts recorded.
        assertFalse(TrCustomUltimateEvolutionProgress.hasSirenRequirements(player, storage, 2_000_000.0D));
    }

    @Test
    void aRecorderGivenAnotherSkillCountsNothing() {
        ManasSkillInstance chef = store(UniqueSkills.CHEF.get(), true);
        // Only the recorder that matches Chef counts. The Heracles and Siren recorders leave
        // Chef's counters at 0.
        TrCustomUltimateEvolutionProgress.recordHeraclesProjectileThrow(chef, player);
        TrCustomUltimateEvolutionProgress.recordSirenMindControl(chef, player);
        TrCustomUltimateEvolutionProgress.recordCulinarianRestoration(chef, player);
        assertEquals(0, TrCustomUltimateEvolutionProgress.count(chef, "Heracles.ProjectileThrows"));
        assertEquals(0, TrCustomUltimateEvolutionProgress.count(chef, "Siren.MindControls"));
        assertEquals(1, TrCustomUltimateEvolutionProgress.count(chef, "Culinarian.Restorations"));
    }

    @Test
    void nextModeWrapsAtBothEnds() {
        var siren = TrCustomSkills.SIREN.get();
        ManasSkillInstance instance = siren.createDefaultInstance();
        int modes = siren.getModes(instance);
        // Forward from the last mode gives 0, and backward from 0 gives modes - 1.
        assertEquals(1, siren.nextMode(player, instance, 0, false));
        assertEquals(0, siren.nextMode(player, instance, modes - 1, false));
        assertEquals(modes - 1, siren.nextMode(player, instance, 0, true));
    }
}
