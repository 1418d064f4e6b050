// Stand-in for Tensura's TensuraMobEffect: a mob effect with a category and colour, and the helper skills apply effects through.
package io.github.manasmods.tensura.effect.template;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class TensuraMobEffect extends MobEffect {
    public TensuraMobEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    /**
     * Applies an effect that a skill (in the given mode) casts from source. The entity's own
     * addEffect decides whether it lands, so anything that refuses effects on it still applies.
     * Returns true when the effect was added or upgraded.
     */
    public static boolean addEffect(LivingEntity entity, MobEffectInstance instance, @Nullable Entity source, ManasSkill skill, int mode) {
        return entity.addEffect(instance, source);
    }
}
