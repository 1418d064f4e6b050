/*
 * Game-bus listeners that route server-side ticks, damage and projectile impacts to the four
 * standalone ultimates. Entity ticks send projectiles and living entities to Heracles' tracking.
 * Player ticks run once a second for Ahura Mazda and Culinarian owners, and every fifth pass each
 * of the four tries to learn from its requirements. Incoming damage passes Siren, then Heracles,
 * then Culinarian, so each handler acts on the event as the earlier ones left it.
 */
package com.github.syrabex.trcustom.events;

import com.github.syrabex.trcustom.abilities.skills.ultimate.AhuraMazdaSkill;
import com.github.syrabex.trcustom.abilities.skills.ultimate.CulinarianSkill;
import com.github.syrabex.trcustom.abilities.skills.ultimate.HeraclesSkill;
import com.github.syrabex.trcustom.abilities.skills.ultimate.SirenSkill;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "trcustom", bus = EventBusSubscriber.Bus.GAME)
public final class TrCustomSkillEvents {

    private TrCustomSkillEvents() {
    }

    @SubscribeEvent
    public static void onEntityTick(final EntityTickEvent.Post event) {
        final Entity entity = event.getEntity();
        if (entity.level().isClientSide()) {
            return;
        }
        // These two checks are independent, not else-if, so one entity that matches both types is
        // ticked by both Heracles hooks.
        if (entity instanceof final Projectile projectile) {
            HeraclesSkill.tickProjectile(projectile);
        }
        if (entity instanceof final LivingEntity livingEntity) {
            HeraclesSkill.tickThrownEntity(livingEntity);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof final ServerPlayer player) || player.level().isClientSide() || player.tickCount % 20 != 0) {
            return;
        }
        AhuraMazdaSkill.tickOwner(player);
        CulinarianSkill.tickOwner(player);
        // This fires only on ticks that are multiples of 100, such as 100 and 200. These ticks are
        // a subset of the 20-tick gate above, so the owner ticks have already run on them.
        if (player.tickCount % 100 == 0) {
            AhuraMazdaSkill.tryLearnFromRequirements(player);
            HeraclesSkill.tryLearnFromRequirements(player);
            CulinarianSkill.tryLearnFromRequirements(player);
            SirenSkill.tryLearnFromRequirements(player);
        }
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(final LivingIncomingDamageEvent event) {
        SirenSkill.handleIncomingDamage(event);
        HeraclesSkill.amplifyHeraclesDamage(event);
        CulinarianSkill.handleIncomingDamage(event);
    }

    @SubscribeEvent
    public static void onProjectileImpact(final ProjectileImpactEvent event) {
        HeraclesSkill.handleProjectileImpact(event);
    }
}
