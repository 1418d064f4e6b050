// Stand-in for Minecraft's AbstractContainerMenu: an open screen's server side (no slots or sync here).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
    public final int containerId;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    /** A button press of the screen; true if handled. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /** Called when the player closes the menu. */
    public void removed(Player player) {
    }
}
