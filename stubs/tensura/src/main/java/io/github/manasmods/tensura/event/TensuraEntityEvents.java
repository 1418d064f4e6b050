// Stand-in for Tensura's entity events, fired where Tensura (and the skills using it) move, tame,
// drain or spiritually hurt entities.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class TensuraEntityEvents {
    /** Before a skill forces an entity to move; interruptFalse vetoes, the motion may be changed. */
    public static final Event<ForceMovement> FORCE_MOVEMENT_EVENT = new Event<>(ForceMovement.class);
    /** Before an entity is tamed by force; interruptFalse vetoes. */
    public static final Event<ForceTame> FORCE_TAME_EVENT = new Event<>(ForceTame.class);
    /** Before energy is drained from an entity (EnergyHelper.drainEnergy); everything may be changed. */
    public static final Event<EnergyDrain> ENERGY_DRAIN_EVENT = new Event<>(EnergyDrain.class);
    /** Before spiritual damage lands (TensuraDamageHelper.directSpiritualHurt). */
    public static final Event<SpiritualHurt> SPIRITUAL_HURT_EVENT = new Event<>(SpiritualHurt.class);

    private TensuraEntityEvents() {
    }

    @FunctionalInterface
    public interface ForceMovement {
        EventResult move(LivingEntity target, @Nullable LivingEntity mover, @Nullable ManasSkillInstance instance, Changeable<Vec3> motion);
    }

    @FunctionalInterface
    public interface ForceTame {
        EventResult tame(LivingEntity target, LivingEntity tamer, boolean forced);
    }

    @FunctionalInterface
    public interface EnergyDrain {
        EventResult drain(LivingEntity target, @Nullable Entity attacker, Changeable<EnergyHelper.DrainType> drainType,
                          Changeable<EnergyHelper.GainType> gainType, Changeable<Double> amount, Changeable<Boolean> percentage);
    }

    @FunctionalInterface
    public interface SpiritualHurt {
        EventResult hurt(LivingEntity target, @Nullable Entity attacker, float amount, Changeable<Float> resistPercentage,
                         Changeable<Float> damage, Changeable<DamageSource> source);
    }
}
