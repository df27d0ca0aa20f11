// Stand-in for Roughly Enough Items (not available here): only what this mod uses.
package me.shedaniel.rei.api.client.registry.display;

import java.util.List;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import net.minecraft.network.chat.Component;

public interface DisplayCategory<T extends Display> {
    CategoryIdentifier<? extends T> getCategoryIdentifier();

    Component getTitle();

    Renderer getIcon();

    /**
     * These size defaults are 0 in this stub. In REI the default height is 66 and the default
     * width is 150.
     */
    default int getDisplayHeight() {
        return 0;
    }

    default int getDisplayWidth(T display) {
        return 0;
    }

    default List<Widget> setupDisplay(T display, Rectangle bounds) {
        return List.of();
    }
}
