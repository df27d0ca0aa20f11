// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;

    public PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }
    public boolean isDone() { return true; }
    public void stop() { }
    public void tick() { }
}
