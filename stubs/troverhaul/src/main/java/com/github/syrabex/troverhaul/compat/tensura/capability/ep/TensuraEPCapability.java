// Stand-in for troverhaul's TensuraEPCapability: a player's EP (maximum magicule plus aura) and current EP (magicule plus aura) over Tensura's storages.
package com.github.syrabex.troverhaul.compat.tensura.capability.ep;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;

public final class TensuraEPCapability {
    private TensuraEPCapability() {
    }

    public static double getEP(Player player) {
        return EnergyHelper.getMaxEP(player);
    }

    /**
     * Sets the EP; the difference goes to the maximum magicule base, which never drops below 0.
     */
    public static void setLivingEP(Player player, double ep) {
        AttributeInstance maxMagicule = player.getAttribute(TensuraAttributes.MAX_MAGICULE);
        if (maxMagicule == null) {
            return;
        }
        maxMagicule.setBaseValue(Math.max(0.0D, maxMagicule.getBaseValue() + ep - getEP(player)));
    }

    public static double getCurrentEP(Player player) {
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        return existence.getMagicule() + existence.getAura();
    }

    /**
     * Sets the current EP; the difference goes to magicule, which never drops below 0.
     */
    public static void setCurrentLivingEP(Player player, double currentEP) {
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        existence.setMagicule(Math.max(0.0D, existence.getMagicule() + currentEP - getCurrentEP(player)));
        existence.markDirty();
    }
}
