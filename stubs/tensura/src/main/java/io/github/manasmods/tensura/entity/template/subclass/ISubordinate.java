// Stand-in for Tensura's ISubordinate: an entity that can be tamed by a player and then serves as a subordinate.
package io.github.manasmods.tensura.entity.template.subclass;

import net.minecraft.world.entity.player.Player;

public interface ISubordinate {
    /**
     * Makes the player this entity's owner.
     */
    void tame(Player player);
}
