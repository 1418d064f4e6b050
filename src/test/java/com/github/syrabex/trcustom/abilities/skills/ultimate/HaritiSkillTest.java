/*
 * Exercises HaritiSkill in a test world. Each test drives the skill through onPressed, onHeld,
 * onScroll or onLearnSkill with a mode number. It then checks magicule, health, effects, stored
 * NBT values, chat lines and captured packets. The fixture is rebuilt for every test: an owner
 * whose skills hold one Hariti instance, 100,000 magicule, a list of rendered chat lines and a
 * list of outgoing packets. Family is set up either through FamilyData or through CarnationSkill
 * binding. Some tests first raise mastery, or put Hariti in a slot and toggle it, because that
 * behaviour is refused or idle otherwise.
 */
package com.github.syrabex.trcustom.abilities.skills.ultimate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.syrabex.trcustom.TestWorld;
import com.github.syrabex.trcustom.registry.TrCustomOverhaulSkills;
import com.github.syrabex.troverhaul.abilities.skillhelpers.family.FamilyData;
import com.github.syrabex.troverhaul.abilities.skills.extra.FamilySkill;
import com.github.syrabex.troverhaul.abilities.skills.unique.CarnationSkill;
import com.github.syrabex.troverhaul.compat.tensura.capability.ep.TensuraEPCapability;
import com.github.syrabex.troverhaul.network.OpenFamilyManagementScreenPacket;
import com.github.syrabex.troverhaul.network.OpenFamilyTeleportScreenPacket;
import com.github.syrabex.troverhaul.registry.SkillRegistry;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.data.disolving.ItemDissolving;
import io.github.manasmods.tensura.entity.magic.beam.PredatorMistProjectile;
import io.github.manasmods.tensura.menu.SpatialStorageMenu;
import io.github.manasmods.tensura.menu.container.SpatialStorageContainer;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.data.TensuraCustomData;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/**
 * JUnit creates a new instance of this class for each test, so the fields and the constructor's
 * setup never carry over between tests.
 */
class HaritiSkillTest {
    private final ServerLevel level = TestWorld.level();
    /**
     * Lines said to the owner, as plain rendered text; assertSaid searches this list.
     */
    private final List<String> said = new ArrayList<>();
    /**
     * Every packet sent to any player made through player(). Packet tests read index 0, so they
     * expect their screen packet to be the first one sent.
     */
    private final List<Packet<?>> sent = new ArrayList<>();
    private final ServerPlayer owner = player("owner");
    private final HaritiSkill hariti = TrCustomOverhaulSkills.HARITI.get();
    private final ManasSkillInstance instance = hariti.createDefaultInstance();

    /**
     * Adds the instance to the owner's skills and sets a 100,000 magicule baseline for cost
     * assertions. For example, 97,000 after the mist means the mist cost 3,000.
     */
    HaritiSkillTest() {
        SkillAPI.getSkillsFrom(owner).updateSkill(instance, false);
        energy(owner).setMagicule(100_000.0D);
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = TestWorld.player(level, name, said);
        // Building the listener attaches it to the player. Its send override stores each packet in
        // sent instead of writing to the connection, so tests can read what the server would
        // transmit.
        new ServerGamePacketListenerImpl(level.getServer(), new Connection(PacketFlow.SERVERBOUND), player, CommonListenerCookie.createInitial(player.getGameProfile(), false)) {
            @Override
            public void send(Packet<?> packet, PacketSendListener listener) {
                sent.add(packet);
            }
        };
        return player;
    }

    /**
     * Mobs go at x 0, y 0 and the given z; tests choose z to put a mob near the owner or far away.
     */
    private Mob mob(double z) {
        return TestWorld.mob(level, 0.0D, 0.0D, z);
    }

    private static IExistence energy(LivingEntity entity) {
        return TensuraStorages.getExistenceFrom(entity);
    }

    private static Holder<MobEffect> effect(ResourceKey<MobEffect> key) {
        return TensuraMobEffects.getReference(key);
    }

    /**
     * Presses Hariti in the given mode; the third argument is 0 in every call.
     */
    private void press(int mode) {
        hariti.onPressed(instance, owner, 0, mode);
    }

    /**
     * Renders the key with its arguments the same way the skill would. Argument types must match:
     * 10.0D renders as "10.0" and 10 as "10".
     */
    private void assertSaid(String key, Object... args) {
        String text = Component.translatable(key, args).getString();
        assertTrue(said.contains(text), () -> "expected [" + text + "] in " + said);
    }

    /**
     * Grant and devouring inheritance refuse without mastery, as the mastery_required check shows,
     * so those tests call this first.
     */
    private void master() {
        instance.setMastery(instance.getMaxMastery());
    }

    /**
     * Two scrolls of -50 leave a stored range of 5, the floor. A range message carrying 10 is also
     * said along the way.
     */
    @Test
    void royalPredationHoldsTheMistAtTheStoredRangeSneakPressCyclesBlockModeScrollClamps() {
        hariti.onScroll(instance, owner, -50.0D, 0);
        hariti.onScroll(instance, owner, -50.0D, 0);
        assertEquals(5.0D, instance.getOrCreateTag().getDouble("range"));
        assertSaid("tensura.skill.range", 10.0D);
        // While sneaking, each press steps the block mode, and two presses reach 2. A sneaking
        // hold is declined.
        owner.setShiftKeyDown(true);
        press(0);
        press(0);
        assertEquals(2, instance.getOrCreateTag().getInt("blockMode"));
        assertSaid("tensura.skill.predator.block_mode.blocks", hariti.getName());
        assertFalse(hariti.onHeld(instance, owner, 1, 0));
        owner.setShiftKeyDown(false);
        // Without sneaking, the hold spawns a mist that uses the stored range 5 and block mode 2,
        // and it costs 3,000 magicule.
        assertTrue(hariti.onHeld(instance, owner, 1, 0));
        // get(0) throws if no mist was spawned within 3 blocks of the owner.
        PredatorMistProjectile mist = level.getEntitiesOfClass(PredatorMistProjectile.class, owner.getBoundingBox().inflate(3.0D), e -> true).get(0);
        assertEquals(5.0F, mist.getRange());
        assertEquals(2, mist.getBlockMode());
        assertEquals(97_000.0D, energy(owner).getMagicule());
    }

    /**
     * The stomach has 270 slots.
     */
    @Test
    void royalStomachStacksTwentyfoldAndKeepsItsContentsWhenReopened() {
        press(1);
        SpatialStorageContainer storage = ((SpatialStorageMenu) owner.containerMenu).getContainer();
        assertEquals(270, storage.getContainerSize());
        // 1300 stone splits into 1280 in slot 0, which is 20 times the normal 64 limit, and the
        // remaining 20 in slot 1. The swords stay one per slot in slots 2 and 3.
        storage.addItem(new ItemStack(Items.STONE, 1300));
        storage.addItem(new ItemStack(Items.DIAMOND_SWORD, 2));
        owner.closeContainer();
        // A second press reopens the stomach with the same contents, so its contents persist
        // between openings.
        press(1);
        storage = ((SpatialStorageMenu) owner.containerMenu).getContainer();
        assertEquals(1280, storage.getItem(0).getCount());
        assertEquals(20, storage.getItem(1).getCount());
        assertEquals(1, storage.getItem(2).getCount());
        assertTrue(storage.getItem(3).is(Items.DIAMOND_SWORD));
    }

    @Test
    void absoluteIsolationDissolvesAHeldItemElseCleansesAndWithNothingToCleanseSpendsNothing() {
        // Registers a dissolving entry for diamond worth 500 in the live registry, so the held
        // diamond has a result.
        Registry<ItemDissolving> dissolving = level.registryAccess().registryOrThrow(TensuraCustomData.ITEM_DISSOLVING);
        Registry.register(dissolving, ResourceLocation.fromNamespaceAndPath("trcustom_test", "hariti_diamond"),
                new ItemDissolving(ResourceLocation.withDefaultNamespace("diamond"), 500.0D, 0.0D));
        // Starts at 4,000 magicule with a 10,000 maximum. Dissolving one of two diamonds leaves
        // 500, a net drop of 3,500.
        energy(owner).setMagicule(4_000.0D);
        owner.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(10_000.0D);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND, 2));
        press(2);
        assertEquals(1, owner.getMainHandItem().getCount());
        assertEquals(500.0D, energy(owner).getMagicule());
        // With an empty hand and nothing to cleanse, the skill reports no target and magicule
        // stays at 500.
        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        press(2);
        assertSaid("trcustom.skill.hariti.no_isolation_target");
        assertEquals(500.0D, energy(owner).getMagicule());
        // Refilled to 4,000. The cleanse removes MAGICULE_POISON from the nearby mob, keeps
        // ALLY_BOOST, and drains all 4,000.
        energy(owner).setMagicule(4_000.0D);
        Mob target = mob(3.0D);
        target.addEffect(new MobEffectInstance(effect(TensuraMobEffects.MAGICULE_POISON), 200, 0));
        target.addEffect(new MobEffectInstance(effect(TensuraMobEffects.ALLY_BOOST), 200, 0));
        press(2);
        assertFalse(target.hasEffect(effect(TensuraMobEffects.MAGICULE_POISON)));
        assertTrue(target.hasEffect(effect(TensuraMobEffects.ALLY_BOOST)));
        assertEquals(0.0D, energy(owner).getMagicule());
    }

    @Test
    void royalFamilyShareHealsAndBoostsNearbyFamily() {
        // The kin is at z 10 and the stranger at z 12, both at 5 health. Only the member is
        // affected.
        Mob kin = mob(10.0D);
        FamilyData.addMember(instance, kin.getUUID());
        Mob stranger = mob(12.0D);
        kin.setHealth(5.0F);
        stranger.setHealth(5.0F);
        press(3);
        // The kin goes from 5 to 13 health, a heal of 8. The shared message carries a count of 2,
        // and the press costs 5,000.
        assertEquals(13.0F, kin.getHealth());
        assertEquals(5.0F, stranger.getHealth());
        assertTrue(kin.hasEffect(effect(TensuraMobEffects.ALLY_BOOST)));
        assertTrue(owner.hasEffect(effect(TensuraMobEffects.HAKI_COAT)));
        assertSaid("trcustom.skill.hariti.shared", 2);
        assertEquals(95_000.0D, energy(owner).getMagicule());
    }

    @Test
    void bindBloodlineBindsOnlyAPermanentSubordinate() {
        // A subordinate with both a permanent and a temporary owner is refused at no cost.
        Mob subordinate = mob(3.0D);
        energy(subordinate).setPermanentOwner(owner.getUUID());
        energy(subordinate).setTemporaryOwner(UUID.randomUUID());
        press(4);
        assertSaid("trcustom.skill.hariti.no_permanent_subordinate");
        assertEquals(100_000.0D, energy(owner).getMagicule());
        // Once the temporary owner is cleared, binding makes it a member, gives it the Family
        // skill pointing at the owner, and costs 2,500.
        energy(subordinate).setTemporaryOwner(null);
        press(4);
        assertTrue(FamilyData.isMember(instance, subordinate.getUUID()));
        ManasSkillInstance family = SkillAPI.getSkillsFrom(subordinate).getSkill(SkillRegistry.FAMILY.get()).orElseThrow();
        assertEquals(owner.getUUID(), FamilySkill.getOwner(family));
        assertEquals(97_500.0D, energy(owner).getMagicule());
    }

    @Test
    void royalRecallBringsMobFamilyHomeAndSneakingSendsTheTeleportScreen() {
        // With no members the recall reports no mob family.
        press(5);
        assertSaid("trcustom.skill.hariti.no_mob_family");
        Mob kin = mob(60.0D);
        FamilyData.addMember(instance, kin.getUUID());
        // The kin at z 60 is moved onto the owner (squared distance 0). The count is 1 and the
        // cost is 1,800.
        press(5);
        assertEquals(0.0D, kin.distanceToSqr(owner));
        assertSaid("trcustom.skill.hariti.teleported_mobs", 1);
        assertEquals(98_200.0D, energy(owner).getMagicule());
        ServerPlayer sister = player("sister");
        FamilyData.addMember(instance, sister.getUUID());
        // A sneaking press sends the teleport screen instead. It lists only player members, here
        // just the sister with her name; the mob kin is not listed.
        owner.setShiftKeyDown(true);
        press(5);
        OpenFamilyTeleportScreenPacket packet = (OpenFamilyTeleportScreenPacket) sent.get(0);
        assertEquals(List.of(new OpenFamilyTeleportScreenPacket.FamilyPlayer(sister.getUUID(), "sister")), packet.players());
    }

    @Test
    void grantSkillGivesTheScrolledSkillSplittingItsCostTwoThirdsAndOneThird() {
        // A skill with an acquiring cost of 30,000. The owner pays two thirds (20,000, from
        // 100,000 to 80,000) and the receiver pays one third (10,000).
        Skill costly = new Skill(Skill.SkillType.EXTRA) {
            @Override
            public double getDefaultAcquiringMagiculeCost() {
                return 30_000.0D;
            }
        };
        // Before mastery the grant is refused.
        press(6);
        assertSaid("trcustom.skill.hariti.mastery_required");
        master();
        ManasSkillInstance chef = UniqueSkills.CHEF.get().createDefaultInstance();
        SkillAPI.getSkillsFrom(owner).updateSkill(chef, false);
        SkillAPI.getSkillsFrom(owner).updateSkill(costly.createDefaultInstance(), false);
        ServerPlayer sister = player("sister");
        FamilyData.addMember(instance, sister.getUUID());
        energy(sister).setMagicule(9_999.0D);
        // Each scroll of -1 in mode 6 steps the selection. The first lands on Chef and the second
        // on the costly skill.
        hariti.onScroll(instance, owner, -1.0D, 6);
        assertSaid("trcustom.skill.hariti.selected_grant", chef.getChatDisplayName(true));
        hariti.onScroll(instance, owner, -1.0D, 6);
        // At 9,999 the sister is one short of her 10,000 share. The grant is refused with her
        // name, she gets no skill, and the owner pays nothing.
        press(6);
        assertSaid("trcustom.skill.hariti.grant_target_cost", sister.getDisplayName());
        assertTrue(SkillAPI.getSkillsFrom(sister).getSkill(costly).isEmpty());
        assertEquals(100_000.0D, energy(owner).getMagicule());
        energy(sister).setMagicule(10_000.0D);
        // At exactly 10,000 the grant succeeds. She receives only the selected skill, not Chef,
        // and both balances drop.
        press(6);
        assertTrue(SkillAPI.getSkillsFrom(sister).getSkill(costly).isPresent());
        assertFalse(SkillAPI.getSkillsFrom(sister).getSkill(UniqueSkills.CHEF.get()).isPresent());
        assertEquals(80_000.0D, energy(owner).getMagicule(), 1.0E-6D);
        assertEquals(0.0D, energy(sister).getMagicule(), 1.0E-6D);
    }

    @Test
    void familyManagementOpensCarnationsManagementScreen() {
        Mob kin = mob(5.0D);
        FamilyData.addMember(instance, kin.getUUID());
        // The management packet lists the kin with its rendered name and a true flag.
        press(7);
        OpenFamilyManagementScreenPacket packet = (OpenFamilyManagementScreenPacket) sent.get(0);
        assertEquals(List.of(new OpenFamilyManagementScreenPacket.FamilyMember(kin.getUUID(), kin.getName().getString(), true)), packet.members());
    }

    @Test
    void devouringInheritanceSpendsStoredEssenceOnNearbyFamily() {
        // With no stored essence the skill reports it and spends no magicule.
        master();
        press(8);
        assertSaid("trcustom.skill.hariti.no_essence");
        assertEquals(100_000.0D, energy(owner).getMagicule());
        Mob kin = mob(10.0D);
        // The kin has a 100,000 maximum and 0 magicule, and 140,000 essence is stored. The press
        // spends 100,000 of the stored essence, leaves 40,000, and raises the kin to 12,500.
        kin.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(100_000.0D);
        energy(kin).setMagicule(0.0D);
        FamilyData.addMember(instance, kin.getUUID());
        instance.getOrCreateTag().putDouble("TensuraCustom.Hariti.StoredEssence", 140_000.0D);
        press(8);
        assertEquals(12_500.0D, energy(kin).getMagicule());
        assertEquals(40_000.0D, instance.getOrCreateTag().getDouble("TensuraCustom.Hariti.StoredEssence"));
        assertSaid("trcustom.skill.hariti.devouring_inheritance", 2);
    }

    @Test
    void kingsMawHurtsAStrangerAndStoresEssenceButRefusesFamily() {
        // A family member in reach is refused: its health stays at 20, the message names it, and
        // nothing is spent.
        Mob kin = mob(3.0D);
        FamilyData.addMember(instance, kin.getUUID());
        press(9);
        assertEquals(20.0F, kin.getHealth());
        assertSaid("trcustom.skill.hariti.maw_protected_family", kin.getDisplayName());
        assertEquals(100_000.0D, energy(owner).getMagicule());
        // The kin is discarded so that the next press finds only the stranger.
        kin.discard();
        Mob stranger = mob(3.0D);
        // The stranger drops from 20 to 8 health, loses all spiritual health, and adds 1,210
        // essence. The press costs 9,000.
        press(9);
        assertEquals(8.0F, stranger.getHealth());
        assertEquals(0.0D, energy(stranger).getSpiritualHealth());
        assertEquals(1_210.0D, instance.getOrCreateTag().getDouble("TensuraCustom.Hariti.StoredEssence"));
        assertEquals(91_000.0D, energy(owner).getMagicule());
    }

    /**
     * Slots Hariti and toggles it. The tick test shows ALLY_BOOST and regeneration only appear
     * after this.
     */
    private void hold() {
        TensuraStorages.getAbilityFrom(owner).setAbilitySlot(0, hariti, 0);
        instance.setToggled(true);
    }

    private Mob kin(double z) {
        Mob kin = mob(z);
        // Binds through Carnation's helper using the Hariti instance, which the last test shows
        // Carnation accepts when Hariti is held.
        CarnationSkill.bindFamilyMember(instance, owner, kin);
        return kin;
    }

    /**
     * DEVOURED damage credited to the given attacker.
     */
    private static DamageSource hit(LivingEntity attacker) {
        return TensuraDamageTypes.getEntityDamageSource(attacker.level(), TensuraDamageTypes.DEVOURED, attacker);
    }

    @Test
    void thePlayerTickMigratesPermanentSubordinatesAndAHeldToggledHaritiBondsTheFamily() {
        // A permanent subordinate becomes a member on the tick even without hold(), but it gets no
        // boost yet.
        Mob subordinate = mob(10.0D);
        energy(subordinate).setPermanentOwner(owner.getUUID());
        // Counts of 19 and 39 put the single tick call one step short of 20 and 40.
        owner.tickCount = 19;
        owner.tick();
        assertTrue(FamilyData.isMember(instance, subordinate.getUUID()));
        assertFalse(subordinate.hasEffect(effect(TensuraMobEffects.ALLY_BOOST)));
        // After hold(), the next such tick boosts the member and gives the owner
        // MAGICULE_REGENERATION.
        hold();
        owner.tickCount = 39;
        owner.tick();
        assertTrue(subordinate.hasEffect(effect(TensuraMobEffects.ALLY_BOOST)));
        assertTrue(owner.hasEffect(effect(TensuraMobEffects.MAGICULE_REGENERATION)));
    }

    @Test
    void familyHitsMarkAndBite15PercentHarderWhileFamilyTakes15PercentLess() {
        hold();
        Mob kin = kin(5.0D);
        Mob stranger = mob(6.0D);
        // A 10-damage hit from the kin deals 11.5 (×1.15), so the stranger goes from 20 to 8.5.
        // The stranger is also marked with the owner's UUID.
        stranger.hurt(hit(kin), 10.0F);
        assertEquals(8.5F, stranger.getHealth(), 1.0E-4F);
        assertEquals(owner.getUUID(), stranger.getPersistentData().getUUID("TensuraCustom.Hariti.HungerOwner"));
        // A 10-damage hit on the kin deals 8.5 (×0.85), leaving 11.5.
        kin.hurt(hit(stranger), 10.0F);
        assertEquals(11.5F, kin.getHealth(), 1.0E-4F);
    }

    @Test
    void kinPreservationSavesFamilyFromALethalHitOncePerCooldown() {
        hold();
        Mob kin = kin(5.0D);
        Mob stranger = mob(6.0D);
        // A 100-damage hit leaves the kin at 1 health with HAKI_COAT and costs 12,000.
        kin.hurt(hit(stranger), 100.0F);
        assertEquals(1.0F, kin.getHealth());
        assertTrue(kin.hasEffect(effect(TensuraMobEffects.HAKI_COAT)));
        assertSaid("trcustom.skill.hariti.kin_preserved", kin.getDisplayName());
        assertEquals(88_000.0D, energy(owner).getMagicule());
        // A second lethal hit during the cooldown kills the kin.
        kin.hurt(hit(stranger), 100.0F);
        assertFalse(kin.isAlive());
    }

    @Test
    void killsStoreEssenceAndRaiseFamilyPlayersEp() {
        hold();
        ServerPlayer sister = player("sister");
        FamilyData.addMember(instance, sister.getUUID());
        Mob stranger = mob(3.0D);
        // Killing a stranger with a 99,000 maximum stores 3,000 essence and gives the sister 5,000
        // EP.
        stranger.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(99_000.0D);
        stranger.hurt(hit(owner), 100.0F);
        assertEquals(3_000.0D, instance.getOrCreateTag().getDouble("TensuraCustom.Hariti.StoredEssence"));
        assertEquals(5_000.0D, TensuraEPCapability.getEP(sister));
    }

    @Test
    void aHeldHaritiAnswersForCarnationsFamilyAndConsumingCarnationKeepsIt() {
        // The stored instance is found before hold(); the owned lookup is checked only after it.
        assertEquals(instance, CarnationSkill.getStoredFamilyInstance(owner).orElseThrow());
        hold();
        assertEquals(instance, CarnationSkill.getOwnedFamilyInstance(owner).orElseThrow());
        assertTrue(CarnationSkill.hasUsableFamilyOwner(owner));
        ManasSkillInstance carnation = SkillRegistry.CARNATION.get().createDefaultInstance();
        SkillAPI.getSkillsFrom(owner).updateSkill(carnation, false);
        Mob kin = mob(5.0D);
        CarnationSkill.bindFamilyMember(carnation, owner, kin);
        // Learning Hariti with Carnation present removes Carnation and moves its member, together
        // with its Family skill, to Hariti.
        hariti.onLearnSkill(instance, owner);
        assertTrue(SkillAPI.getSkillsFrom(owner).getSkill(SkillRegistry.CARNATION.get()).isEmpty());
        assertTrue(FamilyData.isMember(instance, kin.getUUID()));
        assertTrue(SkillAPI.getSkillsFrom(kin).getSkill(SkillRegistry.FAMILY.get()).isPresent());
    }
}
