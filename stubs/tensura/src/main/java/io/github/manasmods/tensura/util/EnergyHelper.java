// Stand-in for Tensura's energy helper: EP, magicule maxima, paying skill costs, gaining and draining energy.
package io.github.manasmods.tensura.util;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public final class EnergyHelper {
    private EnergyHelper() {
    }

    /** EP is the sum of maximum magicule and maximum aura. */
    public static double getMaxEP(LivingEntity entity) {
        return getMaxMagicule(entity) + entity.getAttributeValue(TensuraAttributes.MAX_AURA);
    }

    public static double getMaxMagicule(LivingEntity entity) {
        return entity.getAttributeValue(TensuraAttributes.MAX_MAGICULE);
    }

    public static double getBaseMaxMagicule(LivingEntity entity) {
        AttributeInstance attribute = entity.getAttribute(TensuraAttributes.MAX_MAGICULE);
        return attribute == null ? getMaxMagicule(entity) : attribute.getBaseValue();
    }

    /** The skill's aura and magicule costs for the mode; see isOutOfEnergy(entity, aura, magicule). */
    public static boolean isOutOfEnergy(LivingEntity entity, ManasSkillInstance instance, int mode) {
        if (!(instance.getSkill() instanceof TensuraSkill skill)) {
            return false;
        }
        return isOutOfEnergy(entity, skill.getAuraCost(entity, instance, mode), skill.getMagiculeCost(entity, instance, mode));
    }

    /**
     * True (and a player is told) when the entity cannot pay; otherwise the costs are taken and the
     * answer is false. Players with infinite materials pay nothing.
     */
    public static boolean isOutOfEnergy(LivingEntity entity, double auraCost, double magiculeCost) {
        if (entity instanceof Player player && player.hasInfiniteMaterials()) {
            return false;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        String lack = existence.getMagicule() < magiculeCost ? "tensura.skill.lack_magicule"
                : existence.getAura() < auraCost ? "tensura.skill.lack_aura" : null;
        if (lack != null) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable(lack).withStyle(ChatFormatting.RED), true);
            }
            return true;
        }
        existence.setMagicule(existence.getMagicule() - Math.max(0.0D, magiculeCost));
        existence.setAura(existence.getAura() - Math.max(0.0D, auraCost));
        existence.markDirty();
        return false;
    }

    /** NORMAL stops at the maximum; OVERFLOW may pass it. */
    public static void gainMagicule(LivingEntity entity, double amount, GainType type) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        double gained = existence.getMagicule() + Math.max(0.0D, amount);
        existence.setMagicule(type == GainType.OVERFLOW ? gained : Math.max(existence.getMagicule(), Math.min(gained, getMaxMagicule(entity))));
        existence.markDirty();
    }

    /**
     * Drains magicule, or maximum magicule from its base, after ENERGY_DRAIN_EVENT listeners may
     * change the type, gain, amount and whether it is a fraction. A living attacker gains what was
     * taken. Returns the amount taken.
     */
    public static double drainEnergy(LivingEntity target, @Nullable Entity attacker, DrainType type, GainType gain,
                                     double amount, boolean percentage) {
        Changeable<DrainType> drainType = Changeable.of(type);
        Changeable<GainType> gainType = Changeable.of(gain);
        Changeable<Double> drained = Changeable.of(amount);
        Changeable<Boolean> fraction = Changeable.of(percentage);
        if (TensuraEntityEvents.ENERGY_DRAIN_EVENT.invoker().drain(target, attacker, drainType, gainType, drained, fraction).isFalse()) {
            return 0.0D;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        double taken;
        if (drainType.get() == DrainType.MAX_MAGICULE) {
            AttributeInstance max = target.getAttribute(TensuraAttributes.MAX_MAGICULE);
            if (max == null) {
                return 0.0D;
            }
            double requested = fraction.get() ? getMaxMagicule(target) * drained.get() : drained.get();
            taken = Math.max(0.0D, Math.min(max.getBaseValue(), requested));
            max.setBaseValue(max.getBaseValue() - taken);
            existence.setMagicule(Math.min(existence.getMagicule(), getMaxMagicule(target)));
        } else {
            double requested = fraction.get() ? existence.getMagicule() * drained.get() : drained.get();
            taken = Math.max(0.0D, Math.min(existence.getMagicule(), requested));
            existence.setMagicule(existence.getMagicule() - taken);
        }
        existence.markDirty();
        if (attacker instanceof LivingEntity living && taken > 0.0D) {
            gainMagicule(living, taken, gainType.get());
        }
        return taken;
    }

    public enum DrainType {
        MAGICULE, MAX_MAGICULE
    }

    public enum GainType {
        NORMAL, OVERFLOW
    }
}
