// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class Hud {
    private void extractHotbarAndDecorations(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
    }

    private void extractSelectedItemName(GuiGraphicsExtractor graphics) {
    }

    private void extractCrosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
    }
}
