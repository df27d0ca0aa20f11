// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    private final Component message;

    public ConfirmScreen(Component title, Component message) {
        super(title);
        this.message = message;
    }
}
