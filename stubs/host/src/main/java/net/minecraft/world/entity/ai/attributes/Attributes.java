// Stand-in for Minecraft's Attributes: the vanilla attributes the mod reads.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE,
            ResourceLocation.withDefaultNamespace("generic.max_health"),
            new RangedAttribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0));

    private Attributes() {
    }
}
