/*
 * Server-side hooks that connect the Hariti ultimate to Tensura Overhaul's Carnation family. Once
 * a second, a server player who holds Hariti has loaded subordinates moved into the Carnation
 * family, then the family bond ticks; every fifth of those passes also tries to learn Hariti from
 * its requirements. Incoming damage is handed straight to Hariti. A death first counts toward
 * Hariti's evolution when the killing player has a live family member nearby, and is then handed
 * to Hariti's own death handler.
 */
package com.github.syrabex.trcustom.events;

import com.github.syrabex.trcustom.abilities.skillhelpers.TrCustomUltimateEvolutionProgress;
import com.github.syrabex.trcustom.abilities.skills.ultimate.HaritiSkill;
import com.github.syrabex.trcustom.registry.TrCustomOverhaulSkills;
import com.github.syrabex.troverhaul.abilities.skillhelpers.family.FamilyData;
import com.github.syrabex.troverhaul.abilities.skills.unique.CarnationSkill;
import com.github.syrabex.troverhaul.registry.SkillRegistry;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class TrCustomOverhaulEvents {

    private TrCustomOverhaulEvents() {
    }

    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        // Passes only on ticks that are multiples of 20 (about once a second), so the skill
        // lookups below do not run every tick.
        if (!(event.getEntity() instanceof final ServerPlayer player) || player.level().isClientSide() || player.tickCount % 20 != 0) {
            return;
        }
        final SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage != null) {
            final Optional<ManasSkillInstance> hariti = storage.getSkill(TrCustomOverhaulSkills.HARITI.get());
            hariti.ifPresent(skill -> CarnationSkill.migrateLoadedSubordinatesToFamily(player, skill));
        }
        HaritiSkill.tickFamilyBond(player);
        // 100 is a multiple of 20, so this fires on every fifth pass of the gate above: ticks 100
        // and 200 reach it, ticks 20 to 80 do not.
        if (player.tickCount % 100 == 0) {
            HaritiSkill.tryLearnFromRequirements(player);
        }
    }

    public static void onLivingIncomingDamage(final LivingIncomingDamageEvent event) {
        HaritiSkill.handleIncomingDamage(event);
    }

    public static void onLivingDeath(final LivingDeathEvent event) {
        // The victory is recorded before Hariti's death handler runs, so that handler already sees
        // the updated counter.
        recordCarnationFamilyVictory(event);
        HaritiSkill.handleLivingDeath(event);
    }

    private static void recordCarnationFamilyVictory(final LivingDeathEvent event) {
        // Counts only kills whose source entity is a server player with a usable Carnation; every
        // other death leaves the counter unchanged.
        if (event.getEntity().level().isClientSide() || !(event.getSource().getEntity() instanceof final ServerPlayer owner)
                || !CarnationSkill.hasUsableCarnation(owner)) {
            return;
        }
        final SkillStorage storage = SkillAPI.getSkillsFrom(owner);
        if (storage == null) {
            return;
        }
        final Optional<ManasSkillInstance> optional = storage.getSkill(SkillRegistry.CARNATION.get());
        if (optional.isEmpty()) {
            return;
        }
        final ManasSkillInstance carnation = optional.get();
        // Searches a box grown by 96 blocks on each side around the killer. Any living entity
        // other than the killer whose UUID is in the Carnation family counts, so one nearby member
        // is enough.
        final boolean sharedWithFamily = !owner.level().getEntitiesOfClass(
                LivingEntity.class,
                owner.getBoundingBox().inflate(96.0D),
                living -> living != owner && living.isAlive() && FamilyData.isMember(carnation, living.getUUID())
        ).isEmpty();
        if (sharedWithFamily) {
            TrCustomUltimateEvolutionProgress.recordHaritiSharedVictory(carnation, owner);
        }
    }
}
