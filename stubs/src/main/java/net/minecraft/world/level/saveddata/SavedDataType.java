// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.saveddata;

import java.util.function.Supplier;

public record SavedDataType<T>(String id, Supplier<T> constructor) {
}
