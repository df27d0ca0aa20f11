// Stand-in for Roughly Enough Items (not available here): only what this mod uses.
package me.shedaniel.rei.api.client.gui.widgets;

import me.shedaniel.math.Point;
import net.minecraft.network.chat.Component;

/**
 * Only records its point, text, alignment and shadow flag; unlike REI's label, it never draws the
 * text.
 */
public final class Label extends Widget {
    private final Point point;
    private final Component text;
    private int horizontalAlignment = -1;
    private boolean shadow = true;

    Label(Point point, Component text) {
        this.point = point;
        this.text = text;
    }

    public Label leftAligned() {
        horizontalAlignment = -1;
        return this;
    }

    public Label centered() {
        horizontalAlignment = 0;
        return this;
    }

    public Label noShadow() {
        shadow = false;
        return this;
    }
}
