// Stand-in for Tensura's Creator unique skill: creates one of the configured unique skills through
// the skill creation menu.
package io.github.manasmods.tensura.ability.skill.unique;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;
import io.github.manasmods.tensura.config.ability.skill.UniqueSkillConfig;

import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class CreatorSkill extends Skill implements IAbilityCreator {
    public static final String CREATOR_ID = "tensura:creator";

    public CreatorSkill() {
        super(SkillType.UNIQUE);
    }

    /** Opens the creation menu with the configured unique skills the player does not hold. */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof Player player) || player.level().isClientSide()) {
            return;
        }
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        List<ResourceLocation> skills = ConfigRegistry.getConfig(UniqueSkillConfig.class).Creator.uniqueSkills.stream()
                .map(ResourceLocation::tryParse)
                .filter(Objects::nonNull)
                .filter(id -> {
                    ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
                    return skill != null && skill != this && storage.getSkill(skill).isEmpty();
                })
                .toList();
        if (skills.isEmpty()) {
            player.displayClientMessage(Component.translatable("tensura.skill.creator.nothing").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        openSkillCreationMenu(instance, player, mode, skills);
    }

    /** Marks the created skill as Creator's and learns it; the creator remembers it as CreatedSkill. */
    @Override
    public void onCreateAbility(ManasSkillInstance creator, Player player, ManasSkillInstance created) {
        created.getOrCreateTag().putString("Creator", CREATOR_ID);
        if (created.getSkillId() == null || !SkillHelper.learnSkill(player, created, created.getRemoveTime(), Component.empty())) {
            return;
        }
        creator.getOrCreateTag().putString("CreatedSkill", created.getSkillId().toString());
        creator.markDirty();
    }
}
