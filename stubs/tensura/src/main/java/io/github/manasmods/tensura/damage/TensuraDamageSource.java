// Stand-in for Tensura's damage source: a damage source that may carry the skill instance that made
// it, a spiritual flag and a resistance bypass level.
package io.github.manasmods.tensura.damage;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class TensuraDamageSource extends DamageSource {
    private final @Nullable ManasSkillInstance ability;
    private final int mode;
    private boolean spiritual;
    private float resistanceBypassLevel;

    public TensuraDamageSource(Holder<DamageType> type, @Nullable Entity direct, @Nullable Entity causing,
                               @Nullable ManasSkillInstance ability, int mode) {
        super(type, direct, causing);
        this.ability = ability;
        this.mode = mode;
    }

    public @Nullable ManasSkillInstance tensura$getAbilityInstance() {
        return ability;
    }

    public int tensura$getMode() {
        return mode;
    }

    public boolean tensura$isSpiritual() {
        return spiritual;
    }

    public void tensura$setSpiritual() {
        this.spiritual = true;
    }

    /** Resistances of a lower level than this do not reduce the damage. */
    public float tensura$getResistanceBypassLevel() {
        return resistanceBypassLevel;
    }

    public void tensura$setResistanceBypassLevel(float level) {
        this.resistanceBypassLevel = level;
    }
}
