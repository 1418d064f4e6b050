// Stand-in for Tensura's storages: each living entity's existence, effect and ability data, kept in
// weak maps so they go with their entity.
package io.github.manasmods.tensura.storage;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.effect.IEffect;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

public final class TensuraStorages {
    private static final Map<LivingEntity, IExistence> EXISTENCES = new WeakHashMap<>();
    private static final Map<LivingEntity, IEffect> EFFECTS = new WeakHashMap<>();
    private static final Map<LivingEntity, IAbility> ABILITIES = new WeakHashMap<>();

    private TensuraStorages() {
    }

    /** Created full: magicule, aura and spiritual health start at the entity's maxima. */
    public static IExistence getExistenceFrom(LivingEntity entity) {
        return EXISTENCES.computeIfAbsent(entity, living -> new IExistence.Existence(
                living.getAttributeValue(TensuraAttributes.MAX_MAGICULE),
                living.getAttributeValue(TensuraAttributes.MAX_AURA),
                living.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH)));
    }

    public static IEffect getEffectFrom(LivingEntity entity) {
        return EFFECTS.computeIfAbsent(entity, living -> new IEffect.Effects());
    }

    public static IAbility getAbilityFrom(LivingEntity entity) {
        return ABILITIES.computeIfAbsent(entity, living -> new IAbility.Abilities());
    }
}
