// Stand-in for Tensura's data registries: their keys, and the registries themselves among the
// built-in ones so level.registryAccess() finds them.
package io.github.manasmods.tensura.registry.data;

import io.github.manasmods.tensura.data.disolving.ItemDissolving;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TensuraCustomData {
    public static final ResourceKey<Registry<ItemDissolving>> ITEM_DISSOLVING =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("tensura", "item_dissolving"));

    static {
        Registry.register(BuiltInRegistries.REGISTRY, ITEM_DISSOLVING.location(), new MappedRegistry<>(ITEM_DISSOLVING));
    }

    private TensuraCustomData() {
    }
}
