// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.levelgen.WorldDimensions;

public class WorldPresets {
    public static WorldDimensions createNormalWorldDimensions(HolderLookup.Provider registries) { return new WorldDimensions(); }
    public static WorldDimensions createTestWorldDimensions(HolderLookup.Provider registries) { return new WorldDimensions(); }
}
