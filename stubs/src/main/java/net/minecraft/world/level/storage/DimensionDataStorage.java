// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Map<SavedDataType<?>, Object> data = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T computeIfAbsent(SavedDataType<T> type) { return (T) data.computeIfAbsent(type, k -> type.constructor().get()); }
}
