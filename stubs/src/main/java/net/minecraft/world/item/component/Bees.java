// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.component;

import java.util.List;

public record Bees(List<Object> bees) {
    public static final Bees EMPTY = new Bees(List.of());
}
