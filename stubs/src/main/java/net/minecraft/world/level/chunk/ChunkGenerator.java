// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSource;

public class ChunkGenerator {
    private final BiomeSource biomeSource = new BiomeSource();
    private final Map<Holder<Biome>, BiomeGenerationSettings> settings = new HashMap<>();

    public BiomeSource getBiomeSource() { return biomeSource; }
    /**
     * Empty settings per biome, not the biome's own as in Minecraft.
     */
    public BiomeGenerationSettings getBiomeGenerationSettings(Holder<Biome> biome) { return settings.computeIfAbsent(biome, b -> new BiomeGenerationSettings()); }
}
