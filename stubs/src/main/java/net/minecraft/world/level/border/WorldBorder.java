// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    public boolean isWithinBounds(BlockPos pos) { return true; }
}
