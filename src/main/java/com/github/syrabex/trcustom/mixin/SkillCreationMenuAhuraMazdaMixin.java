/*
 * Takes over button clicks in the skill creation menu when the menu's ability is an
 * AhuraMazdaSkill, and leaves every other menu to the original method. The click id indexes the
 * menu's skill list. On the server, the selection goes to AhuraMazdaSkill together with the
 * player's stored instance of that ability and the menu mode. On success the player hears a cast
 * sound, the menu closes, and both the instance and the player's skill storage are marked dirty.
 */
package com.github.syrabex.trcustom.mixin;

import com.github.syrabex.trcustom.abilities.skills.ultimate.AhuraMazdaSkill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.menu.SkillCreationMenu;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SkillCreationMenu.class, remap = false)
public class SkillCreationMenuAhuraMazdaMixin {
    /**
     * HEAD with cancellable lets the hook set the return value; once a value is set, the original
     * clickMenuButton body does not run.
     */
    @Inject(method = "clickMenuButton", at = @At("HEAD"), cancellable = true)
    private void trcustom$handleAhuraMazdaCreation(Player player, int id, CallbackInfoReturnable<Boolean> cir) {
        SkillCreationMenu menu = (SkillCreationMenu) (Object) this;
        // Returning without setting a value lets the original method handle menus for any other
        // ability.
        if (!(menu.getAbility() instanceof AhuraMazdaSkill ahuraMazdaSkill)) {
            return;
        }

        // Guards the list lookup below: with 3 skills only ids 0 to 2 pass, and anything else
        // reports failure.
        if (id < 0 || id >= menu.getSkills().size()) {
            cir.setReturnValue(false);
            return;
        }

        // The client only reports the click as handled; the creation itself is done by the
        // server's copy of the menu.
        if (player.level().isClientSide()) {
            cir.setReturnValue(true);
            return;
        }

        if (!(player instanceof ServerPlayer serverPlayer)) {
            cir.setReturnValue(false);
            return;
        }

        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        Optional<ManasSkillInstance> creatorOptional = storage.getSkill(menu.getAbility());
        ManasSkill selectedSkill = menu.getSkills().get(id);
        // Short-circuits to false when the player does not hold the menu's ability, so the get()
        // calls below are reached only when the Optional is present.
        boolean created = creatorOptional.isPresent()
                && ahuraMazdaSkill.handleSkillCreationMenuSelection(
                        serverPlayer,
                        creatorOptional.get(),
                        menu.getMode(),
                        selectedSkill
                );

        // Both the instance and the whole storage are marked dirty so that the change made by the
        // creation is flagged at both levels.
        if (created) {
            player.playNotifySound(TensuraSoundEvents.GENERIC_CAST.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            player.closeContainer();
            creatorOptional.get().markDirty();
            storage.markDirty();
        }

        // This line is reached for both outcomes, so the original method is skipped even when
        // creation fails.
        cir.setReturnValue(created);
    }
}
