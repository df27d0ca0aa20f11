// Stand-in for Minecraft 26.3 (Blaze3D) (not available here): only what this mod uses.
package com.mojang.blaze3d.platform;

public class Window {
    private final int screenWidth = 854;
    private final int screenHeight = 480;
    private int guiScale = 1;
    private boolean focused = true;
    private String title = "";

    public long handle() {
        return 0L;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public void setGuiScale(int scale) {
        guiScale = Math.max(1, scale);
    }

    /**
     * Rounds down, so 854 at scale 3 gives 284 here; vanilla rounds the scaled size up, to 285.
     */
    public int getGuiScaledWidth() {
        return screenWidth / guiScale;
    }

    public int getGuiScaledHeight() {
        return screenHeight / guiScale;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFocused() {
        return focused;
    }

    private void onFocus(boolean focused) {
        this.focused = focused;
    }
}
