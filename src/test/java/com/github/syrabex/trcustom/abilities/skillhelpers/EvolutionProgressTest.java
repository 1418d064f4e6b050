/*
 * Drives real Tensura unique skills and checks that each use adds to the matching ultimate's
 * progress. Thrower feeds Heracles, Chef feeds Culinarian and Bewilder feeds Siren. Progress is
 * read through count on the skill instance. The player learns each skill with a full magicule
 * pool, so cost never blocks a use. Creator's creations are instead read from the player's
 * persistent data under Ahura Mazda's tags.
 */
package com.github.syrabex.trcustom.abilities.skillhelpers;

import static com.github.syrabex.trcustom.abilities.skillhelpers.TrCustomUltimateEvolutionProgress.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.syrabex.trcustom.TestWorld;
import com.github.syrabex.trcustom.abilities.skills.ultimate.AhuraMazdaSkill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.entity.projectile.ThrownItemProjectile;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class EvolutionProgressTest {
    private final ServerLevel level = TestWorld.level();
    /**
     * JUnit builds a new test object for each method, so every test gets its own level and player.
     */
    private final ServerPlayer player = TestWorld.player(level);

    private ManasSkillInstance learn(ManasSkill skill) {
        // The magicule is raised and filled before learning, so no press fails for want of energy.
        TestWorld.magicule(player, 100_000.0D);
        ManasSkillInstance instance = skill.createDefaultInstance();
        SkillHelper.learnSkill(player, instance);
        return instance;
    }

    @Test
    void throwerThrowsCountTowardHeracles() {
        ManasSkillInstance thrower = learn(UniqueSkills.THROWER.get());
        thrower.getSkill().onPressed(thrower, player, 0, 0);
        // With an empty hand nothing is thrown, and the counter stays at zero.
        assertEquals(0, count(thrower, "Heracles.ProjectileThrows"), "an empty hand throws nothing");

        // A stack of two shows that exactly one item is used: one remains in the hand, and one
        // projectile appears within 8 blocks.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE, 2));
        thrower.getSkill().onPressed(thrower, player, 0, 0);
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(1, level.getEntitiesOfClass(ThrownItemProjectile.class, player.getBoundingBox().inflate(8)).size());
        assertEquals(1, count(thrower, "Heracles.ProjectileThrows"));

        // With a mob two blocks along +z, the same press throws the entity instead; its z velocity
        // turns positive.
        Mob target = TestWorld.mob(level, 0, 0, 2);
        thrower.getSkill().onPressed(thrower, player, 0, 0);
        assertTrue(target.getDeltaMovement().z > 0);
        assertEquals(1, count(thrower, "Heracles.EntityThrows"));
        // The entity throw leaves the projectile counter at 1, so the two counters are kept apart.
        assertEquals(1, count(thrower, "Heracles.ProjectileThrows"));
    }

    @Test
    void chefRestorationsCountTowardCulinarian() {
        ManasSkillInstance chef = learn(UniqueSkills.CHEF.get());
        Mob ally = TestWorld.mob(level, 0, 0, 2);
        // Health 1 makes the full restore visible against getMaxHealth.
        ally.setHealth(1.0F);
        chef.getSkill().onPressed(chef, player, 0, 0);
        assertEquals(ally.getMaxHealth(), ally.getHealth());
        assertEquals(1, count(chef, "Culinarian.Restorations"));
    }

    @Test
    void bewilderControlsAndKillCommandsCountTowardSiren() {
        ManasSkillInstance bewilder = learn(UniqueSkills.BEWILDER.get());
        bewilder.getSkill().onPressed(bewilder, player, 0, 0);
        assertEquals(0, count(bewilder, "Siren.MindControls"), "no target, no control");

        Mob looked = TestWorld.mob(level, 0, 0, 2);
        bewilder.getSkill().onPressed(bewilder, player, 0, 0);
        assertEquals(1, count(bewilder, "Siren.MindControls"));
        // The first control took the mob at z=2; mode 1 with a second mob at x=5 adds one more
        // control, for a total of 2.
        TestWorld.mob(level, 5, 0, 0);
        bewilder.getSkill().onPressed(bewilder, player, 0, 1);
        assertEquals(2, count(bewilder, "Siren.MindControls"));

        // Mode 2 kills the first controlled mob and counts one kill command.
        bewilder.getSkill().onPressed(bewilder, player, 0, 2);
        assertFalse(looked.isAlive());
        assertEquals(1, count(bewilder, "Siren.KillCommands"));
    }

    @Test
    void creatorCreationsCountTowardAhuraMazdaWithAntiSkillApart() {
        ManasSkillInstance creator = learn(UniqueSkills.CREATOR.get());
        var creatorSkill = UniqueSkills.CREATOR.get();
        // A created Anti Skill and a created Chef each raise their own player tag to 1. The Chef
        // creation also leaves Chef in the player's storage.
        creatorSkill.onCreateAbility(creator, player, UniqueSkills.ANTI_SKILL.get().createDefaultInstance());
        ManasSkillInstance chef = UniqueSkills.CHEF.get().createDefaultInstance();
        creatorSkill.onCreateAbility(creator, player, chef);
        assertTrue(SkillAPI.getSkillsFrom(player).getSkill(UniqueSkills.CHEF.get()).isPresent());
        assertEquals(1, player.getPersistentData().getInt(AhuraMazdaSkill.TAG_ANTI_CREATIONS));
        assertEquals(1, player.getPersistentData().getInt(AhuraMazdaSkill.TAG_ADDITIONAL_CREATIONS));
    }
}
