/*
 * Lets a held or stored Hariti skill stand in for the Carnation skill's family instance. Each
 * static lookup checks HaritiSkill first. When it finds something, it returns that and skips
 * Carnation's own logic; an empty result falls through to the original. The removal hook answers
 * pass instead of running Carnation's removal handling when HaritiSkill reports that the removed
 * Carnation is being consumed.
 */
package com.github.syrabex.trcustom.mixin;

import com.github.syrabex.trcustom.abilities.skills.ultimate.HaritiSkill;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.Optional;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.github.syrabex.troverhaul.abilities.skills.unique.CarnationSkill", remap = false)
public abstract class TroverhaulCarnationSkillMixin {
    /**
     * A held Hariti takes priority over whatever Carnation would return; an empty Optional leaves
     * the original lookup in charge.
     */
    @Inject(method = "getOwnedFamilyInstance", at = @At("HEAD"), cancellable = true)
    private static void trcustom$getOwnedFamilyInstance(Player player, CallbackInfoReturnable<Optional<ManasSkillInstance>> cir) {
        Optional<ManasSkillInstance> hariti = HaritiSkill.getHariti(player);
        if (hariti.isPresent()) {
            cir.setReturnValue(hariti);
        }
    }

    /**
     * Applies the same priority to the stored family instance, using the stored Hariti lookup
     * instead of the held one.
     */
    @Inject(method = "getStoredFamilyInstance", at = @At("HEAD"), cancellable = true)
    private static void trcustom$getStoredFamilyInstance(Player player, CallbackInfoReturnable<Optional<ManasSkillInstance>> cir) {
        Optional<ManasSkillInstance> hariti = HaritiSkill.getStoredHariti(player);
        if (hariti.isPresent()) {
            cir.setReturnValue(hariti);
        }
    }

    /**
     * Only ever forces true; when Hariti is absent the original decides, so this hook never turns
     * a usable owner into an unusable one.
     */
    @Inject(method = "hasUsableFamilyOwner", at = @At("HEAD"), cancellable = true)
    private static void trcustom$hasUsableFamilyOwner(Player player, CallbackInfoReturnable<Boolean> cir) {
        if (HaritiSkill.getHariti(player).isPresent()) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "onSkillRemoved", at = @At("HEAD"), cancellable = true)
    private void trcustom$keepFamilyWhenCarnationIsConsumed(
            ManasSkillInstance removedInstance,
            LivingEntity livingEntity,
            Changeable<MutableComponent> removeMessage,
            CallbackInfoReturnable<EventResult> cir
    ) {
        // Returning pass here cancels the original body, so its removal handling is skipped only
        // in this consumption case.
        if (HaritiSkill.isConsumingCarnation(livingEntity, removedInstance)) {
            cir.setReturnValue(EventResult.pass());
        }
    }
}
