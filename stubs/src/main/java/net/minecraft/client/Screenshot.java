// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client;

public class Screenshot {
    public static void grab(Minecraft minecraft, boolean notify) {
    }
}
