// Stand-in for Tensura's damage helper: spiritual damage, which lowers spiritual health after
// SPIRITUAL_HURT_EVENT listeners have had their say.
package io.github.manasmods.tensura.damage;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public final class TensuraDamageHelper {
    /** The level Spiritual Attack Nullification resists at. */
    public static final float NULLIFICATION_LEVEL = 2.0F;

    private TensuraDamageHelper() {
    }

    /** Resisted fully while the target has Spiritual Attack Nullification toggled, unless the source bypasses it. */
    public static float directSpiritualHurt(LivingEntity target, @Nullable Entity attacker, DamageSource source, float amount) {
        boolean bypassed = source instanceof TensuraDamageSource tensura && tensura.tensura$getResistanceBypassLevel() >= NULLIFICATION_LEVEL;
        boolean nullified = !bypassed && SkillUtils.isSkillToggled(target, ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get());
        return directSpiritualHurt(target, attacker, source, amount, nullified ? 1.0F : 0.0F);
    }

    /**
     * Deals amount times (1 - resistPercentage) to the target's spiritual health, floored at 0, and
     * returns what was dealt. Listeners may change the resistance, the amount and the source, or
     * cancel with interruptFalse.
     */
    public static float directSpiritualHurt(LivingEntity target, @Nullable Entity attacker, DamageSource source, float amount,
                                            float resistPercentage) {
        if (amount <= 0.0F || !target.isAlive()) {
            return 0.0F;
        }
        Changeable<Float> resist = Changeable.of(resistPercentage);
        Changeable<Float> damage = Changeable.of(amount);
        Changeable<DamageSource> changedSource = Changeable.of(source);
        if (TensuraEntityEvents.SPIRITUAL_HURT_EVENT.invoker().hurt(target, attacker, amount, resist, damage, changedSource).isFalse()) {
            return 0.0F;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        float dealt = (float) Math.min(existence.getSpiritualHealth(),
                Math.max(0.0F, damage.get() * (1.0F - Math.max(0.0F, Math.min(1.0F, resist.get())))));
        existence.setSpiritualHealth(existence.getSpiritualHealth() - dealt);
        existence.markDirty();
        return dealt;
    }
}
