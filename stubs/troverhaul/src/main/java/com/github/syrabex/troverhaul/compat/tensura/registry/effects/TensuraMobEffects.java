// Stand-in for troverhaul's TensuraMobEffects: suppliers of the Tensura effect holders its skills apply.
package com.github.syrabex.troverhaul.compat.tensura.registry.effects;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;

public final class TensuraMobEffects {
    public static final Supplier<Holder<MobEffect>> ALLY_BOOST =
            reference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.ALLY_BOOST);
    public static final Supplier<Holder<MobEffect>> INSTANT_REGENERATION =
            reference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.INSTANT_REGENERATION);
    public static final Supplier<Holder<MobEffect>> HAKI_COAT =
            reference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.HAKI_COAT);
    public static final Supplier<Holder<MobEffect>> MAGICULE_REGENERATION =
            reference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.MAGICULE_REGENERATION);

    private TensuraMobEffects() {
    }

    private static Supplier<Holder<MobEffect>> reference(ResourceKey<MobEffect> key) {
        return () -> io.github.manasmods.tensura.registry.effect.TensuraMobEffects.getReference(key);
    }
}
