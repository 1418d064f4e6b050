/*
 * Checks how ultimate skills start being learned from progress recorded on their prerequisite
 * skills in a test world. Counters go onto the prerequisite instance through
 * TrCustomUltimateEvolutionProgress. Depending on the skill, the check then runs on a player tick,
 * on pressing or learning the prerequisite, or on the creation that completes the counts. A
 * started ultimate sits in storage with negative mastery until addLearnPoint finishes it, which in
 * the Heracles and Hariti cases removes the prerequisite and carries data over.
 */
package com.github.syrabex.trcustom.events;

import static com.github.syrabex.trcustom.abilities.skillhelpers.TrCustomUltimateEvolutionProgress.HARITI_SHARED_VICTORIES;
import static com.github.syrabex.trcustom.abilities.skillhelpers.TrCustomUltimateEvolutionProgress.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.syrabex.trcustom.TestWorld;
import com.github.syrabex.trcustom.abilities.skillhelpers.TrCustomUltimateEvolutionProgress;
import com.github.syrabex.trcustom.abilities.skills.ultimate.AhuraMazdaSkill;
import com.github.syrabex.trcustom.registry.TrCustomOverhaulSkills;
import com.github.syrabex.trcustom.registry.TrCustomSkills;
import com.github.syrabex.troverhaul.abilities.skillhelpers.family.FamilyData;
import com.github.syrabex.troverhaul.abilities.skills.unique.CarnationSkill;
import com.github.syrabex.troverhaul.registry.SkillRegistry;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

class EvolutionLearningTest {
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);
    /**
     * The player's skill storage, read by the helpers and the asserts.
     */
    private final SkillStorage storage = SkillAPI.getSkillsFrom(player);

    /**
     * Learns through SkillHelper.learnSkill rather than updateSkill; the Bewilder case shows that
     * learning a skill this way can start an ultimate.
     */
    private ManasSkillInstance learn(ManasSkill skill, double mastery) {
        ManasSkillInstance instance = skill.createDefaultInstance();
        instance.setMastery(mastery);
        SkillHelper.learnSkill(player, instance);
        return instance;
    }

    /** The level ticks with the player at the given tick count. */
    private void tickAt(int tickCount) {
        // Set one below the target because the tick raises the count by one before the check runs.
        player.tickCount = tickCount - 1;
        level.tick();
    }

    private void killNearby() {
        // 1000 soul-scatter damage from the player kills a fresh mob 3 blocks away, so it counts
        // as the player's kill.
        TestWorld.mob(level, 3, 0, 0).hurt(TensuraDamageTypes.getEntityDamageSource(level, TensuraDamageTypes.SOUL_SCATTER, player), 1000F);
    }

    private ManasSkillInstance learning(ManasSkill ultimate) {
        ManasSkillInstance instance = storage.getSkill(ultimate).orElseThrow();
        // Negative mastery is how a skill that is still being learned shows in storage.
        assertTrue(instance.getMastery() < 0, "learning, not learned");
        return instance;
    }

    @Test
    void carnationKillsCountOnlyWithFamilyNear() {
        ManasSkillInstance carnation = learn(SkillRegistry.CARNATION.get(), 0);
        Mob member = TestWorld.mob(level, 10, 0, 0);
        CarnationSkill.bindFamilyMember(carnation, player, member);
        // The member is 10 blocks away, near enough for the kill to count.
        killNearby();
        assertEquals(1, count(carnation, HARITI_SHARED_VICTORIES));

        // At 200 blocks the member is out of range, so the count stays at 1.
        member.setPos(200, 0, 0);
        killNearby();
        assertEquals(1, count(carnation, HARITI_SHARED_VICTORIES), "no family near");
    }

    @Test
    void heraclesStartsOnThePlayerTickAndCompletesThroughLearnPoints() {
        TestWorld.magicule(player, 2_000_000.0D);
        ManasSkillInstance thrower = learn(UniqueSkills.THROWER.get(), 100);
        for (int i = 0; i < 100; i++) TrCustomUltimateEvolutionProgress.recordHeraclesProjectileThrow(thrower, player);
        // Only 24 entity throws, one fewer than needed, while the 100 projectile throws are
        // already enough.
        for (int i = 0; i < 24; i++) TrCustomUltimateEvolutionProgress.recordHeraclesEntityThrow(thrower, player);
        tickAt(100);
        assertTrue(storage.getSkill(TrCustomSkills.HERACLES.get()).isEmpty(), "one entity throw short");

        TrCustomUltimateEvolutionProgress.recordHeraclesEntityThrow(thrower, player);
        // The counts are now complete, but tick 199 does not run the check; tick 200 does.
        tickAt(199);
        assertTrue(storage.getSkill(TrCustomSkills.HERACLES.get()).isEmpty(), "only every 100 ticks");
        tickAt(200);
        ManasSkillInstance heracles = learning(TrCustomSkills.HERACLES.get());
        // Thrower is kept while Heracles is still being learned.
        assertTrue(storage.getSkill(UniqueSkills.THROWER.get()).isPresent());

        TensuraSkill skill = TrCustomSkills.HERACLES.get();
        // The first 10,000 points finish learning and return true; a second call returns false
        // once the skill is learned.
        assertTrue(skill.addLearnPoint(heracles, player, 0, 10_000.0D));
        assertFalse(skill.addLearnPoint(heracles, player, 0, 10_000.0D));
        assertEquals(0, heracles.getMastery());
        assertTrue(storage.getSkill(UniqueSkills.THROWER.get()).isEmpty());
        // Completion leaves mastery at 0, removes Thrower and sets the player's base max magicule
        // to 750,000.
        assertEquals(750_000.0D, player.getAttributeBaseValue(TensuraAttributes.MAX_MAGICULE));
    }

    @Test
    void masteringOrUnlockingThePrerequisiteStartsLearning() {
        TestWorld.magicule(player, 2_000_000.0D);
        // Chef starts at 99 mastery with 99 restorations recorded, and one press on it is enough
        // to start Culinarian.
        ManasSkillInstance chef = learn(UniqueSkills.CHEF.get(), 99);
        for (int i = 0; i < 99; i++) TrCustomUltimateEvolutionProgress.recordCulinarianRestoration(chef, player);
        chef.getSkill().onPressed(chef, player, 0, 0);
        learning(TrCustomSkills.CULINARIAN.get());

        // The counters are recorded on Bewilder before the player has it; learning it with these
        // counts starts Siren.
        ManasSkillInstance bewilder = UniqueSkills.BEWILDER.get().createDefaultInstance();
        bewilder.setMastery(100);
        for (int i = 0; i < 100; i++) TrCustomUltimateEvolutionProgress.recordSirenMindControl(bewilder, player);
        for (int i = 0; i < 25; i++) TrCustomUltimateEvolutionProgress.recordSirenKillCommand(bewilder, player);
        SkillHelper.learnSkill(player, bewilder);
        learning(TrCustomSkills.SIREN.get());
    }

    @Test
    void ahuraMazdaIsLearnedAtOnceOnTheLastCreationWithCreatorsMemory() {
        TestWorld.magicule(player, 2_500_000.0D);
        ManasSkillInstance creator = learn(UniqueSkills.CREATOR.get(), 100);
        // The anti-skill and additional creation counts start at 19 and 29 in persistent data.
        player.getPersistentData().putInt(AhuraMazdaSkill.TAG_ANTI_CREATIONS, 19);
        player.getPersistentData().putInt(AhuraMazdaSkill.TAG_ADDITIONAL_CREATIONS, 29);
        ManasSkillInstance anti = UniqueSkills.ANTI_SKILL.get().createDefaultInstance();
        anti.setRemoveTime(600);
        UniqueSkills.CREATOR.get().onCreateAbility(creator, player, anti);
        assertTrue(storage.getSkill(TrCustomSkills.AHURA_MAZDA.get()).isEmpty(), "one creation short");

        UniqueSkills.CREATOR.get().onCreateAbility(creator, player, UniqueSkills.CHEF.get().createDefaultInstance());
        ManasSkillInstance ahura = storage.getSkill(TrCustomSkills.AHURA_MAZDA.get()).orElseThrow();
        // Mastery 0, not negative: Ahura Mazda is fully learned at once with no learning phase,
        // and it records the id of the last created skill.
        assertEquals(0, ahura.getMastery());
        assertEquals("tensura:chef", ahura.getOrCreateTag().getString("CreatedSkill"));
        assertTrue(storage.getSkill(UniqueSkills.CREATOR.get()).isEmpty());
    }

    @Test
    void haritiTakesCarnationsTagAndFamilyAndKeepsTheFamilyBound() {
        TestWorld.magicule(player, 2_000_000.0D);
        TensuraStorages.getExistenceFrom(player).setTrueHero(true);
        ManasSkillInstance carnation = learn(SkillRegistry.CARNATION.get(), 100);
        Mob member = TestWorld.mob(level, 5, 0, 0);
        CarnationSkill.bindFamilyMember(carnation, player, member);
        // Nine more members added by id only, ten with the bound mob.
        for (int i = 0; i < 9; i++) FamilyData.addMember(carnation, UUID.randomUUID());
        for (int i = 0; i < 50; i++) TrCustomUltimateEvolutionProgress.recordHaritiSharedVictory(carnation, player);
        // Tick 100 runs the check with 50 shared victories recorded.
        tickAt(100);

        ManasSkillInstance hariti = learning(TrCustomOverhaulSkills.HARITI.get());
        // Completing Hariti removes Carnation and copies its family list and victory count onto
        // the new instance.
        assertTrue(((TensuraSkill) hariti.getSkill()).addLearnPoint(hariti, player, 0, 10_000.0D));
        assertTrue(storage.getSkill(SkillRegistry.CARNATION.get()).isEmpty());
        assertEquals(10, FamilyData.members(hariti).size());
        assertEquals(50, count(hariti, HARITI_SHARED_VICTORIES));
        // Base max magicule becomes 500,000.
        assertEquals(500_000.0D, player.getAttributeBaseValue(TensuraAttributes.MAX_MAGICULE));
        // The bound mob keeps its Family skill after Carnation is gone.
        assertTrue(SkillAPI.getSkillsFrom(member).getSkill(SkillRegistry.FAMILY.get()).isPresent(), "family kept");
    }
}
