/*
 * Tests Culinarian's two pressed modes, its toggle and its protection while active. The
 * constructor gives the player 100,000 magicule, stores the instance and puts the skill in ability
 * slot 0. Mode 0 restores a subordinate the player looks at, or the player when sneaking or when
 * no mob is ahead. Mode 1 trades one common skill for one extra skill the player lacks. The toggle
 * tests check the raised maxima, what each tick restores, and the effects, poison damage and
 * max-magicule drains it turns aside.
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
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

class CulinarianSkillTest {
    private final ServerLevel level = TestWorld.level();
    private final List<String> messages = new ArrayList<>();
    private final ServerPlayer player = TestWorld.player(level, messages);
    private final SkillStorage storage = SkillAPI.getSkillsFrom(player);
    private final CulinarianSkill culinarian = (CulinarianSkill) TrCustomSkills.CULINARIAN.get();
    private final ManasSkillInstance instance = culinarian.createDefaultInstance();

    CulinarianSkillTest() {
        player.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(100_000.0D);
        existence(player).setMagicule(100_000.0D);
        // The skill is stored directly, so the cooldown and mastery the tests read are those of
        // this same instance.
        storage.updateSkill(instance, false);
        TensuraStorages.getAbilityFrom(player).setAbilitySlot(0, culinarian, 0);
    }

    /**
     * Each mob gets its own new EntityType, 0.6 wide and 1.8 tall, and is placed on the z axis in
     * front of the player at the origin.
     */
    private Mob mobAhead(double distance) {
        Mob mob = new Mob(new EntityType<>(null, 0.6F, 1.8F), level) {};
        mob.setPos(0.0D, 0.0D, distance);
        level.addFreshEntity(mob);
        return mob;
    }

    private static String text(String key, Object... args) {
        return Component.translatable("trcustom.skill.culinarian." + key, args).getString();
    }

    private static IExistence existence(LivingEntity entity) {
        return TensuraStorages.getExistenceFrom(entity);
    }

    private void toggle(boolean on) {
        instance.setToggled(on);
        // The flag is set first and then the matching hook is called.
        if (on) culinarian.onToggleOn(instance, player);
        else culinarian.onToggleOff(instance, player);
    }

    @Test
    void restorativeFeastCleansesAndFillsALookedAtSubordinate() {
        Mob mob = mobAhead(5.0D);
        // A permanent owner makes the mob a subordinate; the next test shows that a mob without
        // one is refused.
        existence(mob).setPermanentOwner(player.getUUID());
        mob.setHealth(3.0F);
        mob.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_POISON), 200, 0));
        mob.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL), 200, 0));
        TensuraStorages.getEffectFrom(mob).setSeveranceAmount(4.0F);
        existence(mob).setSpiritualHealth(10.0D);
        existence(mob).setMagicule(1.0D);

        // The feast fills health to 20, clears every effect and severance, and raises spiritual
        // health to 100 and magicule to 1,000. It costs the player 8,000 magicule (100,000 to
        // 92,000), sets a 5 cooldown and gives 12 mastery.
        culinarian.onPressed(instance, player, 0, 0);

        assertEquals(20.0F, mob.getHealth());
        assertTrue(mob.getActiveEffects().isEmpty());
        assertEquals(0.0F, TensuraStorages.getEffectFrom(mob).getSeveranceAmount());
        assertEquals(100.0D, existence(mob).getSpiritualHealth());
        assertEquals(1_000.0D, existence(mob).getMagicule());
        assertEquals(92_000.0D, existence(player).getMagicule());
        assertEquals(5, instance.getCoolDown(0));
        assertEquals(12.0D, instance.getMastery());
        assertEquals(List.of(text("restored", mob.getDisplayName())), messages);
    }

    @Test
    void feastRefusesAStrangerAndFallsBackToTheCasterWhenSneakingOrAlone() {
        Mob stranger = mobAhead(5.0D);
        stranger.setHealth(3.0F);
        // A mob that is not a subordinate is refused with no_ally, and nothing is spent, cooled
        // down or gained.
        culinarian.onPressed(instance, player, 0, 0);
        assertEquals(List.of(text("no_ally")), messages);
        assertEquals(3.0F, stranger.getHealth());
        assertEquals(100_000.0D, existence(player).getMagicule());
        assertEquals(0, instance.getCoolDown(0));
        assertEquals(0.0D, instance.getMastery());

        player.setHealth(4.0F);
        player.setShiftKeyDown(true);
        // Sneaking restores the player even with the stranger ahead. The stranger is untouched,
        // and this restore costs no magicule.
        culinarian.onPressed(instance, player, 0, 0);
        assertEquals(20.0F, player.getHealth());
        assertEquals(3.0F, stranger.getHealth());
        assertEquals(100_000.0D, existence(player).getMagicule());

        stranger.discard();
        player.setShiftKeyDown(false);
        player.setHealth(4.0F);
        // With no mob ahead and no sneaking, the press also falls back to the player.
        culinarian.onPressed(instance, player, 0, 0);
        assertEquals(20.0F, player.getHealth());
    }

    @Test
    void skillCuisineTradesACommonSkillForAnUnownedExtraSkill() {
        ManasSkillInstance farsight = CommonSkills.FARSIGHT.get().createDefaultInstance();
        storage.updateSkill(farsight, false);
        // Iron Body is stored as well and is excluded from the extras count below, so only the
        // newly cooked skill is found.
        storage.updateSkill(CommonSkills.IRON_BODY.get().createDefaultInstance(), false);

        culinarian.onPressed(instance, player, 0, 1);

        // Farsight is used up and one new extra skill arrives at 0 mastery. The trade costs 50,000
        // magicule, sets a cooldown of 5 and gives 100 mastery.
        assertTrue(storage.getSkill(CommonSkills.FARSIGHT.get()).isEmpty());
        List<ManasSkillInstance> extras = storage.getLearnedSkills().stream()
                .filter(owned -> ((Skill) owned.getSkill()).getType() == Skill.SkillType.EXTRA)
                .filter(owned -> owned.getSkill() != CommonSkills.IRON_BODY.get())
                .toList();
        assertEquals(1, extras.size());
        ManasSkill cooked = extras.get(0).getSkill();
        assertEquals(0.0D, extras.get(0).getMastery());
        assertEquals(50_000.0D, existence(player).getMagicule());
        assertEquals(5, instance.getCoolDown(1));
        assertEquals(100.0D, instance.getMastery());
        assertEquals(text("cooked", farsight.getChatDisplayName(true), cooked.getChatDisplayName(true)),
                messages.get(messages.size() - 1));
    }

    @Test
    void skillCuisineWithoutACookableCommonOrAFreeExtraSpendsNothing() {
        ManasSkillInstance temporary = CommonSkills.FARSIGHT.get().createDefaultInstance();
        temporary.setRemoveTime(100);
        storage.updateSkill(temporary, false);
        // A temporary Farsight and a learning-stage Quick Step are the only commons, and neither
        // can be cooked, so the answer is no_common_skill.
        storage.updateSkill(CommonSkills.QUICK_STEP.get().createLearningInstance(player), false);
        culinarian.onPressed(instance, player, 0, 1);
        assertEquals(List.of(text("no_common_skill")), messages);

        storage.updateSkill(CommonSkills.QUICK_STEP.get().createDefaultInstance(), false);
        // Once a real Quick Step is stored and every registered extra skill is owned, nothing is
        // left to cook into.
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            if (skill instanceof Skill extra && extra.getType() == Skill.SkillType.EXTRA) {
                storage.updateSkill(skill.createDefaultInstance(), false);
            }
        }
        int owned = storage.getLearnedSkills().size();
        culinarian.onPressed(instance, player, 0, 1);
        // The second message is no_extra_skill. The skill count, magicule, cooldown and mastery
        // are all unchanged.
        assertEquals(text("no_extra_skill"), messages.get(1));
        assertEquals(owned, storage.getLearnedSkills().size());
        assertEquals(100_000.0D, existence(player).getMagicule());
        assertEquals(0, instance.getCoolDown(1));
        assertEquals(0.0D, instance.getMastery());
    }

    @Test
    void togglingRaisesAndRestoresTheMaximaAndTheTickCleansesAndRestores() {
        toggle(true);
        // Toggling on triples each maximum: health 20 to 60, spiritual 100 to 300, magicule
        // 100,000 to 300,000.
        assertEquals(60.0F, player.getMaxHealth());
        assertEquals(300.0D, player.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH));
        assertEquals(300_000.0D, EnergyHelper.getMaxMagicule(player));

        player.setHealth(50.0F);
        TensuraStorages.getEffectFrom(player).setSeveranceAmount(2.0F);
        // Twenty ticks clear the severance, raise health from 50 to 51 and give 4 mastery.
        for (int i = 0; i < 20; i++) level.tick();
        assertEquals(0.0F, TensuraStorages.getEffectFrom(player).getSeveranceAmount());
        assertEquals(51.0F, player.getHealth());
        assertEquals(4.0D, instance.getMastery());

        existence(player).setMagicule(250_000.0D);
        // Toggling off restores the maxima and brings health down to 20 and magicule from 250,000
        // to the restored cap of 100,000.
        toggle(false);
        assertEquals(20.0F, player.getMaxHealth());
        assertEquals(20.0F, player.getHealth());
        assertEquals(100_000.0D, existence(player).getMagicule());
    }

    @Test
    void whileActiveDebuffsPoisonAndMaxMagiculeDrainsAreTurnedAside() {
        MobEffectInstance poison = new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_POISON), 200, 0);
        toggle(true);
        // Magicule poison is refused while other effects are still accepted. Health reads 21 after
        // these calls.
        assertFalse(player.addEffect(poison));
        assertTrue(player.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 200, 0)));
        assertEquals(1, player.getActiveEffects().size());
        assertEquals(21.0F, player.getHealth());

        // Ten magicule poison damage raises health by 1, to 22, instead of lowering it.
        player.hurt(TensuraDamageTypes.getEntityDamageSource(level, TensuraDamageTypes.MAGICULE_POISON, player), 10.0F);
        assertEquals(22.0F, player.getHealth());

        // A 0.1 max-magicule drain leaves the base maximum at 100,000 but takes current magicule
        // down to 80,000.
        EnergyHelper.drainEnergy(player, null, EnergyHelper.DrainType.MAX_MAGICULE, EnergyHelper.GainType.NORMAL, 0.1D, true);
        assertEquals(100_000.0D, EnergyHelper.getBaseMaxMagicule(player));
        assertEquals(80_000.0D, existence(player).getMagicule());

        // Once the skill is removed from the presets, the poison is accepted again and the same
        // hit lowers health from 22 to 12.
        TensuraStorages.getAbilityFrom(player).removeSkillFromPresets(culinarian);
        assertTrue(player.addEffect(poison));
        player.hurt(TensuraDamageTypes.getEntityDamageSource(level, TensuraDamageTypes.MAGICULE_POISON, player), 10.0F);
        assertEquals(12.0F, player.getHealth());
    }
}
