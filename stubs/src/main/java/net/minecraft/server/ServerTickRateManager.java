// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.server;

public class ServerTickRateManager {
    private float tickRate = 20.0F;
    private boolean frozen;
    private long sprintTicks;

    public void setTickRate(float tickRate) { this.tickRate = tickRate; }
    public void setFrozen(boolean frozen) { this.frozen = frozen; }
    public boolean requestGameToSprint(int ticks) { sprintTicks = ticks; return false; }
}
