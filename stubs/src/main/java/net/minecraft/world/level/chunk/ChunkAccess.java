// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.LevelTicks;

public abstract class ChunkAccess implements BlockGetter, dev.astra.rifle.mixin.ChunkPendingEntitiesAccessor {
    // In the game the mod's ChunkPendingEntitiesAccessor mixin adds this; the loader stand-in applies no mixins.
    @Override public Map<BlockPos, CompoundTag> yueyue$pendingBlockEntities() { return pendingBlockEntities; }

    protected final Level level;
    protected final ChunkPos chunkPos;
    protected final Map<BlockPos, CompoundTag> pendingBlockEntities = new HashMap<>();
    private final Map<Structure, StructureStart> starts = new HashMap<>();
    private final Map<Structure, LongSet> references = new HashMap<>();
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();
    private final LevelChunkSection[] sections;
    private boolean unsaved;

    protected ChunkAccess(Level level, ChunkPos chunkPos) {
        this.level = level; this.chunkPos = chunkPos;
        sections = new LevelChunkSection[(level.getMaxY() - level.getMinY() + 1) >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(level, chunkPos.getMinBlockX(), getSectionYFromSectionIndex(i) << 4, chunkPos.getMinBlockZ());
    }

    public ChunkPos getPos() { return chunkPos; }
    @Override public int getMinY() { return level.getMinY(); }
    @Override public int getMaxY() { return level.getMaxY(); }
    /**
     * Goes to the level; Minecraft's LevelChunk reads its own sections.
     */
    @Override public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return level.getBlockEntity(pos); }
    /**
     * Returns the prior state even when unchanged; Minecraft's LevelChunk returns null then.
     */
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) { BlockState old = getBlockState(pos); level.setBlock(pos, state, flags); return old; }
    /**
     * Always gives the minimum Y instead of reading the chunk's heightmap as Minecraft does.
     */
    public int getHeight(Heightmap.Types type, int x, int z) { return getMinY(); }
    /**
     * Empty here, while Minecraft lists the positions of the chunk's block entities.
     */
    public Set<BlockPos> getBlockEntitiesPos() { return Set.of(); }
    public Map<Structure, StructureStart> getAllStarts() { return starts; }
    public Map<Structure, LongSet> getAllReferences() { return references; }
    public StructureStart getStartForStructure(Structure structure) { return starts.get(structure); }
    public LevelTicks<Fluid> getFluidTicks() { return fluidTicks; }
    public LevelChunkSection[] getSections() { return sections; }
    public LevelChunkSection getSection(int index) { return sections[index]; }
    public int getSectionYFromSectionIndex(int index) { return index + (getMinY() >> 4); }
    public Holder<Biome> getNoiseBiome(int x, int y, int z) { return getSection(getSectionIndex(y << 2)).getNoiseBiome(x & 3, y & 3, z & 3); }
    public void markUnsaved() { unsaved = true; }
}
