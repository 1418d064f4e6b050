// Stand-in for Tensura's ability storage: the ability slots of the active preset and stored water and lava.
package io.github.manasmods.tensura.storage.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public interface IAbility {
    int SLOTS = 3;

    AbilitySlot getAbilitySlot(int slot);

    void setAbilitySlot(int slot, @Nullable ManasSkill skill, int mode);

    /** Empties every slot holding the skill. */
    void removeSkillFromPresets(ManasSkill skill);

    double getWaterPoint();

    void setWaterPoint(double water);

    double getLavaPoint();

    void setLavaPoint(double lava);

    /** Nothing to send: the stand-in has no client. */
    default void markDirty() {
    }

    record AbilitySlot(@Nullable ManasSkill skill, int mode) {
        public static final AbilitySlot EMPTY = new AbilitySlot(null, 0);

        public @Nullable ManasSkill getSkill() {
            return skill;
        }

        public int getMode() {
            return mode;
        }
    }

    final class Abilities implements IAbility {
        private final AbilitySlot[] slots = new AbilitySlot[SLOTS];
        private double water;
        private double lava;

        public Abilities() {
            Arrays.fill(slots, AbilitySlot.EMPTY);
        }

        @Override
        public AbilitySlot getAbilitySlot(int slot) {
            return slots[slot];
        }

        @Override
        public void setAbilitySlot(int slot, @Nullable ManasSkill skill, int mode) {
            slots[slot] = new AbilitySlot(skill, mode);
        }

        @Override
        public void removeSkillFromPresets(ManasSkill skill) {
            for (int slot = 0; slot < SLOTS; slot++) {
                if (slots[slot].skill() == skill) {
                    slots[slot] = AbilitySlot.EMPTY;
                }
            }
        }

        @Override
        public double getWaterPoint() {
            return water;
        }

        @Override
        public void setWaterPoint(double water) {
            this.water = water;
        }

        @Override
        public double getLavaPoint() {
            return lava;
        }

        @Override
        public void setLavaPoint(double lava) {
            this.lava = lava;
        }
    }
}
