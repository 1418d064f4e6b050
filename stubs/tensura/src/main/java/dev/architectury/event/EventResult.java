// Stand-in for Architectury's EventResult: a listener either passes or interrupts the other listeners.
package dev.architectury.event;

public final class EventResult {
    private static final EventResult PASS = new EventResult(false, false);
    private static final EventResult FALSE = new EventResult(true, false);
    private static final EventResult TRUE = new EventResult(true, true);
    private final boolean interrupts;
    private final boolean value;

    private EventResult(boolean interrupts, boolean value) {
        this.interrupts = interrupts;
        this.value = value;
    }

    public static EventResult pass() {
        return PASS;
    }

    public static EventResult interruptFalse() {
        return FALSE;
    }

    public static EventResult interruptTrue() {
        return TRUE;
    }

    public boolean interruptsFurtherEvaluation() {
        return interrupts;
    }

    public boolean isFalse() {
        return interrupts && !value;
    }

    public boolean isTrue() {
        return interrupts && value;
    }
}
