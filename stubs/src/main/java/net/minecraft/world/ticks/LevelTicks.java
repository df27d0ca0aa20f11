// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;

public class LevelTicks<T> {
    private final List<ScheduledTick<T>> ticks = new ArrayList<>();

    public void schedule(ScheduledTick<T> tick) { ticks.add(tick); }
    /**
     * Ticks are never run or removed, so matches persist.
     */
    public boolean hasScheduledTick(BlockPos pos, T type) {
        for (ScheduledTick<T> t : ticks) if (t.type() == type && t.pos().getX() == pos.getX() && t.pos().getY() == pos.getY() && t.pos().getZ() == pos.getZ()) return true;
        return false;
    }
}
