// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.color.block;

public class BlockTintSources {
    public static BlockTintSource water() {
        return state -> -1;
    }
}
