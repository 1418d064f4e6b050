// Stand-in for Tensura's MiscEntityTypes: entity types of Tensura's projectiles and skill entities, registered under "tensura".
package io.github.manasmods.tensura.registry.entity;

import io.github.manasmods.tensura.entity.magic.beam.PredatorMistProjectile;
import io.github.manasmods.tensura.entity.projectile.KunaiProjectile;
import io.github.manasmods.tensura.entity.projectile.SpearProjectile;
import io.github.manasmods.tensura.entity.projectile.ThrownItemProjectile;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class MiscEntityTypes {
    public static final Supplier<EntityType<PredatorMistProjectile>> GLUTTONY_MIST = register("gluttony_mist", PredatorMistProjectile::new, 2.0F, 2.0F);
    public static final Supplier<EntityType<ThrownItemProjectile>> THROWN_ITEM = register("thrown_item", ThrownItemProjectile::new, 0.25F, 0.25F);
    public static final Supplier<EntityType<SpearProjectile>> SPEAR = register("spear", SpearProjectile::new, 0.5F, 0.5F);
    public static final Supplier<EntityType<KunaiProjectile>> KUNAI = register("kunai", KunaiProjectile::new, 0.5F, 0.5F);

    private MiscEntityTypes() {
    }

    private static <T extends Entity> Supplier<EntityType<T>> register(String name, EntityType.EntityFactory<T> factory, float width, float height) {
        EntityType<T> type = Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", name),
                new EntityType<>(factory, width, height));
        return () -> type;
    }
}
