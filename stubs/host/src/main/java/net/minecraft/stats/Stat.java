// Stand-in for Minecraft's Stat: one statistic, a type applied to a value.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
}
