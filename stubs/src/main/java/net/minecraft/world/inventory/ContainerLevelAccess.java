// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.inventory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = new ContainerLevelAccess() {};

    static ContainerLevelAccess create(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {};
    }
}
