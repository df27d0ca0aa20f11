// Stand-in for Roughly Enough Items (not available here): only what this mod uses.
package me.shedaniel.rei.api.client.gui.widgets;

import java.util.List;
import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import net.minecraft.network.chat.Component;

public final class Widgets {
    private Widgets() {
    }

    /**
     * The panel only holds its bounds; unlike REI's recipe base, it draws no background.
     */
    public static Widget createRecipeBase(Rectangle bounds) {
        return new Panel(bounds);
    }

    public static Slot createSlot(Point point) {
        return new Slot(point);
    }

    public static Label createLabel(Point point, Component text) {
        return new Label(point, text);
    }

    public static Arrow createArrow(Point point) {
        return new Arrow(point);
    }

    /**
     * Only pairs the widget with its lines; unlike REI, no tooltip is shown on hover.
     */
    public static Widget withTooltip(Widget widget, Component... tooltip) {
        return new Tooltipped(widget, List.of(tooltip));
    }

    private static final class Panel extends Widget {
        private final Rectangle bounds;

        private Panel(Rectangle bounds) {
            this.bounds = bounds;
        }
    }

    private static final class Tooltipped extends Widget {
        private final Widget widget;
        private final List<Component> tooltip;

        private Tooltipped(Widget widget, List<Component> tooltip) {
            this.widget = widget;
            this.tooltip = tooltip;
        }
    }
}
