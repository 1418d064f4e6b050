/*
 * Exercises Siren's press modes and its damage hook against mobs spawned around one test player
 * who holds 1,000,000 magicule and a single Siren instance. Each test presses a mode, then checks
 * the chat replies in order, the mind-control marks, owners, health, magicule spent and mastery.
 * Mode 0 takes one looked-at mob, 1 takes mobs in an area, 2 charms through allies, 3 orders
 * controlled mobs to die and 4 possesses or absorbs a mob. The last test slots Siren and checks
 * how that changes other skills' damage.
 */
package com.github.syrabex.trcustom.abilities.skills.ultimate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.syrabex.trcustom.TestWorld;
import com.github.syrabex.trcustom.registry.TrCustomSkills;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

class SirenSkillTest {
    private final ServerLevel level = TestWorld.level();
    /**
     * Collects the chat replies the test player receives, in order, so index n holds the reply to
     * the (n+1)th press that produced one.
     */
    private final List<String> messages = new ArrayList<>();
    private final ServerPlayer player = TestWorld.player(level, messages);
    private final SirenSkill siren = TrCustomSkills.SIREN.get();
    /**
     * Every press hands this same object to onPressed, so mastery gained by the modes shows up on
     * this field.
     */
    private final ManasSkillInstance instance = siren.createDefaultInstance();
    private final IExistence energy;

    SirenSkillTest() {
        // Every cost check in the tests counts down from exactly this amount.
        TestWorld.magicule(player, 1_000_000.0D);
        energy = TensuraStorages.getExistenceFrom(player);
        SkillAPI.getSkillsFrom(player).updateSkill(instance, false);
    }

    /**
     * Mobs stand at height 0; targets straight ahead go along +z, and mobs off to the side go
     * along x.
     */
    private Mob mob(double x, double z) {
        return TestWorld.mob(level, x, 0.0D, z);
    }

    private static void learn(LivingEntity entity, ManasSkill skill, boolean toggled) {
        ManasSkillInstance learned = skill.createDefaultInstance();
        learned.setToggled(toggled);
        SkillAPI.getSkillsFrom(entity).updateSkill(learned, false);
    }

    /**
     * Sets up the two marks the target-control test expects after a success, the Mind Control
     * effect and the player as temporary owner, without pressing mode 0.
     */
    private void control(LivingEntity target) {
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL), 1200, 0));
        TensuraStorages.getExistenceFrom(target).setTemporaryOwner(player.getUUID());
    }

    /**
     * Looks only at the effect, not at who owns the mob.
     */
    private static boolean controlled(LivingEntity target) {
        return target.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL));
    }

    private String text(String key, Object... args) {
        return Component.translatable("trcustom.skill.siren." + key, args).getString();
    }

    /**
     * The mode is the fourth onPressed argument; the third is always 0 here.
     */
    private void press(int mode) {
        siren.onPressed(instance, player, 0, mode);
    }

    @Test
    void targetControlTakesTheLookedAtMobAndPaysAfterSuccess() {
        // At 20 blocks straight ahead the mob is out of reach, so the first press finds no target.
        Mob far = mob(0.0D, 20.0D);
        press(0);
        assertEquals(List.of(text("no_target")), messages);
        // At 10 blocks this mob stands between the player and the far one, so it is the mob
        // picked, and its nullification makes the attempt fail.
        Mob guarded = mob(0.0D, 10.0D);
        learn(guarded, ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get(), true);
        press(0);
        assertEquals(text("control_failed", guarded.getDisplayName()), messages.get(1));
        assertFalse(controlled(guarded) || controlled(far));
        // A failed attempt spends nothing, so magicule is still exactly the starting amount.
        assertEquals(1_000_000.0D, energy.getMagicule());

        Mob target = mob(0.0D, 5.0D);
        press(0);
        assertTrue(controlled(target));
        assertEquals(player.getUUID(), TensuraStorages.getExistenceFrom(target).getTemporaryOwner());
        assertEquals(text("controlled", target.getDisplayName()), messages.get(2));
        // The one success costs 6,000, taking magicule from 1,000,000 to 994,000.
        assertEquals(994_000.0D, energy.getMagicule());
        // Mastery reads 8 after these three presses.
        assertEquals(8.0D, instance.getMastery());
    }

    @Test
    void areaControlReachesFortyBlocksAndSixtyMastered() {
        press(1);
        assertEquals(List.of(text("no_targets")), messages);
        // Near is 30 blocks away along +x and far is 50 along -x, so the base radius lies between
        // 30 and 50.
        Mob near = mob(30.0D, 0.0D);
        Mob far = mob(-50.0D, 0.0D);
        press(1);
        assertTrue(controlled(near));
        assertFalse(controlled(far));
        assertEquals(text("controlled_many", 1), messages.get(1));
        // The two presses spend 18,000 between them.
        assertEquals(982_000.0D, energy.getMagicule());
        // At full mastery the radius grows enough to reach the mob 50 blocks away.
        instance.setMastery(instance.getMaxMastery());
        press(1);
        assertTrue(controlled(far));
    }

    @Test
    void charmGivesHeroOfTheVillageAndHealsPerAlly() {
        Mob stranger = mob(3.0D, 0.0D);
        player.setHealth(5.0F);
        // The stranger is neither controlled nor owned, so the press finds no allies, gives no
        // effect and spends nothing.
        press(2);
        assertEquals(List.of(text("no_targets")), messages);
        assertFalse(player.hasEffect(MobEffects.HERO_OF_THE_VILLAGE));
        assertEquals(1_000_000.0D, energy.getMagicule());

        // One ally is now mind-controlled with a temporary owner and the new mob has the player as
        // permanent owner; both kinds count.
        control(stranger);
        TensuraStorages.getExistenceFrom(mob(0.0D, 3.0D)).setPermanentOwner(player.getUUID());
        energy.setMagicule(500_000.0D);
        // Starting from 500,000, this press leaves 492,500, a charge of 7,500.
        press(2);
        assertEquals(4, player.getEffect(MobEffects.HERO_OF_THE_VILLAGE).getAmplifier());
        // Health climbs from 5 to 13, which is 4 for each of the two allies.
        assertEquals(13.0F, player.getHealth());
        assertEquals(492_500.0D, energy.getMagicule());
        assertEquals(text("charmed", 2), messages.get(1));
    }

    @Test
    void killCommandKillsTheControlledMobNearestTheCursor() {
        // Close and straight ahead but not controlled, so it is never a kill candidate.
        Mob uncontrolled = mob(0.0D, 4.0D);
        press(3);
        assertEquals(List.of(text("kill_none")), messages);
        assertEquals(1_000_000.0D, energy.getMagicule());

        // Side is nearer (10 blocks, from 6 and 8) than ahead (about 12.04, from 1 and 12), but
        // ahead lies 1 block off the line of sight against 6, so the kill follows the cursor, not
        // distance.
        Mob side = mob(6.0D, 8.0D);
        Mob ahead = mob(1.0D, 12.0D);
        control(side);
        control(ahead);
        press(3);
        assertFalse(ahead.isAlive());
        assertTrue(side.isAlive() && uncontrolled.isAlive());
        assertEquals(text("killed", ahead.getDisplayName()), messages.get(1));
        // The kill costs 20,000.
        assertEquals(980_000.0D, energy.getMagicule());
    }

    @Test
    void nullifiedTargetsAreHalvedAndSneakingHitsEachControlledMobOnce() {
        Mob guarded = mob(0.0D, 5.0D);
        control(guarded);
        learn(guarded, ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get(), true);
        // Nullification stops the kill; instead health becomes 10 and spiritual health 50.
        press(3);
        assertEquals(10.0F, guarded.getHealth());
        assertEquals(50.0D, TensuraStorages.getExistenceFrom(guarded).getSpiritualHealth());
        assertEquals(text("kill_nullified", guarded.getDisplayName()), messages.get(0));

        Mob victim = mob(-30.0D, 0.0D);
        Mob bystander = mob(10.0D, 0.0D);
        control(victim);
        // Sneaking turns mode 3 on every controlled mob, even one 30 blocks off to the side, while
        // the uncontrolled bystander is spared.
        player.setShiftKeyDown(true);
        press(3);
        // Health going from 10 to 5, not 2.5, shows the guarded mob is halved only once by the
        // sneaking press.
        assertEquals(5.0F, guarded.getHealth());
        assertFalse(victim.isAlive());
        assertTrue(bystander.isAlive());
        assertEquals(text("killed_many", 2, 1L), messages.get(1));
    }

    @Test
    void possessAbsorbsWeakerControlledOrSpiritualTargetsAndCopiesTheirSkills() {
        Mob wild = mob(0.0D, 5.0D);
        // The mob is neither controlled nor a spirit, so possession is refused.
        press(4);
        assertEquals(text("possess_not_tamed", wild.getDisplayName()), messages.get(0));
        control(wild);
        // A max magicule of 2,000,000, above the player's 1,000,000, gets the EP refusal; the mob
        // lives and no magicule is spent.
        wild.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(2_000_000.0D);
        press(4);
        assertEquals(text("possess_ep", wild.getDisplayName()), messages.get(1));
        assertTrue(wild.isAlive());
        assertEquals(1_000_000.0D, energy.getMagicule());

        // At 1,000 max magicule the mob is weak enough, and its one skill, Farsight, is passed to
        // the player.
        wild.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(1_000.0D);
        learn(wild, CommonSkills.FARSIGHT.get(), false);
        press(4);
        assertFalse(wild.isAlive());
        // The copied Farsight carries a remove time of 600, and the message reports 1 where the
        // later absorption reports 0.
        assertEquals(600, SkillAPI.getSkillsFrom(player).getSkill(CommonSkills.FARSIGHT.get()).orElseThrow().getRemoveTime());
        assertEquals(text("possessed", wild.getDisplayName(), 1), messages.get(2));

        Mob spirit = mob(0.0D, 5.0D);
        // A spirit race is enough without control: this fresh, uncontrolled mob at the same spot
        // is absorbed.
        TensuraStorages.getExistenceFrom(spirit).setRace(ResourceLocation.fromNamespaceAndPath("tensura", "wind_spirit"));
        press(4);
        assertFalse(spirit.isAlive());
        assertEquals(text("absorbed", spirit.getDisplayName(), 0), messages.get(3));
    }

    @Test
    void skillDamageFromASlottedSirenBecomesSpiritualAndBypassing() {
        Mob target = mob(0.0D, 2.0D);
        learn(target, ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get(), true);
        Skill farsight = CommonSkills.FARSIGHT.get();
        // Built before Siren is slotted, this source stays non-spiritual even after it hits the
        // target.
        TensuraDamageSource unslotted = (TensuraDamageSource) farsight.createSource(farsight.createDefaultInstance(), player, TensuraDamageTypes.SUICIDE, 0);
        target.hurt(unslotted, 1.0F);
        assertFalse(unslotted.tensura$isSpiritual());

        // Putting Siren in ability slot 0 is what makes skill damage from sources built afterwards
        // spiritual.
        TensuraStorages.getAbilityFrom(player).setAbilitySlot(0, siren, 0);
        TensuraDamageSource source = (TensuraDamageSource) farsight.createSource(farsight.createDefaultInstance(), player, TensuraDamageTypes.SUICIDE, 0);
        target.hurt(source, 1.0F);
        assertTrue(source.tensura$isSpiritual());
        // Bypass level 3, and mastery rises by 3 per hit: 3 after hurt, then 6 after
        // directSpiritualHurt.
        assertEquals(3.0F, source.tensura$getResistanceBypassLevel());
        assertEquals(3.0D, instance.getMastery());
        // The full 40 gets through despite the target's Spiritual Attack Nullification.
        assertEquals(40.0F, TensuraDamageHelper.directSpiritualHurt(target, player, source, 40.0F, 1.0F));
        assertEquals(6.0D, instance.getMastery());
    }
}
