/*
 * After the Creator skill finishes creating an ability, passes the creating player, the Creator
 * instance and the newly created skill instance to AhuraMazdaSkill so that it can count creations
 * toward its requirements.
 */
package com.github.syrabex.trcustom.mixin;

import com.github.syrabex.trcustom.abilities.skills.ultimate.AhuraMazdaSkill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.unique.CreatorSkill;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CreatorSkill.class, remap = false)
public class CreatorSkillCreationCounterMixin {
    /**
     * TAIL puts the hook before the final return of onCreateAbility, so it sees the state after
     * creation; an early return inside the method skips it.
     */
    @Inject(method = "onCreateAbility", at = @At("TAIL"))
    private void trcustom$countAhuraMazdaCreationRequirements(ManasSkillInstance creator, Player player,
            ManasSkillInstance createdSkill, CallbackInfo ci) {
        AhuraMazdaSkill.recordCreatorCreation(player, creator, createdSkill);
    }
}
