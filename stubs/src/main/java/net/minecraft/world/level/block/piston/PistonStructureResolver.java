// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft, resolve always fails and the push list stays empty.
 */
public class PistonStructureResolver {
    private final Direction pushDirection;
    private final List<BlockPos> toPush = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.pushDirection = extending ? pistonDirection : pistonDirection.getOpposite();
    }

    public boolean resolve() { return false; }
    public List<BlockPos> getToPush() { return toPush; }
    public Direction getPushDirection() { return pushDirection; }
}
