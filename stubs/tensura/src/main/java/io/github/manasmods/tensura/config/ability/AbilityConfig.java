// Stand-in for Tensura's base ability config, read through ConfigRegistry.
package io.github.manasmods.tensura.config.ability;

public class AbilityConfig {
    public Mastery Mastery = new Mastery();

    public static class Mastery {
        /** Held skills gain a mastery point every this many ticks. */
        public int masteryHoldTick = 20;
    }
}
