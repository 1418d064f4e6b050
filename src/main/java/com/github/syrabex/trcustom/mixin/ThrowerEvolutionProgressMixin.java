/*
 * Counts Thrower uses toward the Heracles evolution by injecting into ThrowerSkill's two throw
 * paths. Each hook sits just before one call inside its target method, so it fires only when the
 * method reaches that call. An item throw that returns earlier, such as with an empty hand,
 * records nothing. Both hooks pass only the skill instance and the thrower to the progress
 * recorder.
 */
package com.github.syrabex.trcustom.mixin;

import com.github.syrabex.trcustom.abilities.skillhelpers.TrCustomUltimateEvolutionProgress;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.unique.ThrowerSkill;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * remap = false makes Mixin use the target method names and descriptors exactly as written, with
 * no name mapping.
 */
@Mixin(value = ThrowerSkill.class, remap = false)
public abstract class ThrowerEvolutionProgressMixin {
    /** Just before throwItem adds the thrown projectile to the level. */
    @Inject(method = "throwItem", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;addFreshEntity(Lnet/minecraft/world/entity/Entity;)Z"))
    private void trcustom$recordProjectileThrow(ManasSkillInstance instance, LivingEntity thrower,
            CallbackInfoReturnable<Boolean> cir) {
        TrCustomUltimateEvolutionProgress.recordHeraclesProjectileThrow(instance, thrower);
    }

    /** Just before throwEntity pushes the target away. */
    @Inject(method = "throwEntity", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;setDeltaMovement(Lnet/minecraft/world/phys/Vec3;)V"))
    private void trcustom$recordEntityThrow(ManasSkillInstance instance, LivingEntity thrower, LivingEntity target,
            CallbackInfoReturnable<Boolean> cir) {
        // The count is credited to the thrower. The thrown target is received but plays no part in
        // the count.
        TrCustomUltimateEvolutionProgress.recordHeraclesEntityThrow(instance, thrower);
    }
}
