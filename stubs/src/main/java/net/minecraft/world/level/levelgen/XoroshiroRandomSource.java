// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class XoroshiroRandomSource extends WorldgenRandom {
    public XoroshiroRandomSource(long seed) { super(RandomSource.create(seed)); }
}
