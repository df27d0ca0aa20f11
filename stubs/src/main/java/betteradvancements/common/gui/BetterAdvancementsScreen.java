// Stand-in for Better Advancements (not available here): only what this mod uses.
package betteradvancements.common.gui;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.minecraft.network.chat.Component;

public class BetterAdvancementsScreen extends Screen {
    private static int tabPage;

    private Map<AdvancementHolder, BetterAdvancementTab> tabs = new LinkedHashMap<>();
    private ClientAdvancements clientAdvancements;
    private int internalWidth;
    private int internalHeight;

    public BetterAdvancementsScreen(ClientAdvancements clientAdvancements) {
        super(Component.translatable("gui.advancements"));
        this.clientAdvancements = clientAdvancements;
    }

    /**
     * Ignores every click and returns false, whereas the real screen handles clicks on its tabs.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }
}
