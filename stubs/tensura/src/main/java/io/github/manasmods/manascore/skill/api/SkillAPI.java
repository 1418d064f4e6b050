// Stand-in for ManasCore's SkillAPI: the skill registry and each living entity's skill storage, which
// ticks with its owner and hears of effects being added.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class SkillAPI {
    private static final ResourceKey<Registry<ManasSkill>> KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore", "skills"));
    private static final MappedRegistry<ManasSkill> REGISTRY = new MappedRegistry<>(KEY);
    private static final SkillRegistry VIEW = new SkillRegistry(REGISTRY);
    /**
     * Storages live only in this weak map, so they are never saved with the entity as ManasCore's
     * skills are.
     */
    private static final Map<LivingEntity, SkillStorage> STORAGES = new WeakHashMap<>();

    static {
        Registry.register(BuiltInRegistries.REGISTRY, KEY.location(), REGISTRY);
        // Cooldowns and timed skills count down as their owner ticks.
        NeoForge.EVENT_BUS.addListener(EntityTickEvent.Post.class, event -> {
            if (event.getEntity() instanceof LivingEntity living) {
                SkillStorage storage = STORAGES.get(living);
                if (storage != null) {
                    storage.tick();
                }
            }
        });
        // Any held skill may refuse an effect through onEffectAdded.
        NeoForge.EVENT_BUS.addListener(MobEffectEvent.Applicable.class, event -> {
            LivingEntity living = event.getEntity();
            SkillStorage storage = STORAGES.get(living);
            if (storage == null) {
                return;
            }
            for (ManasSkillInstance instance : storage.getLearnedSkills()) {
                Changeable<MobEffectInstance> effect = Changeable.of(event.getEffectInstance());
                if (!instance.getSkill().onEffectAdded(instance, living, event.getEffectSource(), effect)) {
                    event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
                    return;
                }
            }
        });
    }

    private SkillAPI() {
    }

    public static ResourceKey<Registry<ManasSkill>> getSkillRegistryKey() {
        return KEY;
    }

    public static SkillRegistry getSkillRegistry() {
        return VIEW;
    }

    public static SkillStorage getSkillsFrom(LivingEntity entity) {
        return STORAGES.computeIfAbsent(entity, SkillStorage::new);
    }
}
