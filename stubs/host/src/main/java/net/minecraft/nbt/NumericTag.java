// Stand-in for Minecraft's numeric tags (byte, int, long, float, double): an immutable number.
package net.minecraft.nbt;

/**
 * One class covers every numeric kind, where Minecraft has ByteTag, IntTag, LongTag and others.
 */
final class NumericTag implements Tag {
    private final byte id;
    final Number value;

    NumericTag(int id, Number value) {
        this.id = (byte) id;
        this.value = value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return value.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumericTag tag && id == tag.id && value.equals(tag.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
