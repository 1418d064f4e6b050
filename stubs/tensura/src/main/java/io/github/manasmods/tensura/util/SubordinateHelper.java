// Stand-in for Tensura's subordinate helper: ownership through the existence storage.
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class SubordinateHelper {
    private SubordinateHelper() {
    }

    /** A target whose permanent or temporary owner is the owner. */
    public static boolean isSubordinate(LivingEntity owner, LivingEntity target) {
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        return owner.getUUID().equals(existence.getPermanentOwner()) || owner.getUUID().equals(existence.getTemporaryOwner());
    }

    public static void removeTarget(Mob mob) {
        mob.setTarget(null);
    }
}
