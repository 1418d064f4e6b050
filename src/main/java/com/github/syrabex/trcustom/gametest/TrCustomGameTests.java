/*
 * Game tests that check that the custom ultimates register correctly and gate their acquisition.
 * They build an offline server player whose messages and packets go nowhere. They store mastered
 * prerequisite skills in it and feed the evolution counters up to one short of, and then exactly
 * at, each threshold. They also check that learning an ultimate removes its prerequisite only on
 * completion and charges its magicule cost once. Hariti's checks depend on whether Tensura
 * Overhaul is loaded. Each test that makes a player discards it in a finally block, so a failed
 * assertion does not leave the player in the test level.
 */
package com.github.syrabex.trcustom.gametest;

import com.github.syrabex.trcustom.abilities.skillhelpers.TrCustomUltimateEvolutionProgress;
import com.github.syrabex.trcustom.registry.TrCustomSkills;
import com.mojang.authlib.GameProfile;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With prefixing off, the structure template is looked up by the bare name "empty" instead of a
 * name prefixed by this class.
 */
@GameTestHolder("trcustom")
@PrefixGameTestTemplate(false)
public final class TrCustomGameTests {

    private TrCustomGameTests() {
    }

    @GameTest(template = "empty", timeoutTicks = 20)
    public static void ultimatesRegisterWithUsableModes(final GameTestHelper helper) {
        final List<ManasSkill> ultimates = List.of(
                TrCustomSkills.HERACLES.get(),
                TrCustomSkills.CULINARIAN.get(),
                TrCustomSkills.SIREN.get(),
                TrCustomSkills.AHURA_MAZDA.get()
        );
        helper.assertTrue(ultimates.size() == 4, "The standalone ultimate registry inventory changed unexpectedly");

        for (final ManasSkill skill : ultimates) {
            // Each ultimate is checked to be a Tensura Skill first, so the cast on the next
            // assertion does not throw for a wrongly typed entry.
            helper.assertTrue(skill instanceof Skill, "Registered ultimate is not a Tensura Skill: " + skill);
            final ManasSkillInstance instance = skill.createDefaultInstance();
            helper.assertTrue(((Skill) skill).getModes(instance) > 0,
                    "Registered ultimate has no usable modes: " + skill.getRegistryName());
        }

        final ManasSkill hariti = SkillAPI.getSkillRegistry().get(
                ResourceLocation.fromNamespaceAndPath("trcustom", "hariti")
        );
        final boolean overhaulLoaded = ModList.get().isLoaded("troverhaul");
        // This checks both directions: Hariti must be in the registry when troverhaul is loaded,
        // and absent when it is not.
        helper.assertTrue(overhaulLoaded == (hariti != null),
                "Hariti registration did not match Tensura Overhaul availability");
        if (hariti != null) {
            helper.assertTrue(hariti instanceof Skill, "Hariti is not a Tensura Skill");
            final ManasSkillInstance instance = hariti.createDefaultInstance();
            // The mode count must be exactly ten; more or fewer both fail.
            helper.assertTrue(((Skill) hariti).getModes(instance) == 10,
                    "Hariti does not expose its ten completed modes");
        }
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 40)
    public static void standaloneUltimateEvolutionCountersGateAcquisition(final GameTestHelper helper) {
        // The player is never added to the level's player list; it serves only as a holder for
        // skills and attributes.
        final ServerPlayer player = makeUnconnectedServerPlayer(helper);
        try {
            final SkillStorage storage = SkillAPI.getSkillsFrom(player);
            helper.assertTrue(storage != null, "Test player has no skill storage");

            // The Thrower instance carries the Heracles counters, so every throw is recorded
            // against it.
            final ManasSkillInstance thrower = storeMastered(storage, UniqueSkills.THROWER.get().createDefaultInstance());
            for (int index = 0; index < 100; index++) {
                TrCustomUltimateEvolutionProgress.recordHeraclesProjectileThrow(thrower, player);
            }
            for (int index = 0; index < 24; index++) {
                TrCustomUltimateEvolutionProgress.recordHeraclesEntityThrow(thrower, player);
            }
            // 100 projectile throws with only 24 entity throws must fail even at full EP. This
            // shows the entity-throw count alone is blocking.
            helper.assertFalse(
                    TrCustomUltimateEvolutionProgress.hasHeraclesRequirements(player, storage, 1_250_000.0D),
                    "Heracles accepted incomplete living-entity throw progress"
            );
            // The 25th entity throw completes the counters. The next two checks then show the EP
            // bound is inclusive: 1,249,999 fails and 1,250,000 passes.
            TrCustomUltimateEvolutionProgress.recordHeraclesEntityThrow(thrower, player);
            helper.assertFalse(
                    TrCustomUltimateEvolutionProgress.hasHeraclesRequirements(player, storage, 1_249_999.0D),
                    "Heracles ignored its EP threshold"
            );
            helper.assertTrue(
                    TrCustomUltimateEvolutionProgress.hasHeraclesRequirements(player, storage, 1_250_000.0D),
                    "Heracles rejected completed progression requirements"
            );

            final ManasSkillInstance chef = storeMastered(storage, UniqueSkills.CHEF.get().createDefaultInstance());
            // 99 restorations is one short. The 100th, recorded below, must flip the check at the
            // same 1,750,000 EP.
            for (int index = 0; index < 99; index++) {
                TrCustomUltimateEvolutionProgress.recordCulinarianRestoration(chef, player);
            }
            helper.assertFalse(
                    TrCustomUltimateEvolutionProgress.hasCulinarianRequirements(player, storage, 1_750_000.0D),
                    "Culinarian accepted incomplete Chef restoration progress"
            );
            TrCustomUltimateEvolutionProgress.recordCulinarianRestoration(chef, player);
            helper.assertTrue(
                    TrCustomUltimateEvolutionProgress.hasCulinarianRequirements(player, storage, 1_750_000.0D),
                    "Culinarian rejected completed progression requirements"
            );

            final ManasSkillInstance bewilder = storeMastered(storage, UniqueSkills.BEWILDER.get().createDefaultInstance());
            for (int index = 0; index < 100; index++) {
                TrCustomUltimateEvolutionProgress.recordSirenMindControl(bewilder, player);
            }
            for (int index = 0; index < 24; index++) {
                TrCustomUltimateEvolutionProgress.recordSirenKillCommand(bewilder, player);
            }
            // Mind control is at 100 but kill commands are at 24, so this proves kill commands are
            // counted separately. The 25th then passes at 1,600,000 EP.
            helper.assertFalse(
                    TrCustomUltimateEvolutionProgress.hasSirenRequirements(player, storage, 1_600_000.0D),
                    "Siren accepted incomplete Kill-command progress"
            );
            TrCustomUltimateEvolutionProgress.recordSirenKillCommand(bewilder, player);
            helper.assertTrue(
                    TrCustomUltimateEvolutionProgress.hasSirenRequirements(player, storage, 1_600_000.0D),
                    "Siren rejected completed progression requirements"
            );

            // A fresh learning instance must start with negative mastery, meaning the ultimate is
            // still in Tensura's learning stage and not usable yet.
            helper.assertTrue(TrCustomSkills.HERACLES.get().createLearningInstance(player).getMastery() < 0.0,
                    "Heracles bypassed Tensura's learning stage");
            helper.assertTrue(TrCustomSkills.CULINARIAN.get().createLearningInstance(player).getMastery() < 0.0,
                    "Culinarian bypassed Tensura's learning stage");
            helper.assertTrue(TrCustomSkills.SIREN.get().createLearningInstance(player).getMastery() < 0.0,
                    "Siren bypassed Tensura's learning stage");
            helper.succeed();
        } finally {
            player.discard();
        }
    }

    @GameTest(template = "empty", timeoutTicks = 40)
    public static void learningStageChargesCostBeforeConsumingPrerequisites(final GameTestHelper helper) {
        final ServerPlayer player = makeUnconnectedServerPlayer(helper);
        try {
            final SkillStorage storage = SkillAPI.getSkillsFrom(player);
            helper.assertTrue(storage != null, "Learning-stage test player has no skill storage");
            final AttributeInstance maxMagicule = player.getAttribute(TensuraAttributes.MAX_MAGICULE);
            helper.assertTrue(maxMagicule != null, "Learning-stage test player has no maximum-magicule attribute");
            // Maximum and current magicule are both raised to 10,000,000, so each of the three
            // acquisitions below can pay its cost on the same player.
            maxMagicule.setBaseValue(10_000_000.0D);
            TensuraStorages.getExistenceFrom(player).setMagicule(10_000_000.0D);

            // All three evolutions share one player and one storage. They use different
            // prerequisites, so removing one does not disturb the next.
            assertLearningEvolution(helper, player, storage,
                    UniqueSkills.THROWER.get(), TrCustomSkills.HERACLES.get());
            assertLearningEvolution(helper, player, storage,
                    UniqueSkills.CHEF.get(), TrCustomSkills.CULINARIAN.get());
            assertLearningEvolution(helper, player, storage,
                    UniqueSkills.BEWILDER.get(), TrCustomSkills.SIREN.get());
            helper.succeed();
        } finally {
            player.discard();
        }
    }

    @GameTest(template = "empty", timeoutTicks = 40)
    public static void haritiEvolutionCountersGateAcquisitionWhenOverhaulIsPresent(final GameTestHelper helper) {
        // Without Tensura Overhaul, Hariti and Carnation do not exist, so the test passes with
        // nothing checked.
        if (!ModList.get().isLoaded("troverhaul")) {
            helper.succeed();
            return;
        }

        final ManasSkill hariti = SkillAPI.getSkillRegistry().get(
                ResourceLocation.fromNamespaceAndPath("trcustom", "hariti")
        );
        final ManasSkill carnationSkill = SkillAPI.getSkillRegistry().get(
                ResourceLocation.fromNamespaceAndPath("troverhaul", "carnation")
        );
        helper.assertTrue(hariti instanceof Skill, "Hariti was not registered as a Tensura skill");
        helper.assertTrue(carnationSkill != null, "Carnation was not registered with Tensura Overhaul present");

        final ServerPlayer player = makeUnconnectedServerPlayer(helper);
        try {
            final SkillStorage storage = SkillAPI.getSkillsFrom(player);
            helper.assertTrue(storage != null, "Hariti test player has no skill storage");
            final ManasSkillInstance carnation = storeMastered(storage, carnationSkill.createDefaultInstance());
            // True-hero status is set before any check, so the three assertions below differ only
            // in family size and EP.
            TensuraStorages.getExistenceFrom(player).setTrueHero(true);
            // Nine random UUIDs make a family one member short. Fifty shared victories are
            // recorded on the Carnation instance, so the family size alone blocks the first check.
            final ListTag family = new ListTag();
            for (int index = 0; index < 9; index++) {
                family.add(StringTag.valueOf(UUID.randomUUID().toString()));
            }
            carnation.getOrCreateTag().put("Family", family);

            for (int index = 0; index < 50; index++) {
                TrCustomUltimateEvolutionProgress.recordHaritiSharedVictory(carnation, player);
            }
            helper.assertFalse(((Skill) hariti).checkAcquiringRequirement(player, 1_500_000.0D),
                    "Hariti accepted an undersized Carnation family");
            // Adding a tenth UUID and storing the list again under "Family" completes the family.
            // The next two checks then show the EP bound is inclusive at 1,500,000.
            family.add(StringTag.valueOf(UUID.randomUUID().toString()));
            carnation.getOrCreateTag().put("Family", family);
            helper.assertFalse(((Skill) hariti).checkAcquiringRequirement(player, 1_499_999.0D),
                    "Hariti ignored its EP threshold");
            helper.assertTrue(((Skill) hariti).checkAcquiringRequirement(player, 1_500_000.0D),
                    "Hariti rejected completed progression requirements");
            helper.assertTrue(((Skill) hariti).createLearningInstance(player).getMastery() < 0.0,
                    "Hariti bypassed Tensura's learning stage");
            helper.succeed();
        } finally {
            player.discard();
        }
    }

    /**
     * Raises the instance to its maximum mastery before it is written to storage, so it counts as
     * a mastered prerequisite. It returns the same instance, so callers can record progress on it.
     */
    private static ManasSkillInstance storeMastered(final SkillStorage storage, final ManasSkillInstance instance) {
        instance.setMastery(instance.getMaxMastery());
        storage.updateSkill(instance, false);
        return instance;
    }

    /**
     * Runs one full evolution. It learns the ultimate's learning instance while the mastered
     * prerequisite is still stored, then completes learning with 10,000 points. It expects the
     * prerequisite to be gone only afterwards. It also expects the base maximum magicule to have
     * dropped by exactly the default acquiring cost. For example, with a cost C, the value must go
     * from 10,000,000 to 10,000,000 minus C, within 0.001. A double charge or no charge both fail.
     */
    private static void assertLearningEvolution(
            final GameTestHelper helper,
            final ServerPlayer player,
            final SkillStorage storage,
            final ManasSkill prerequisite,
            final Skill ultimate
    ) {
        final ManasSkillInstance prerequisiteInstance = storeMastered(storage, prerequisite.createDefaultInstance());
        final ManasSkillInstance learning = ultimate.createLearningInstance(player);
        helper.assertTrue(SkillHelper.learnSkill(player, learning),
                "Could not add the learning instance for " + ultimate.getRegistryName());
        // The prerequisite must survive while learning is still in progress. Losing it here would
        // mean it was consumed before the cost was paid.
        helper.assertTrue(storage.getSkill(prerequisite).isPresent(),
                "The prerequisite was consumed before learning completed for " + ultimate.getRegistryName());

        final AttributeInstance maxMagicule = player.getAttribute(TensuraAttributes.MAX_MAGICULE);
        helper.assertTrue(maxMagicule != null, "Test player lost the maximum-magicule attribute");
        // The value is read after the learning instance is added and before learning completes. So
        // the comparison below isolates the charge made when learning finishes.
        final double before = maxMagicule.getBaseValue();

        helper.assertTrue(ultimate.addLearnPoint(learning, player, 0, 10_000.0D),
                "Could not complete the learning stage for " + ultimate.getRegistryName());
        helper.assertTrue(learning.getMastery() >= 0.0,
                "Learning did not unlock " + ultimate.getRegistryName());
        helper.assertTrue(storage.getSkill(prerequisite).isEmpty(),
                "The prerequisite survived completed evolution for " + ultimate.getRegistryName());
        helper.assertTrue(
                Math.abs(maxMagicule.getBaseValue() - (before - ultimate.getDefaultAcquiringMagiculeCost())) < 0.001D,
                "The acquisition cost was not charged exactly once for " + ultimate.getRegistryName()
        );
        // The locally held instance must still show full mastery, so the removal above comes from
        // completing the evolution and not from a fixture that was never mastered.
        helper.assertTrue(prerequisiteInstance.getMastery() >= prerequisiteInstance.getMaxMastery(),
                "The fixture prerequisite was not mastered for " + ultimate.getRegistryName());
    }

    /**
     * Builds a server player with a random UUID that can run server-side skill code without a
     * client. Its chat and overlay message methods do nothing, and its connection discards every
     * packet.
     */
    private static ServerPlayer makeUnconnectedServerPlayer(final GameTestHelper helper) {
        final GameProfile profile = new GameProfile(UUID.randomUUID(), "trcustom-progression-test");
        final ServerPlayer player = new ServerPlayer(
                helper.getLevel().getServer(),
                helper.getLevel(),
                profile,
                ClientInformation.createDefault()
        ) {
            @Override
            public void displayClientMessage(final Component component, final boolean overlay) {
            }

            @Override
            public void sendSystemMessage(final Component component) {
            }

            public void sendSystemMessage(final Component component, final boolean bypassHiddenChat) {
            }
        };
        // Server code that syncs or messages the player goes through this connection. It wraps a
        // serverbound Connection with no network behind it, and its send overrides drop packets.
        player.connection = new ServerGamePacketListenerImpl(
                helper.getLevel().getServer(),
                new Connection(PacketFlow.SERVERBOUND),
                player,
                CommonListenerCookie.createInitial(profile, false)
        ) {
            public void send(final Packet<?> packet) {
            }

            public void send(final Packet<?> packet, final PacketSendListener listener) {
                // Reports success for a dropped packet, so code waiting on a send listener carries
                // on as if the packet was delivered.
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        };
        return player;
    }
}
