// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public void onMove(long window, double x, double y, double dx, double dy) {
        xpos = x;
        ypos = y;
    }

    /**
     * Scrolling is ignored here, unlike Minecraft, which passes it to the open screen or to the
     * hotbar.
     */
    private void onScroll(long window, double xOffset, double yOffset) {}

    /**
     * Unlike Minecraft, clicks never update key mappings here, so mappings bound to mouse buttons
     * never go down; a press only reaches the open screen.
     */
    public void onButton(long window, MouseButtonInfo info, int action) {
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = minecraft.gui.screen();
        if (screen != null && action == InputConstants.PRESS) {
            Window w = minecraft.getWindow();
            screen.mouseClicked(new MouseButtonEvent(getScaledXPos(w), getScaledYPos(w), info), false);
        }
    }

    public double getScaledXPos(Window window) {
        return xpos * window.getGuiScaledWidth() / window.getScreenWidth();
    }

    public double getScaledYPos(Window window) {
        return ypos * window.getGuiScaledHeight() / window.getScreenHeight();
    }
}
