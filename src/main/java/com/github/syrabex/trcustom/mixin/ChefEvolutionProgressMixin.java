/*
 * Makes each Chef press that reaches a mastery-point award also count as a Culinarian restoration
 * in TrCustomUltimateEvolutionProgress. It passes along the same skill instance and entity that
 * the handler received.
 */
package com.github.syrabex.trcustom.mixin;

import com.github.syrabex.trcustom.abilities.skillhelpers.TrCustomUltimateEvolutionProgress;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.unique.ChefSkill;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ChefSkill.class, remap = false)
public abstract class ChefEvolutionProgressMixin {
    /**
     * An INVOKE injection runs just before every addMasteryPoint call in onPressed, since no
     * ordinal narrows it; the mastery award itself is untouched and happens right after.
     */
    @Inject(method = "onPressed", at = @At(value = "INVOKE", target = "Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;addMasteryPoint(Lnet/minecraft/world/entity/LivingEntity;)V"))
    private void trcustom$recordRestoration(ManasSkillInstance instance, LivingEntity entity, int ticksHeld,
            int castState, CallbackInfo ci) {
        TrCustomUltimateEvolutionProgress.recordCulinarianRestoration(instance, entity);
    }
}
