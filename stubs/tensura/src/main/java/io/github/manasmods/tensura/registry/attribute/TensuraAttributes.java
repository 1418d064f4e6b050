// Stand-in for Tensura's attributes: registered in the attribute registry, present on every living entity.
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class TensuraAttributes {
    public static final Holder<Attribute> MAX_MAGICULE = register("max_magicule", 1_000.0D);
    public static final Holder<Attribute> MAX_AURA = register("max_aura", 1_000.0D);
    public static final Holder<Attribute> MAX_SPIRITUAL_HEALTH = register("max_spiritual_health", 100.0D);
    /** Percent added to learning points. */
    public static final Holder<Attribute> ABILITY_LEARNING_GAIN = register("ability_learning_gain", 0.0D);
    /** Percent added to mastery points. */
    public static final Holder<Attribute> ABILITY_MASTERY_GAIN = register("ability_mastery_gain", 0.0D);
    public static final Holder<Attribute> WATER_CAPACITY = register("water_capacity", 0.0D);
    public static final Holder<Attribute> LAVA_CAPACITY = register("lava_capacity", 0.0D);

    private TensuraAttributes() {
    }

    private static Holder<Attribute> register(String path, double defaultValue) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", path);
        Attribute attribute = Registry.register(BuiltInRegistries.ATTRIBUTE, id,
                new RangedAttribute("attribute.tensura." + path, defaultValue, 0.0D, 1.0E15D));
        return new Holder.Reference<>(ResourceKey.create(BuiltInRegistries.ATTRIBUTE.key(), id), attribute);
    }
}
