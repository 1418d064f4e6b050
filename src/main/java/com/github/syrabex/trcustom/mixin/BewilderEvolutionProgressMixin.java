/*
 * Hooks the Bewilder skill's press handler so that its actions feed progress counters in
 * TrCustomUltimateEvolutionProgress. Two injections fire just before the second and third
 * setTemporaryOwner calls and record a Siren mind-control event for the caster's skill instance. A
 * redirect wraps every hurt call in the handler. When a hit lands from an ability-backed damage
 * source, it records a Siren kill command for the attacking entity.
 */
package com.github.syrabex.trcustom.mixin;

import com.github.syrabex.trcustom.abilities.skillhelpers.TrCustomUltimateEvolutionProgress;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.unique.BewilderSkill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BewilderSkill.class, remap = false)
public abstract class BewilderEvolutionProgressMixin {
    /**
     * Ordinal 1 picks the second setTemporaryOwner call in onPressed, counting from 0, and the
     * hook runs immediately before it; the original call still runs.
     */
    @Inject(method = "onPressed", at = @At(value = "INVOKE", target = "Lio/github/manasmods/tensura/storage/ep/IExistence;setTemporaryOwner(Ljava/util/UUID;)V", ordinal = 1))
    private void trcustom$recordTargetMindControl(ManasSkillInstance instance, LivingEntity entity, int ticksHeld,
            int castState, CallbackInfo ci) {
        TrCustomUltimateEvolutionProgress.recordSirenMindControl(instance, entity);
    }

    /**
     * Records the same event as the previous hook, but at the third setTemporaryOwner call
     * (ordinal 2), so each of the two call sites counts on its own.
     */
    @Inject(method = "onPressed", at = @At(value = "INVOKE", target = "Lio/github/manasmods/tensura/storage/ep/IExistence;setTemporaryOwner(Ljava/util/UUID;)V", ordinal = 2))
    private void trcustom$recordAreaMindControl(ManasSkillInstance instance, LivingEntity entity, int ticksHeld,
            int castState, CallbackInfo ci) {
        TrCustomUltimateEvolutionProgress.recordSirenMindControl(instance, entity);
    }

    /**
     * With no ordinal, this redirect replaces every hurt call inside onPressed, so each of them
     * has to go through the real hurt below.
     */
    @Redirect(method = "onPressed", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z", remap = false))
    private boolean trcustom$recordKillCommand(LivingEntity target,
            DamageSource source, float amount) {
        // The wrapped call must be made here; skipping it would drop the damage entirely.
        boolean hurt = target.hurt(source, amount);

        // Only landed hits count: a false return, a plain DamageSource or a source entity that is
        // not living records nothing.
        if (hurt && source instanceof TensuraDamageSource tensuraDamageSource
                && source.getEntity() instanceof LivingEntity owner) {
            ManasSkillInstance ability = tensuraDamageSource.tensura$getAbilityInstance();

            // A Tensura damage source may carry no ability instance, and in that case the kill is
            // not recorded.
            if (ability != null) {
                TrCustomUltimateEvolutionProgress.recordSirenKillCommand(ability, owner);
            }
        }

        // Passing back the real result leaves onPressed's own branching on the hurt outcome
        // unchanged.
        return hurt;
    }
}
