// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.alchemy;

public class Potion {
    private final String name;

    public Potion(String name) { this.name = name; }
}
