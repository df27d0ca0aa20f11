// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    public void keyPress(long window, int action, KeyEvent event) {
        KeyMapping.set(event.key(), action != InputConstants.RELEASE);
    }
}
