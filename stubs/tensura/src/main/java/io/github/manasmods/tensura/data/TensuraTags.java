// Stand-in for Tensura's TensuraTags: Tensura's tags over vanilla registries, with their members.
package io.github.manasmods.tensura.data;

import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;

public final class TensuraTags {
    private TensuraTags() {
    }

    public static final class MobEffects {
        /**
         * Effects that skills inflict as debuffs even though their category is not HARMFUL.
         */
        public static final TagKey<MobEffect> SKILL_DEBUFF = TagKey.create(BuiltInRegistries.MOB_EFFECT.key(),
                ResourceLocation.fromNamespaceAndPath("tensura", "skill_debuff"));

        static {
            SKILL_DEBUFF.add(TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL).value());
        }

        private MobEffects() {
        }
    }
}
