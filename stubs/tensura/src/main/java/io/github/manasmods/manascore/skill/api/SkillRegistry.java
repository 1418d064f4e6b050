// Stand-in for the view ManasCore gives of its skill registry: lookups by id, iteration and tag checks.
package io.github.manasmods.manascore.skill.api;

import java.util.Iterator;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class SkillRegistry implements Iterable<ManasSkill> {
    private final Registry<ManasSkill> registry;

    SkillRegistry(Registry<ManasSkill> registry) {
        this.registry = registry;
    }

    public @Nullable ManasSkill get(ResourceLocation id) {
        return registry.get(id);
    }

    public @Nullable ResourceLocation getKey(ManasSkill skill) {
        return registry.getKey(skill);
    }

    /**
     * The registered skill as a holder, for tag checks; an unknown id is refused.
     */
    public Holder<ManasSkill> delegate(ResourceLocation id) {
        ManasSkill skill = registry.get(id);
        if (skill == null) {
            throw new IllegalArgumentException("Unknown skill " + id);
        }
        return new Holder.Reference<>(ResourceKey.create(registry.key(), id), skill);
    }

    @Override
    public Iterator<ManasSkill> iterator() {
        return registry.iterator();
    }
}
