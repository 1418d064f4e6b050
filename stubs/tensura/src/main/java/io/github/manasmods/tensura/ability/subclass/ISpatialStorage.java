// Stand-in for Tensura's ISpatialStorage: a skill with a storage container the player can open.
package io.github.manasmods.tensura.ability.subclass;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.menu.SpatialStorageMenu;
import io.github.manasmods.tensura.menu.container.SpatialStorageContainer;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface ISpatialStorage {
    /** The skill's container, filled from what the instance stores. */
    SpatialStorageContainer getSpatialStorage(ManasSkillInstance instance, HolderLookup.Provider provider);

    /** Opens the container in a SpatialStorageMenu, which saves it back into the instance on closing. */
    default void openSpatialStorage(Player player, ManasSkillInstance instance) {
        if (player.level().isClientSide()) {
            return;
        }
        SpatialStorageContainer container = getSpatialStorage(instance, player.level().registryAccess());
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return instance.getChatDisplayName(false);
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player opener) {
                return new SpatialStorageMenu(containerId, container, instance);
            }
        });
    }
}
