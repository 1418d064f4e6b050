// Stand-in for Architectury's EventResult: a listener either passes or interrupts the other listeners.
package dev.architectury.event;

public final class EventResult {
    private static final EventResult PASS = new EventResult(false);
    private static final EventResult FALSE = new EventResult(true);
    private final boolean interrupts;

    private EventResult(boolean interrupts) {
        this.interrupts = interrupts;
    }

    public static EventResult pass() {
        return PASS;
    }

    public static EventResult interruptFalse() {
        return FALSE;
    }

    public boolean interruptsFurtherEvaluation() {
        return interrupts;
    }

    /**
     * Any interrupting result counts as false here, while Architectury checks whether the held
     * value is false.
     */
    public boolean isFalse() {
        return interrupts;
    }
}
