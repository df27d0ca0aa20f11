// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.component;

public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();
}
