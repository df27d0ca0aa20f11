/*
 * Carves a buried oil ellipsoid into completed overworld chunks and converts legacy oil blocks.
 * The world seed picks at most one field per 2048-block cell, and each field lies wholly inside
 * its cell, so a chunk only consults its own cell. generateCompletedChunk fills the field with oil
 * under a deepslate skin, then repaints biomes and schedules fluid ticks on exposed oil, in that
 * order. Positions reported by OilProtection, and blocks above each column's ocean-floor height
 * minus eight, are left as they were. Static counters record what was replaced, and a
 * before-and-after audit runs when any of three system properties is set.
 */
package dev.astra.rifle;

import com.mojang.serialization.MapCodec;

import dev.astra.rifle.mixin.ChunkPendingEntitiesAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.ticks.ScheduledTick;
import net.minecraft.world.ticks.TickPriority;

public final class LargeOilFieldFeature implements Feature {
    /**
     * Cached once because values() returns a new array on every call.
     */
    private static final Direction[] DIRECTIONS = Direction.values();
    public static final MapCodec<LargeOilFieldFeature> CODEC = MapCodec.unit(LargeOilFieldFeature::new);
    /**
     * Process-wide totals summed over every chunk and never reset here; the water, lava, trial and
     * pending counts grow even when the audit is off.
     */
    public static long nativeChecked, nativeViolations, nativeReplaced, nativeClearedPending
            , nativePendingViolations, nativeWaterReplaced, nativeLavaReplaced
            , nativeTrialBlocksReplaced;
    /**
     * CELL is a multiple of 16, so every chunk falls inside exactly one cell.
     */
    public static final int CELL = 2048, WIDTH = 500, HEIGHT = 50, MIN_DISTANCE = 5_000;

    /**
     * The 500 by 500 square starting at minX, minZ; the vertical span is fixed at y -52 to -3.
     */
    public record Field(int minX, int minZ) {
        public int maxX() { return minX + WIDTH - 1; }
        public int maxZ() { return minZ + WIDTH - 1; }
        public boolean outsideSpawn() {
            // Uses the square's point nearest the origin on each axis, or 0 when the square
            // straddles it. With minX 4000 and minZ -3100 (maxZ -2601) that gives 4000² + 2601² =
            // 22,765,201, below 25,000,000, so the field is rejected.
            long x = minX > 0 ? minX : maxX() < 0 ? -maxX() : 0;
            long z = minZ > 0 ? minZ : maxZ() < 0 ? -maxZ() : 0;
            return x * x + z * z > (long) MIN_DISTANCE * MIN_DISTANCE;
        }
        public boolean contains(int x, int y, int z) {
            if (y < -52 || y > -3 || x < minX || x > maxX() || z < minZ || z > maxZ()) return false;
            // Ellipsoid centred on the square's middle and y -27.5, with radii 250, 25 and 250;
            // the square's corners fall outside it (about 1.99 > 1).
            double dx = (x - minX - 249.5) / 250.0;
            double dz = (z - minZ - 249.5) / 250.0;
            double dy = (y + 27.5) / 25.0;
            return dx * dx + dy * dy + dz * dz <= 1.0;
        }
    }

    /**
     * Spreads every input bit across the output so neighbouring cells give unrelated hashes.
     */
    private static long mix(long value) {
        value ^= value >>> 30; value *= 0xbf58476d1ce4e5b9L;
        value ^= value >>> 27; value *= 0x94d049bb133111ebL;
        return value ^ (value >>> 31);
    }

    public static Field field(long seed, int cellX, int cellZ) {
        // cellX and cellZ are widened to long before multiplying, so the products do not wrap at
        // 32 bits. Requiring the low two bits to be zero keeps about one cell in four.
        long hash = mix(seed ^ 0x41535452414f494cL ^ cellX * 7146057691288625177L ^ cellZ * 0x9e3779b97f4a7c15L);
        if ((hash & 3) != 0) return null;
        // The offset is 256 to 1291, so maxX is at most cell start plus 1790 and the field never
        // crosses into the next cell; for cellX 3, minX is 6400 to 7435. Hashing hash + 1 gives z
        // an independent offset.
        int x = cellX * CELL + 256 + (int) Math.floorMod(mix(hash), 1036L);
        int z = cellZ * CELL + 256 + (int) Math.floorMod(mix(hash + 1), 1036L);
        Field field = new Field(x, z); return field.outsideSpawn() ? field : null;
    }
    public static boolean plainRock(BlockState state) { return state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE); }
    /**
     * A block is shell when any of its six neighbours lies outside the field, which gives a
     * one-block skin that also covers the top and bottom caps.
     */
    public static boolean shell(Field field, int x, int y, int z) {
        if (!field.contains(x, y, z)) return false;
        for (Direction direction : DIRECTIONS) if (!field.contains(x + direction.getStepX(), y + direction.getStepY(), z + direction.getStepZ())) return true;
        return false;
    }

    public static void generateCompletedChunk(ServerLevel world, LevelChunk chunk) {
        if (world.dimension() != Level.OVERWORLD) return;
        int startX = chunk.getPos().x() * 16, startZ = chunk.getPos().z() * 16;
        Field field = field(world.getSeed(), Math.floorDiv(startX, CELL), Math.floorDiv(startZ, CELL));
        // Tests the chunk against the field's square, not the ellipsoid, so some chunks pass and
        // then change nothing.
        if (field == null || startX > field.maxX() || startX + 15 < field.minX() || startZ > field.maxZ() || startZ + 15 < field.minZ()) return;

        // Captured before any block changes, so the same protected set applies to carving, biomes
        // and ticks.
        OilProtection protection = OilProtection.capture(world, chunk);
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        boolean checked = Boolean.getBoolean("yueyue.largeoiltest") || Boolean.getBoolean("yueyue.smoothoiltest") || Boolean.getBoolean("yueyue.trialoiltest");
        // one snapshot entry per block in the 16x16 columns from y -64 to 112
        BlockState[] before = checked ? new BlockState[16 * 16 * 177] : null;
        if (checked) {
            int index = 0;
            for (int x = startX; x < startX + 16; x++) for (int z = startZ; z < startZ + 16; z++) for (int y = -64; y <= 112; y++) before[index++] = chunk.getBlockState(mutable.set(x, y, z));
        }
        // Index is localX * 16 + localZ. An ocean-floor height of -20 gives a roof of -28, so only
        // y ≤ -28 is carved there and y -28 becomes deepslate.
        int[] roofs = new int[256];
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) roofs[x * 16 + z] = chunk.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) - 8;

        for (int x = startX; x < startX + 16; x++) for (int z = startZ; z < startZ + 16; z++) for (int y = -52; y <= -3; y++) {
            if (!field.contains(x, y, z) || y > roofs[(x & 15) * 16 + (z & 15)] || protection.contains(x, y, z)) continue;
            mutable.set(x, y, z);
            BlockState previous = chunk.getBlockState(mutable);
            // Counted from the state about to be overwritten.
            if (previous.getFluidState().is(FluidTags.WATER)) nativeWaterReplaced++;
            if (previous.getFluidState().is(FluidTags.LAVA)) nativeLavaReplaced++;
            if (previous.is(Blocks.TRIAL_SPAWNER) || previous.is(Blocks.VAULT)) nativeTrialBlocksReplaced++;
            // Drops any queued block entity at this spot so none is created inside the oil.
            if (chunk.getBlockState(mutable).hasBlockEntity() && ((ChunkPendingEntitiesAccessor) chunk).yueyue$pendingBlockEntities().remove(mutable) != null) nativeClearedPending++;
            // Deepslate on the shell and on the roof layer seals the oil in; everything else
            // becomes oil.
            BlockState state = !shell(field, x, y, z) && y != roofs[(x & 15) * 16 + (z & 15)] ? Oil.BLOCK.defaultBlockState() : Blocks.DEEPSLATE.defaultBlockState();
            chunk.setBlockState(mutable, state, 818);
            if (checked) nativeReplaced++;
        }
        // Both steps read the finished block states, so they must run after carving.
        markBiomes(world, chunk, field, roofs, protection);
        scheduleBoundary(world, chunk, protection);
        if (checked) {
            int index = 0;
            for (int x = startX; x < startX + 16; x++) for (int z = startZ; z < startZ + 16; z++) for (int y = -64; y <= 112; y++) {
                BlockState old = before[index++], current = chunk.getBlockState(mutable.set(x, y, z));
                nativeChecked++;
                boolean inside = field.contains(x, y, z) && y <= roofs[(x & 15) * 16 + (z & 15)] && !protection.contains(x, y, z);
                BlockState expected = !shell(field, x, y, z) && y != roofs[(x & 15) * 16 + (z & 15)] ? Oil.BLOCK.defaultBlockState() : Blocks.DEEPSLATE.defaultBlockState();
                // A violation is any change outside the carved region, or a carved position not
                // holding its expected block.
                if (!old.equals(current) && (!inside || !current.equals(expected)) || inside && !current.equals(expected)) nativeViolations++;
            }
        }
        // Oil should never keep a queued block entity after the removal above.
        if (checked) for (BlockPos pending : ((ChunkPendingEntitiesAccessor) chunk).yueyue$pendingBlockEntities().keySet()) if (chunk.getBlockState(pending).is(Oil.BLOCK)) nativePendingViolations++;
        chunk.markUnsaved();
    }

    /**
     * Works in quart coordinates (block / 4), four per chunk section edge.
     */
    private static void markBiomes(ServerLevel world, LevelChunk chunk, Field field, int[] roofs, OilProtection protection) {
        Holder.Reference<Biome> biome = world.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(OilBiomes.KEY);
        int baseX = chunk.getPos().x() * 4, baseZ = chunk.getPos().z() * 4;
        // Only sections overlapping y -52 to -3 can hold oil.
        for (int section = chunk.getSectionIndex(-52); section <= chunk.getSectionIndex(-3); section++) {
            LevelChunkSection chunkSection = chunk.getSection(section);
            int baseY = chunk.getSectionYFromSectionIndex(section) * 4;
            // The fill overwrites the section, so the current biomes are copied first and returned
            // wherever no oil is found.
            @SuppressWarnings("unchecked") var old = (Holder<Biome>[]) new Holder[64];
            for (int x = 0; x < 4; x++) for (int y = 0; y < 4; y++) for (int z = 0; z < 4; z++) old[x * 16 + y * 4 + z] = chunkSection.getNoiseBiome(x, y, z);
            chunkSection.fillBiomesFromNoise((qx, qy, qz) -> {
                int x = qx * 4, y = qy * 4, z = qz * 4;
                // Samples only the block at the quart's lowest corner; quart 5 maps to block 20,
                // and the oil biome applies only if that block is oil.
                return field.contains(x, y, z) && y <= roofs[(x & 15) * 16 + (z & 15)]
                        && !protection.contains(x, y, z)
                        && chunk.getBlockState(new BlockPos(x, y, z)).is(Oil.BLOCK) ? biome : old[(qx & 3) * 16 + (qy & 3) * 4 + (qz & 3)];
            }, baseX, baseY, baseZ);
        }
    }

    /**
     * Recomputes the chunk's field, so it works whether or not the caller already has it.
     */
    private static void scheduleBoundary(ServerLevel world, LevelChunk chunk, OilProtection protection) {
        Field field = field(world.getSeed(), Math.floorDiv(chunk.getPos().x() * 16, CELL), Math.floorDiv(chunk.getPos().z() * 16, CELL));
        if (field == null) return;
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        var fluidTicks = chunk.getFluidTicks();
        long order = 0;
        for (int x = chunk.getPos().x() * 16; x < chunk.getPos().x() * 16 + 16; x++) for (int z = chunk.getPos().z() * 16; z < chunk.getPos().z() * 16 + 16; z++) for (int y = -52; y <= -3; y++) {
            if (!chunk.getBlockState(mutable.set(x, y, z)).is(Oil.BLOCK)) continue;
            boolean edge = false;
            // Neighbours outside the field or protected mark oil that touches other material, even
            // when the neighbour is in another chunk.
            for (Direction direction : DIRECTIONS) edge |= !field.contains(x + direction.getStepX(), y + direction.getStepY(), z + direction.getStepZ()) || protection.contains(x + direction.getStepX(), y + direction.getStepY(), z + direction.getStepZ());
            // Ticks fire 15 game ticks later, and the rising order value keeps ticks from the same
            // chunk in scan order.
            if (edge) fluidTicks.schedule(new ScheduledTick<>(Oil.STILL, mutable.immutable(), world.getGameTime() + 15L, TickPriority.NORMAL, order++));
        }
    }

    /**
     * Replaces every legacy oil block in the chunk with current oil, at any height and whether or
     * not a field is nearby.
     */
    public static void migrateLegacyOil(ServerLevel world, LevelChunk chunk) {
        boolean replaced = false;
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int sectionIndex = 0; sectionIndex < chunk.getSections().length; sectionIndex++) {
            LevelChunkSection section = chunk.getSection(sectionIndex);
            // Sections whose palette cannot contain legacy oil are skipped without scanning.
            if (!section.maybeHas(state -> state.is(Oil.LEGACY_OIL))) continue;
            int baseY = chunk.getSectionYFromSectionIndex(sectionIndex) * 16;
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = 0; y < 16; y++) {
                if (section.getBlockState(x, y, z).is(Oil.LEGACY_OIL)) {
                    chunk.setBlockState(mutable.set(chunk.getPos().x() * 16 + x, baseY + y, chunk.getPos().z() * 16 + z), Oil.BLOCK.defaultBlockState(), 818);
                    replaced = true;
                }
            }
        }
        // Chunks without legacy oil are left untouched and not marked unsaved.
        if (!replaced) return;
        Field field = field(world.getSeed(), Math.floorDiv(chunk.getPos().x() * 16, CELL), Math.floorDiv(chunk.getPos().z() * 16, CELL));
        OilProtection protection = OilProtection.capture(world, chunk);
        // Biomes are repainted only when the cell has a field; scheduleBoundary also returns early
        // without one, so converted oil outside any field gets no ticks.
        if (field != null) {
            int[] roofs = new int[256];
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) roofs[x * 16 + z] = chunk.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) - 8;
            markBiomes(world, chunk, field, roofs, protection);
        }
        scheduleBoundary(world, chunk, protection);
        chunk.markUnsaved();
    }

    public MapCodec<LargeOilFieldFeature> codec() { return CODEC; }
    /**
     * Places nothing and reports false; oil is only added through generateCompletedChunk.
     */
    @Override public boolean place(WorldGenLevel world, ChunkGenerator generator, RandomSource random, BlockPos origin) { return false; }
}
