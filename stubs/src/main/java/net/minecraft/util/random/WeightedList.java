// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.util.random;

import java.util.List;

public final class WeightedList<E> {
    private final List<E> items;

    private WeightedList(List<E> items) { this.items = items; }
    public static <E> WeightedList<E> of() { return new WeightedList<>(List.of()); }
    public static <E> WeightedList<E> of(E item) { return new WeightedList<>(List.of(item)); }
}
