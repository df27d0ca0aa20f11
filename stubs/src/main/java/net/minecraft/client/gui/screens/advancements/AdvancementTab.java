// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.gui.screens.advancements;

import net.minecraft.advancements.AdvancementHolder;

public class AdvancementTab {
    private final AdvancementHolder root;

    public AdvancementTab(AdvancementHolder root) {
        this.root = root;
    }

    public AdvancementHolder getRootAdvancement() {
        return root;
    }

    public boolean isMouseOver(int offsetX, int offsetY, double mouseX, double mouseY) {
        return false;
    }
}
