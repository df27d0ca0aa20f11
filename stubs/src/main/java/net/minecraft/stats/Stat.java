// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
}
