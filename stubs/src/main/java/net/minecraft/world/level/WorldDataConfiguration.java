// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level;

public class WorldDataConfiguration {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration();
}
