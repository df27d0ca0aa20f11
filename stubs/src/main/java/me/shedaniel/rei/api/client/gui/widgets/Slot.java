// Stand-in for Roughly Enough Items (not available here): only what this mod uses.
package me.shedaniel.rei.api.client.gui.widgets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import me.shedaniel.math.Point;
import me.shedaniel.rei.api.common.entry.EntryStack;

/**
 * Only collects its entries and flags; unlike REI's slot, it draws nothing and handles no clicks.
 */
public final class Slot extends Widget {
    private final Point point;
    private final List<EntryStack<?>> entries = new ArrayList<>();
    private boolean background = true;
    private boolean input;
    private boolean output;

    Slot(Point point) {
        this.point = point;
    }

    public Slot entry(EntryStack<?> stack) {
        entries.add(stack);
        return this;
    }

    public Slot entries(Collection<? extends EntryStack<?>> stacks) {
        entries.addAll(stacks);
        return this;
    }

    public Slot disableBackground() {
        background = false;
        return this;
    }

    public Slot markInput() {
        input = true;
        return this;
    }

    public Slot markOutput() {
        output = true;
        return this;
    }
}
