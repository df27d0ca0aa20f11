// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.gamerules;

public class GameRule<T> {
    private final String id;
    private final T defaultValue;

    public GameRule(String id, T defaultValue) { this.id = id; this.defaultValue = defaultValue; }

    public T defaultValue() { return defaultValue; }
}
