// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final int minX, minY, minZ;
    @SuppressWarnings("unchecked")
    private final Holder<Biome>[] biomes = (Holder<Biome>[]) new Holder[64];

    public LevelChunkSection(Level level, int minX, int minY, int minZ) { this.level = level; this.minX = minX; this.minY = minY; this.minZ = minZ; }

    public BlockState getBlockState(int x, int y, int z) { return level.getBlockState(new BlockPos(minX + x, minY + y, minZ + z)); }
    public boolean maybeHas(Predicate<BlockState> predicate) {
        // Scans all 4096 blocks, so it is exact, unlike Minecraft's palette check.
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) if (predicate.test(getBlockState(x, y, z))) return true;
        return false;
    }
    public boolean hasOnlyAir() { return !maybeHas(state -> !state.isAir()); }
    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        Holder<Biome> b = biomes[x * 16 + y * 4 + z];
        // Unfilled cells fall back to the level's biome; Minecraft keeps a full biome container.
        return b != null ? b : level.getBiome(new BlockPos(minX + x * 4, minY + y * 4, minZ + z * 4));
    }
    public void fillBiomesFromNoise(BiomeResolver resolver, int x, int y, int z) {
        for (int i = 0; i < 4; i++) for (int j = 0; j < 4; j++) for (int k = 0; k < 4; k++) biomes[i * 16 + j * 4 + k] = resolver.getNoiseBiome(x + i, y + j, z + k);
    }
}
