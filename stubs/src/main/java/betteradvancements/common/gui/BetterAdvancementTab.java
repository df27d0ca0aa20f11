// Stand-in for Better Advancements (not available here): only what this mod uses.
package betteradvancements.common.gui;

import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.DisplayInfo;

public class BetterAdvancementTab {
    private final BetterAdvancementTabType type;
    private final int index;
    private final AdvancementNode rootNode;
    private final DisplayInfo display;

    public BetterAdvancementTab(BetterAdvancementTabType type, int index, AdvancementNode rootNode, DisplayInfo display) {
        this.type = type;
        this.index = index;
        this.rootNode = rootNode;
        this.display = display;
    }

    public AdvancementNode getRootNode() {
        return rootNode;
    }

    /**
     * Always false in this stub, whereas Better Advancements tests the mouse against the tab's
     * bounds.
     */
    public boolean isMouseOver(int left, int top, int width, int height, double mouseX, double mouseY) {
        return false;
    }

    public void drawContents() {
        display.background();
    }
}
