/*
 * Exercises Ahura Mazda's modes through onPressed and the SkillCreationMenu that some presses
 * open. Mode 0 creates temporary copies, or with shift a permanent extra creation. Mode 2 records
 * skills of the player ahead into memory, mode 3 analyses and creates materials, and mode 4 grants
 * a timed skill to that player. The tests also check that a config blacklist applied while a menu
 * is open still blocks the click. Passive attribute changes are checked as the skill is toggled,
 * unslotted, reslotted and forgotten. Messages are captured as rendered English text.
 */
package com.github.syrabex.trcustom.abilities.skills.ultimate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.syrabex.trcustom.TestWorld;
import com.github.syrabex.trcustom.registry.TrCustomSkills;
import com.github.syrabex.troverhaul.registry.SkillRegistry;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.menu.SkillCreationMenu;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class AhuraMazdaSkillTest {
    private final ServerLevel level = TestWorld.level();
    private final List<String> messages = new ArrayList<>();
    private final ServerPlayer player = TestWorld.player(level, messages);
    private final AhuraMazdaSkill ahura = TrCustomSkills.AHURA_MAZDA.get();
    private final SkillStorage storage = SkillAPI.getSkillsFrom(player);
    private final ManasSkillInstance instance;

    /**
     * The instance is read back from storage after learnSkill, so the tests inspect the stored
     * instance. The skill is put in ability slot 0, which the passive test later clears and
     * restores.
     */
    AhuraMazdaSkillTest() {
        SkillHelper.learnSkill(player, ahura);
        instance = storage.getSkill(ahura).orElseThrow();
        TensuraStorages.getAbilityFrom(player).setAbilitySlot(0, ahura, 0);
    }

    /** Another player three blocks in front of the tester, holding the skills. */
    private ServerPlayer target(ManasSkill... skills) {
        ServerPlayer target = TestWorld.player(level);
        // The tester stays at the origin, so this player at z=3 is the one that memory (mode 2)
        // and friend creation (mode 4) act on.
        target.setPos(0, 0, 3);
        for (ManasSkill skill : skills) SkillHelper.learnSkill(target, skill);
        return target;
    }

    private SkillCreationMenu press(int mode) {
        // Closing first means a menu from an earlier press is never returned. The friend-cooldown
        // check relies on a refused press yielding null.
        player.closeContainer();
        ahura.onPressed(instance, player, 0, mode);
        return (SkillCreationMenu) player.containerMenu;
    }

    private boolean pick(int mode, ManasSkill skill) {
        SkillCreationMenu menu = press(mode);
        // indexOf gives -1 for a skill not offered, and a click on -1 is expected to return false.
        return menu.clickMenuButton(player, menu.getSkills().indexOf(skill));
    }

    /** Opens the mode's menu, blacklists the skill in the config file while it is open, then picks it. */
    private boolean pickOnceBlacklisted(int mode, ManasSkill skill) throws IOException {
        SkillCreationMenu menu = press(mode);
        // The index is taken before the config edit, so the click lands on the skill even if the
        // list would change.
        int index = menu.getSkills().indexOf(skill);
        // The skill's id is inserted after "tensura:predator", so the default config must contain
        // that exact quoted entry.
        TestWorld.editConfig("\"tensura:predator\"", "\"tensura:predator\", \"" + skill.getRegistryName() + "\"");
        return menu.clickMenuButton(player, index);
    }

    private void tick(int ticks) {
        // At 20 ticks a second, tick(120 * 20) runs out a 120-second cooldown.
        for (int i = 0; i < ticks; i++) level.tick();
    }

    private boolean told(String key, Object... args) {
        // Compares rendered strings, so the arguments must render exactly as the skill's own
        // message does.
        return messages.contains(Component.translatable(key, args).getString());
    }

    private List<String> memories() {
        // Memory is kept on the instance tag as a list of skill id strings.
        ListTag list = instance.getOrCreateTag().getList("TensuraCustom.AhuraMazda.MemorySkills", Tag.TAG_STRING);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) ids.add(list.getString(i));
        return ids;
    }

    @Test
    void skillCreationKeepsTheThreeNewestTemporarySkills() {
        target(UniqueSkills.CREATOR.get());
        // Mode 2 scans the target and records its Creator into memory before the menu is opened.
        ahura.onPressed(instance, player, 0, 2);
        List<ManasSkill> order = List.of(UniqueSkills.BEWILDER.get(), UniqueSkills.CHEF.get(), UniqueSkills.CREATOR.get(), UniqueSkills.THROWER.get());
        assertEquals(order, press(0).getSkills());
        for (ManasSkill skill : order) {
            assertTrue(pick(0, skill));
            // -2 is the remove time of these temporary creations; the permanent extra creation
            // checked later has -1.
            assertEquals(-2, storage.getSkill(skill).orElseThrow().getRemoveTime());
            assertEquals(120, instance.getCoolDown(0));
            assertFalse(pick(0, skill), "on cooldown");
            tick(120 * 20);
        }
        // After four creations only the three newest remain, so Bewilder is removed and no longer
        // slotted. Chef, the oldest survivor, stays in its slot.
        assertTrue(storage.getSkill(UniqueSkills.BEWILDER.get()).isEmpty());
        assertFalse(UniqueSkills.BEWILDER.get().isInSlot(player));
        assertTrue(UniqueSkills.CHEF.get().isInSlot(player));
        for (ManasSkill skill : order.subList(1, 4)) assertTrue(storage.getSkill(skill).isPresent());
        // Index 4 is one past the four offered skills.
        assertFalse(press(0).clickMenuButton(player, 4));
        assertFalse(press(0).clickMenuButton(player, -1));
    }

    @Test
    void extraCreationMakesARememberedSkillPermanent() {
        press(1);
        // Mode 1 with no extra creations available sends no_creations and opens nothing.
        assertTrue(told("trcustom.skill.ahura_mazda.no_creations"));
        assertNull(player.containerMenu);
        target(CommonSkills.FARSIGHT.get());
        ahura.onPressed(instance, player, 0, 2);
        // With shift held, the mode 0 press opens the menu in its mode 1, which offers only the
        // remembered Farsight.
        player.setShiftKeyDown(true);
        SkillCreationMenu menu = press(0);
        assertEquals(1, menu.getMode());
        assertEquals(List.of(CommonSkills.FARSIGHT.get()), menu.getSkills());
        assertTrue(menu.clickMenuButton(player, 0));
        assertEquals(-1, storage.getSkill(CommonSkills.FARSIGHT.get()).orElseThrow().getRemoveTime());
    }

    @Test
    void memoriesCreationRecordsEachAllowedSkillOnce() {
        // Of the target's skills, only Farsight and Bewilder are recorded. Carnation, Charm,
        // Heracles and the temporary Iron Body are all left out.
        ServerPlayer target = target(CommonSkills.FARSIGHT.get(), UniqueSkills.BEWILDER.get(), SkillRegistry.CARNATION.get(),
                IntrinsicSkills.CHARM.get(), TrCustomSkills.HERACLES.get());
        ManasSkillInstance temporary = CommonSkills.IRON_BODY.get().createDefaultInstance();
        temporary.setRemoveTime(600);
        SkillHelper.learnSkill(target, temporary);
        ahura.onPressed(instance, player, 0, 2);
        assertEquals(List.of("tensura:farsight", "tensura:bewilder"), memories());
        assertTrue(told("trcustom.skill.ahura_mazda.memory_added", 2));
        // A second scan adds no duplicates and reports memory_none.
        ahura.onPressed(instance, player, 0, 2);
        assertEquals(2, memories().size());
        assertTrue(told("trcustom.skill.ahura_mazda.memory_none"));
    }

    @Test
    void lordOfCreationAnalysesScrollsAndCreatesForItsCost() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
        ahura.onPressed(instance, player, 0, 3);
        // An unconfigured item is refused with its hover name in the message.
        assertTrue(told("trcustom.skill.ahura_mazda.material_unconfigured", new ItemStack(Items.DIAMOND_SWORD).getHoverName()));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COBBLESTONE));
        ahura.onPressed(instance, player, 0, 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
        ahura.onPressed(instance, player, 0, 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With an empty hand, scrolling by 1 in mode 3 moves the selection between analysed
        // materials and lands on cobblestone.
        ahura.onScroll(instance, player, 1, 3);
        assertTrue(told("trcustom.skill.ahura_mazda.material_selected", Component.literal("minecraft:cobblestone")));
        double magicule = TensuraStorages.getExistenceFrom(player).getMagicule();
        player.setShiftKeyDown(true);
        ahura.onPressed(instance, player, 0, 3);
        // A shift press in mode 3 creates the selected material for 50 magicule and adds it to the
        // inventory.
        assertEquals(magicule - 50, TensuraStorages.getExistenceFrom(player).getMagicule());
        assertTrue(told("trcustom.skill.ahura_mazda.material_created", new ItemStack(Items.COBBLESTONE).getHoverName(), 50));
        assertTrue(player.getInventory().items.stream().anyMatch(stack -> stack.is(Items.COBBLESTONE)));
    }

    @Test
    void friendCreationGrantsATimedSkillOncePerCooldown() {
        ServerPlayer friend = target();
        assertTrue(pick(4, UniqueSkills.CHEF.get()));
        // Friend creation gives the target Chef with a remove time of 7,200.
        assertEquals(7_200, SkillAPI.getSkillsFrom(friend).getSkill(UniqueSkills.CHEF.get()).orElseThrow().getRemoveTime());
        assertNull(press(4));
        // A second press within the cooldown opens nothing and reports the friend's name and 1,200
        // remaining.
        assertTrue(told("trcustom.skill.ahura_mazda.friend_cooldown", friend.getDisplayName(), 1_200L));
        tick(1_200 * 20);
        assertTrue(pick(4, UniqueSkills.THROWER.get()));
        assertTrue(SkillAPI.getSkillsFrom(friend).getSkill(UniqueSkills.THROWER.get()).isPresent());
    }

    @Test
    void aSkillBlacklistedWhileItsMenuIsOpenIsNotCreated() throws IOException {
        ServerPlayer friend = target(CommonSkills.FARSIGHT.get());
        ahura.onPressed(instance, player, 0, 2);
        // The finally block rewrites the config from defaults, so the blacklist cannot leak into
        // other tests.
        try {
            assertFalse(pickOnceBlacklisted(0, UniqueSkills.CHEF.get()));
            // A blacklisted friend grant is refused, and the friend does not receive Thrower.
            assertFalse(pickOnceBlacklisted(4, UniqueSkills.THROWER.get()));
            assertTrue(SkillAPI.getSkillsFrom(friend).getSkill(UniqueSkills.THROWER.get()).isEmpty());
            player.setShiftKeyDown(true);
            // The shift path for extra creation is blocked the same way, and neither Chef nor
            // Farsight reaches the tester.
            assertFalse(pickOnceBlacklisted(0, CommonSkills.FARSIGHT.get()));
            assertTrue(storage.getSkill(UniqueSkills.CHEF.get()).isEmpty());
            assertTrue(storage.getSkill(CommonSkills.FARSIGHT.get()).isEmpty());
        } finally {
            TestWorld.resetConfig();
        }
    }

    @Test
    void passivesFollowLearningToggleSlotAndForgetting() {
        // Learning adds 500 to max magicule: 1,500 here against the 1,000 left after forgetting.
        assertEquals(1_500, player.getAttributeValue(TensuraAttributes.MAX_MAGICULE));
        // Learning also grants Anti Skill, toggled on and not temporary.
        ManasSkillInstance anti = storage.getSkill(UniqueSkills.ANTI_SKILL.get()).orElseThrow();
        assertTrue(anti.isToggled());
        assertFalse(anti.isTemporarySkill());
        instance.setToggled(true);
        ahura.onToggleOn(instance, player);
        assertEquals(15, player.getAttributeValue(TensuraAttributes.ABILITY_LEARNING_GAIN));
        anti.setToggled(false);
        // Twenty ticks after Anti Skill is switched off, it is back on.
        tick(20);
        assertTrue(anti.isToggled());
        TensuraStorages.getAbilityFrom(player).setAbilitySlot(0, null, 0);
        // With the slot cleared, the gain bonus drops to 0, but the magicule bonus stays.
        tick(20);
        assertEquals(0, player.getAttributeValue(TensuraAttributes.ABILITY_MASTERY_GAIN));
        assertEquals(1_500, player.getAttributeValue(TensuraAttributes.MAX_MAGICULE));
        TensuraStorages.getAbilityFrom(player).setAbilitySlot(0, ahura, 0);
        tick(20);
        assertEquals(15, player.getAttributeValue(TensuraAttributes.ABILITY_MASTERY_GAIN));
        // Forgetting removes every bonus: magicule and aura return to 1,000, spiritual health to
        // 100, and both gains to 0.
        storage.forgetSkill(instance, Component.empty());
        assertEquals(1_000, player.getAttributeValue(TensuraAttributes.MAX_MAGICULE));
        assertEquals(1_000, player.getAttributeValue(TensuraAttributes.MAX_AURA));
        assertEquals(100, player.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH));
        assertEquals(0, player.getAttributeValue(TensuraAttributes.ABILITY_LEARNING_GAIN));
        assertEquals(0, player.getAttributeValue(TensuraAttributes.ABILITY_MASTERY_GAIN));
    }
}
