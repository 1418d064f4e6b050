// Stand-in for Minecraft's HolderLookup: its Provider is the registry context of (de)serialisation.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
