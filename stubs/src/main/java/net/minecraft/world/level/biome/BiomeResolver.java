// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public interface BiomeResolver {
    Holder<Biome> getNoiseBiome(int x, int y, int z);
}
