// Stand-in for Roughly Enough Items (not available here): only what this mod uses.
package me.shedaniel.rei.api.client.gui.widgets;

import me.shedaniel.math.Point;

public final class Arrow extends Widget {
    private final Point point;
    private double animationDuration = -1;

    Arrow(Point point) {
        this.point = point;
    }

    public Arrow animationDurationTicks(double ticks) {
        animationDuration = ticks;
        return this;
    }
}
