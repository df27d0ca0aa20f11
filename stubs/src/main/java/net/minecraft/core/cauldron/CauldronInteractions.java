// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.core.cauldron;

public final class CauldronInteractions {
    public static final CauldronInteraction.Dispatcher EMPTY = new CauldronInteraction.Dispatcher();
    public static final CauldronInteraction.Dispatcher WATER = new CauldronInteraction.Dispatcher();
    public static final CauldronInteraction.Dispatcher LAVA = new CauldronInteraction.Dispatcher();
    public static final CauldronInteraction.Dispatcher POWDER_SNOW = new CauldronInteraction.Dispatcher();

    private CauldronInteractions() {}
}
