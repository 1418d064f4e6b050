// Stand-in for Tensura's object selection helper: the nearest entity along an entity's look ray.
package io.github.manasmods.tensura.util;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class ObjectSelectionHelper {
    private static final double DEFAULT_INFLATE = 0.5D;

    private ObjectSelectionHelper() {
    }

    public static @Nullable LivingEntity getTargetingEntity(LivingEntity source, double range, boolean includeAllies) {
        return getTargetingEntity(LivingEntity.class, source, range, DEFAULT_INFLATE, includeAllies, true, true);
    }

    public static @Nullable Entity getTargetingEntity(LivingEntity source, double range, double inflate, boolean includeAllies,
                                                      boolean aliveOnly, boolean livingOnly) {
        return getTargetingEntity(Entity.class, source, range, inflate, includeAllies, aliveOnly, livingOnly);
    }

    /**
     * The entity of the type nearest to the eyes whose box, grown by inflate, the look ray within
     * range passes through. The source is never chosen; team allies only with includeAllies, while
     * tamed or controlled subordinates stay selectable (Siren possesses and kills them by look).
     */
    public static <T extends Entity> @Nullable T getTargetingEntity(Class<T> type, LivingEntity source, double range, double inflate,
                                                                    boolean includeAllies, boolean aliveOnly, boolean livingOnly) {
        Vec3 eye = source.getEyePosition();
        Vec3 end = eye.add(source.getLookAngle().scale(range));
        T best = null;
        double bestDistance = Double.MAX_VALUE;
        AABB area = source.getBoundingBox().inflate(range + inflate);
        for (T candidate : source.level().getEntitiesOfClass(type, area, entity -> entity != source)) {
            if ((aliveOnly && !candidate.isAlive()) || (livingOnly && !(candidate instanceof LivingEntity))) {
                continue;
            }
            if (!includeAllies && candidate.isAlliedTo(source)) {
                continue;
            }
            AABB box = candidate.getBoundingBox().inflate(inflate);
            Optional<Vec3> hit = box.contains(eye) ? Optional.of(eye) : box.clip(eye, end);
            if (hit.isPresent() && eye.distanceToSqr(hit.get()) < bestDistance) {
                bestDistance = eye.distanceToSqr(hit.get());
                best = candidate;
            }
        }
        return best;
    }
}
