// Stand-in for Tensura's damage types: their keys and one keyed holder per type.
package io.github.manasmods.tensura.damage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class TensuraDamageTypes {
    private static final Map<ResourceKey<DamageType>, Holder<DamageType>> HOLDERS = new ConcurrentHashMap<>();

    public static final ResourceKey<DamageType> DEVOURED = key("devoured");
    public static final ResourceKey<DamageType> MAGICULE_POISON = key("magicule_poison");
    public static final ResourceKey<DamageType> SOUL_CONSUMED = key("soul_consumed");
    public static final ResourceKey<DamageType> SOUL_SCATTER = key("soul_scatter");
    public static final ResourceKey<DamageType> SUICIDE = key("suicide");

    private TensuraDamageTypes() {
    }

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", path));
    }

    public static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return HOLDERS.computeIfAbsent(key, k -> new Holder.Reference<>(k, new DamageType("tensura." + k.location().getPath(), 0.1F)));
    }

    /** A source of the type caused by the attacker, carrying no skill. */
    public static DamageSource getEntityDamageSource(Level level, ResourceKey<DamageType> type, Entity attacker) {
        // The level goes unused here: the holder comes from this class's map, not from the level's
        // damage type registry, where Minecraft keeps its data-driven damage types.
        return new TensuraDamageSource(holder(type), attacker, attacker, null, 0);
    }
}
