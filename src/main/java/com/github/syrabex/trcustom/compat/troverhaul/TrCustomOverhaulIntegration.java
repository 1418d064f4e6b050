/*
 * Registers the troverhaul-dependent skills on the mod bus and hooks three game-event handlers on
 * NeoForge's global bus. TensuraCustom calls register only when troverhaul is loaded.
 */
package com.github.syrabex.trcustom.compat.troverhaul;

import com.github.syrabex.trcustom.events.TrCustomOverhaulEvents;
import com.github.syrabex.trcustom.registry.TrCustomOverhaulSkills;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;

public final class TrCustomOverhaulIntegration {
    private TrCustomOverhaulIntegration() {}

    public static void register(IEventBus modEventBus) {
        TrCustomOverhaulSkills.register(modEventBus);
        NeoForge.EVENT_BUS.addListener(TrCustomOverhaulEvents::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(TrCustomOverhaulEvents::onLivingIncomingDamage);
        NeoForge.EVENT_BUS.addListener(TrCustomOverhaulEvents::onLivingDeath);
    }
}
