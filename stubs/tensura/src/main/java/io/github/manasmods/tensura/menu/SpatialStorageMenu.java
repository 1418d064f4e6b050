// Stand-in for Tensura's spatial storage menu: shows a skill's container and saves it back into the
// skill's "SpatialStorage" list when closed.
package io.github.manasmods.tensura.menu;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.menu.container.SpatialStorageContainer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class SpatialStorageMenu extends AbstractContainerMenu {
    private final SpatialStorageContainer container;
    private final ManasSkillInstance instance;

    public SpatialStorageMenu(int containerId, SpatialStorageContainer container, ManasSkillInstance instance) {
        super(containerId);
        this.container = container;
        this.instance = instance;
    }

    public SpatialStorageContainer getContainer() {
        return container;
    }

    @Override
    public void removed(Player player) {
        instance.getOrCreateTag().put("SpatialStorage", container.createTag(player.level().registryAccess()));
        instance.markDirty();
    }
}
