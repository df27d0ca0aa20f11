// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.biome;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.Holder;

public class BiomeSource {
    private final Set<Holder<Biome>> possibleBiomes = new LinkedHashSet<>();

    public Set<Holder<Biome>> possibleBiomes() { return possibleBiomes; }
}
