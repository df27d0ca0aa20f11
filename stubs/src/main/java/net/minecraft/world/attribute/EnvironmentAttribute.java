// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.attribute;

public class EnvironmentAttribute<T> {
    private final T defaultValue;

    public EnvironmentAttribute(T defaultValue) { this.defaultValue = defaultValue; }
    public T defaultValue() { return defaultValue; }
}
