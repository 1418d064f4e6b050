// Stand-in for Tensura's race helpers, over the race kept in the existence storage.
package io.github.manasmods.tensura.race;

import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class RaceUtils {
    private RaceUtils() {
    }

    /** Spirit races (a race path naming "spirit") have no physical body to tame first. */
    public static boolean isSpiritual(LivingEntity entity) {
        ResourceLocation race = TensuraStorages.getExistenceFrom(entity).getRace();
        return race != null && race.getPath().contains("spirit");
    }
}
