// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public static final GameEvent FLUID_PICKUP = new GameEvent(), FLUID_PLACE = new GameEvent();
}
