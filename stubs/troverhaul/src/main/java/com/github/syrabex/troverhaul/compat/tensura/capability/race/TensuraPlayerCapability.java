// Stand-in for troverhaul's TensuraPlayerCapability: a player's current magicule, read from Tensura's existence storage.
package com.github.syrabex.troverhaul.compat.tensura.capability.race;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.entity.player.Player;

public final class TensuraPlayerCapability {
    private TensuraPlayerCapability() {
    }

    public static double getMagicule(Player player) {
        return TensuraStorages.getExistenceFrom(player).getMagicule();
    }

    public static void setMagicule(Player player, double magicule) {
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        existence.setMagicule(magicule);
        existence.markDirty();
    }
}
