// Stand-in for Tensura's IAbilityCreator: a skill that offers skills in the skill creation menu and
// creates the one chosen.
package io.github.manasmods.tensura.ability.subclass;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.menu.SkillCreationMenu;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface IAbilityCreator {
    /** Seconds the creating mode waits after a creation. */
    default int getCreationCooldown(ManasSkillInstance instance, Player player) {
        return 60;
    }

    /** The remove time a created skill gets: -2 keeps it as an untimed temporary skill. */
    default int getCreatedSkillTimer(ManasSkillInstance instance, Player player) {
        return -2;
    }

    default void onGainingCreatingMastery(ManasSkillInstance instance, Player player) {
        instance.addMasteryPoint(player);
    }

    /** Creates the chosen skill: learns the prepared instance with its remove time. */
    default void onCreateAbility(ManasSkillInstance creator, Player player, ManasSkillInstance created) {
        SkillHelper.learnSkill(player, created, created.getRemoveTime(), Component.empty());
    }

    default boolean allowToCreateDuplicateAbility(ManasSkillInstance creator, Player player, ManasSkill created) {
        return false;
    }

    /** Opens the skill creation menu offering the registered skills among the ids, for the mode. */
    default void openSkillCreationMenu(ManasSkillInstance instance, Player player, int mode, List<ResourceLocation> skills) {
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return instance.getChatDisplayName(false);
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player opener) {
                return new SkillCreationMenu(containerId, instance.getSkill(), mode, skills);
            }
        });
    }
}
