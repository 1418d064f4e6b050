// Stand-in for troverhaul's mod class: registers its skills on the mod bus.
package com.github.syrabex.troverhaul;

import com.github.syrabex.troverhaul.registry.SkillRegistry;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod(TensuraOverhaul.MOD_ID)
public final class TensuraOverhaul {
    public static final String MOD_ID = "troverhaul";

    public TensuraOverhaul(IEventBus modEventBus, ModContainer modContainer) {
        SkillRegistry.register(modEventBus);
    }
}
