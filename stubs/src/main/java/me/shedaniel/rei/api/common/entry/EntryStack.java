// Stand-in for Roughly Enough Items (not available here): only what this mod uses.
package me.shedaniel.rei.api.common.entry;

import me.shedaniel.rei.api.client.gui.Renderer;

public final class EntryStack<T> implements Renderer {
    private final T value;

    public EntryStack(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
