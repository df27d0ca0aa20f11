// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) { this.name = name; }

    public String getName() { return name; }
    public abstract List<T> getPossibleValues();
    public abstract String getName(T value);

    public Optional<T> getValue(String text) {
        for (T v : getPossibleValues()) if (getName(v).equals(text)) return Optional.of(v);
        return Optional.empty();
    }

    /**
     * Just the name; Minecraft's version also lists the value class and possible values.
     */
    @Override public String toString() { return name; }

    public record Value<T extends Comparable<T>>(Property<T> property, T value) {
        @Override public String toString() { return property.getName() + "=" + property.getName(value); }
    }
}
