// Stand-in for Tensura's TensuraSoundEvents: Tensura's sound events, registered under "tensura".
package io.github.manasmods.tensura.registry.sound;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class TensuraSoundEvents {
    public static final Supplier<SoundEvent> GENERIC_CAST = register("generic_cast");
    public static final Supplier<SoundEvent> GENERIC_HEAL = register("generic_heal");
    public static final Supplier<SoundEvent> PREDATION = register("predation");
    public static final Supplier<SoundEvent> EATER = register("eater");

    private TensuraSoundEvents() {
    }

    private static Supplier<SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", name);
        SoundEvent sound = Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
        return () -> sound;
    }
}
