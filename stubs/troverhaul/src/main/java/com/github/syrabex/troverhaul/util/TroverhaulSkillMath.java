// Stand-in for troverhaul's TroverhaulSkillMath: mode cycling shared by its skills.
package com.github.syrabex.troverhaul.util;

public final class TroverhaulSkillMath {
    private TroverhaulSkillMath() {
    }

    /**
     * The next mode, or the previous one when reverse, wrapping at both ends. With no modes the
     * mode stays 0.
     */
    public static int cycleMode(int mode, int modes, boolean reverse) {
        if (modes <= 0) {
            return 0;
        }
        return Math.floorMod(mode + (reverse ? -1 : 1), modes);
    }
}
