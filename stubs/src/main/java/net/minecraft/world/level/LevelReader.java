// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();
    RegistryAccess registryAccess();
    Holder<Biome> getBiome(BlockPos pos);
    default int getSeaLevel() { return 63; }
    /**
     * Gives the world's bottom in this stub instead of the heightmap top that Minecraft reads.
     */
    default int getHeight(Heightmap.Types type, int x, int z) { return getMinY(); }
    default boolean hasChunkAt(BlockPos pos) { return true; }
    default boolean hasChunk(int x, int z) { return true; }
    /**
     * Obstruction and collision checks always pass in this stub, while Minecraft tests real
     * shapes.
     */
    default boolean isUnobstructed(Entity entity) { return true; }
    default boolean noCollision(Entity entity, AABB box) { return true; }
    default Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) { return List.of(); }
}
