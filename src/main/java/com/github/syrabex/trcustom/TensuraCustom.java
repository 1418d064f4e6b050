/*
 * Mod entry point. The constructor registers a server config, registers the skill registry on the
 * mod event bus and, only when the troverhaul mod is loaded, registers the overhaul integration.
 */
package com.github.syrabex.trcustom;

import com.github.syrabex.trcustom.compat.troverhaul.TrCustomOverhaulIntegration;
import com.github.syrabex.trcustom.config.AhuraMazdaConfig;
import com.github.syrabex.trcustom.registry.TrCustomSkills;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(TensuraCustom.MOD_ID)
public final class TensuraCustom {
    public static final String MOD_ID = "trcustom";
    public static final Logger LOGGER = LogManager.getLogger();

    public TensuraCustom(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("Initializing Tensura Custom");
        // A SERVER config built from AhuraMazdaConfig.SPEC and written to the named toml file.
        modContainer.registerConfig(ModConfig.Type.SERVER, AhuraMazdaConfig.SPEC, "trcustom-ahura-mazda-server.toml");
        TrCustomSkills.register(modEventBus);
        // When troverhaul is absent, none of the integration's skills or event listeners are
        // registered.
        if (ModList.get().isLoaded("troverhaul")) {
            TrCustomOverhaulIntegration.register(modEventBus);
        }
    }
}
