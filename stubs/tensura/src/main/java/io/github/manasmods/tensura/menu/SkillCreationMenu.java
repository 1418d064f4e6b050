// Stand-in for Tensura's skill creation menu: the skills an IAbilityCreator offers; clicking entry
// id creates that skill through the creator.
package io.github.manasmods.tensura.menu;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Resolves the offered ids through the skill registry and drops unknown ones, so button ids index
 * this filtered list; a click counts only if the creator's onCreateAbility leaves the new instance
 * in the player's storage, and only then sets cooldown, grants mastery and closes.
 */
public class SkillCreationMenu extends AbstractContainerMenu {
    private final ManasSkill ability;
    private final int mode;
    private final List<ManasSkill> skills;

    public SkillCreationMenu(int containerId, ManasSkill ability, int mode, List<ResourceLocation> skills) {
        super(containerId);
        this.ability = ability;
        this.mode = mode;
        this.skills = skills.stream().map(SkillAPI.getSkillRegistry()::get).filter(Objects::nonNull).toList();
    }

    public ManasSkill getAbility() {
        return ability;
    }

    public List<ManasSkill> getSkills() {
        return skills;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Creates entry id when the player holds the creating skill off cooldown; on success the
     * cooldown is set, creating mastery granted and the menu closed.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= skills.size() || !(ability instanceof IAbilityCreator creator)) {
            return false;
        }
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        Optional<ManasSkillInstance> creatorInstance = storage.getSkill(ability);
        ManasSkill selected = skills.get(id);
        if (creatorInstance.isEmpty() || creatorInstance.get().onCoolDown(mode)
                || (storage.getSkill(selected).isPresent() && !creator.allowToCreateDuplicateAbility(creatorInstance.get(), player, selected))) {
            return false;
        }
        ManasSkillInstance created = selected.createDefaultInstance();
        created.setRemoveTime(creator.getCreatedSkillTimer(creatorInstance.get(), player));
        creator.onCreateAbility(creatorInstance.get(), player, created);
        if (storage.getSkill(selected).orElse(null) != created) {
            return false;
        }
        creatorInstance.get().setCoolDown(creator.getCreationCooldown(creatorInstance.get(), player), mode);
        creator.onGainingCreatingMastery(creatorInstance.get(), player);
        player.closeContainer();
        return true;
    }
}
