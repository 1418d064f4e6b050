package com.github.syrabex.trcustom.util;

/**
 * Mode arithmetic shared by the ultimates' nextMode.
 */
public final class TrCustomSkillMath {
    private TrCustomSkillMath() {}

    /**
     * The next mode, or the previous one when reverse, wrapping at both ends of 0..modes-1.
     */
    public static int cycleMode(int mode, int modes, boolean reverse) {
        if (modes <= 0) return 0;
        return Math.floorMod(reverse ? mode - 1 : mode + 1, modes);
    }
}
