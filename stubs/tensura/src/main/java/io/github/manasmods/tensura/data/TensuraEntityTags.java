// Stand-in for Tensura's TensuraEntityTags: Tensura's entity type tags.
package io.github.manasmods.tensura.data;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public final class TensuraEntityTags {
    /**
     * Entity types that skills may not push, pull or throw. Members come from data (TagKey.add).
     */
    public static final TagKey<EntityType<?>> NO_FORCED_MOVE = TagKey.create(BuiltInRegistries.ENTITY_TYPE.key(),
            ResourceLocation.fromNamespaceAndPath("tensura", "no_forced_move"));

    private TensuraEntityTags() {
    }
}
