/*
 * Carves a rare ellipsoid of oil into finished overworld chunks instead of during normal feature
 * placement. The world is split into square cells of CELL blocks, and field hashes the seed and
 * cell to pick at most one WIDTH-wide field per cell, dropping fields whose footprint comes within
 * MIN_DISTANCE of the origin. generateCompletedChunk fills this chunk's part of the field with oil
 * inside a deepslate skin and cap, skipping positions that OilProtection reports. It then runs
 * markBiomes, which tags oil quarts with the oil biome, and scheduleBoundary, which queues fluid
 * ticks on oil at the edge. migrateLegacyOil turns legacy oil into the current block and runs the
 * same two follow-up steps.
 */
package dev.astra.rifle;

import com.mojang.serialization.MapCodec;

import dev.astra.rifle.mixin.ChunkPendingEntitiesAccessor;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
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

/** A rare contiguous subsurface oil reservoir. */
public final class LargeOilFieldFeature implements Feature {
	public static final MapCodec<LargeOilFieldFeature> CODEC = MapCodec.unit(LargeOilFieldFeature::new);
	/**
	 * Holds all six directions, used for face-neighbour checks in shell and scheduleBoundary.
	 */
	private static final Direction[] DIRECTIONS = Direction.values();
	/**
	 * Stays null unless observeGeneration sets it; generateCompletedChunk reads it once per chunk.
	 */
	private static GenerationObserver generationObserver;
	public static final int CELL = 2048, WIDTH = 500, HEIGHT = 50, MIN_DISTANCE = 5000;

	/**
	 * Callbacks around one chunk fill: beforeFill before any write, blockReplaced after each write
	 * with the old state and whether pending block-entity data was dropped, and afterFill once
	 * biomes and ticks are done.
	 */
	interface GenerationObserver {
		void beforeFill(LevelChunk chunk);

		void blockReplaced(BlockState previous, boolean pendingBlockEntityRemoved);

		void afterFill(LevelChunk chunk, Field field, int[] roofs, OilProtection protection);
	}

	static void observeGeneration(GenerationObserver observer) {
		generationObserver = observer;
	}

	public record Field(int minX, int minZ) {
		public int maxX() {
			return minX + WIDTH - 1;
		}

		public int maxZ() {
			return minZ + WIDTH - 1;
		}

		/**
		 * Each axis term is the gap from the origin to the footprint's nearest edge, or 0 if the
		 * footprint spans 0; e.g. minX=5200, minZ=-250 gives 5200² > 5000², so the field is kept.
		 * Longs keep the squares from overflowing int.
		 */
		public boolean outsideSpawn() {
			long dx = minX > 0 ? minX : maxX() < 0 ? -maxX() : 0;
			long dz = minZ > 0 ? minZ : maxZ() < 0 ? -maxZ() : 0;
			return dx * dx + dz * dz > (long) MIN_DISTANCE * MIN_DISTANCE;
		}

		public boolean contains( int x, int y, int z) {
			// The range -52..-3 is 50 layers, matching HEIGHT.
			if (y < -52 || y > -3 || x < minX || x > maxX() || z < minZ || z > maxZ()) {
				return false;
			}
			// Ellipsoid centred in the field's bounding box.
			double dx = (x - minX - (WIDTH - 1) / 2.0) / (WIDTH / 2.0);
			double dz = (z - minZ - (WIDTH - 1) / 2.0) / (WIDTH / 2.0);
			// The vertical centre is -27.5 with radius 25; at y=-52, dy=-0.98, so only columns
			// near the centre reach the bottom layer.
			double dy = (y + 27.5) / (HEIGHT / 2.0);
			return dx * dx + dy * dy + dz * dz <= 1.0;
		}
	}

	private static long mix(long value) {
		value = (value ^ value >>> 30) * -4658895280553007687L;
		value = (value ^ value >>> 27) * -7723592293110705685L;
		return value ^ value >>> 31;
	}

	public static Field field(long seed, int cellX, int cellZ) {
		long hash = mix(seed ^ 0x41535452414F494CL ^ cellX * 7146057691288625177L ^ cellZ * -7046029254386353131L);
		// Only one cell in four can hold a field.
		if ((hash & 3) != 0) {
			return null;
		}
		// The offset range is CELL-WIDTH-512 = 1036, so minX falls 256..1291 into the cell and
		// maxX at most 1790, leaving at least 256 blocks on each side; a field never crosses its
		// cell, so a chunk, which is 16-aligned and so lies wholly inside one cell, only needs its
		// own cell's field.
		int x = cellX * CELL + 256 + (int) Math.floorMod(mix(hash), (long) (CELL - WIDTH - 512));
		// Hashing hash+1 gives Z an offset separate from X's.
		int z = cellZ * CELL + 256 + (int) Math.floorMod(mix(hash + 1), (long) (CELL - WIDTH - 512));
		Field field = new Field(x, z);
		return field.outsideSpawn() ? field : null;
	}

	public static boolean plainRock(BlockState state) {
		return state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE);
	}

	/**
	 * True for the one-block skin: inside the ellipsoid, with at least one face neighbour outside
	 * it.
	 */
	public static boolean shell(Field field,  int x,  int y,  int z) {
		if (!field.contains(x, y, z)) {
			return false;
		}
		for (Direction direction : DIRECTIONS) {
			if (!field.contains(x + direction.getStepX(), y + direction.getStepY(), z + direction.getStepZ())) {
				return true;
			}
		}
		return false;
	}

	public static void generateCompletedChunk(ServerLevel level, LevelChunk chunk) {
		if (level.dimension() != Level.OVERWORLD) {
			return;
		}
		int minX = chunk.getPos().x() * 16, minZ = chunk.getPos().z() * 16;
		Field field = field(level.getSeed(), Math.floorDiv(minX, CELL), Math.floorDiv(minZ, CELL));
		// A cheap footprint-overlap test before any per-block work.
		if (field == null || minX > field.maxX() || minX + 15 < field.minX()
				|| minZ > field.maxZ() || minZ + 15 < field.minZ()) {
			return;
		}
		// Captured before any write, so the protected set reflects the chunk as it was generated.
		OilProtection protection = OilProtection.capture(level, chunk);
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		GenerationObserver observer = generationObserver;
		if (observer != null) {
			observer.beforeFill(chunk);
		}
		int[] roofs = new int[16 * 16];
		for (int localX = 0; localX < 16; localX++) {
			for (int localZ = 0; localZ < 16; localZ++) {
				int floor = chunk.getHeight(Heightmap.Types.OCEAN_FLOOR, localX, localZ);
				// The fill never rises above a roof 8 blocks below the ocean-floor heightmap of
				// each column.
				roofs[localX * 16 + localZ] = floor - 8;
			}
		}
		for (int x = minX; x < minX + 16; x++) {
			for (int z = minZ; z < minZ + 16; z++) {
				for (int y = -52; y <= -3; y++) {
					if (field.contains(x, y, z) && y <= roofs[(x & 15) * 16 + (z & 15)]
							&& !protection.contains(x, y, z)) {
						pos.set(x, y, z);
						BlockState previous = chunk.getBlockState(pos);
						boolean pendingRemoved = false;
						// Dropping pending block-entity NBT keeps data meant for the old block
						// from being loaded onto the new one.
						if (previous.hasBlockEntity()) {
							Map<BlockPos, CompoundTag> pending = ((ChunkPendingEntitiesAccessor) chunk)
									.yueyue$pendingBlockEntities();
							pendingRemoved = pending.remove(pos) != null;
						}
						// The skin and the roof layer become deepslate, sealing the oil placed
						// everywhere else.
						BlockState replacement = shell(field, x, y, z)
								|| y == roofs[(x & 15) * 16 + (z & 15)]
								? Blocks.DEEPSLATE.defaultBlockState() : Oil.BLOCK.defaultBlockState();
						chunk.setBlockState(pos, replacement, 818);
						if (observer != null) {
							observer.blockReplaced(previous, pendingRemoved);
						}
					}
				}
			}
		}
		// Both steps read the oil just written, so they must come after the fill loop.
		markBiomes(level, chunk, field, roofs, protection);
		scheduleBoundary(level, chunk, protection);
		if (observer != null) {
			observer.afterFill(chunk, field, roofs, protection);
		}
		chunk.markUnsaved();
	}

	private static void markBiomes(ServerLevel level, LevelChunk chunk, Field field, int[] roofs,
			OilProtection protection) {
		// Resolved once per call; this throws if the oil biome is not registered.
		Holder.Reference<Biome> oilBiome = level.registryAccess().lookupOrThrow(Registries.BIOME)
				.getOrThrow(OilBiomes.KEY);
		int minSection = chunk.getSectionIndex(-52), maxSection = chunk.getSectionIndex(-3);
		// Biome coordinates are quarts, four blocks each, so chunk x times 4.
		int biomeX = chunk.getPos().x() * 4, biomeZ = chunk.getPos().z() * 4;
		for (int index = minSection; index <= maxSection; index++) {
			LevelChunkSection section = chunk.getSection(index);
			int originY = chunk.getSectionYFromSectionIndex(index) * 4;
			@SuppressWarnings("unchecked")
			Holder<Biome>[] original = new Holder[64];
			for (int x = 0; x < 4; x++) {
				for (int y = 0; y < 4; y++) {
					for (int z = 0; z < 4; z++) {
						original[x * 16 + y * 4 + z] = section.getNoiseBiome(x, y, z);
					}
				}
			}
			section.fillBiomesFromNoise((quartX, quartY, quartZ) -> {
				// Each quart is judged by its lowest-corner block; e.g. quartX=-3 gives x=-12,
				// roof column index x&15 = 4.
				int x = quartX * 4, y = quartY * 4, z = quartZ * 4;
				return field.contains(x, y, z) && y <= roofs[(x & 15) * 16 + (z & 15)]
						&& !protection.contains(x, y, z)
						&& chunk.getBlockState(new BlockPos(x, y, z)).is(Oil.BLOCK)
						? oilBiome : original[(quartX & 3) * 16 + (quartY & 3) * 4 + (quartZ & 3)];
			}, biomeX, originY, biomeZ);
		}
	}

	private static void scheduleBoundary(ServerLevel level, LevelChunk chunk, OilProtection protection) {
		Field field = field(level.getSeed(), Math.floorDiv(chunk.getPos().x() * 16, CELL),
				Math.floorDiv(chunk.getPos().z() * 16, CELL));
		if (field == null) {
			return;
		}
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		// A rising sub-tick order makes ticks due at the same game time run in scan order.
		long order = 0;
		for (int x = chunk.getPos().x() * 16; x < chunk.getPos().x() * 16 + 16; x++) {
			for (int z = chunk.getPos().z() * 16; z < chunk.getPos().z() * 16 + 16; z++) {
				for (int y = -52; y <= -3; y++) {
					if (!chunk.getBlockState(pos.set(x, y, z)).is(Oil.BLOCK)) {
						continue;
					}
					boolean edge = false;
					for (Direction direction : DIRECTIONS) {
						// Oil touching the field boundary or a protected position is an edge.
						edge |= !field.contains(x + direction.getStepX(), y + direction.getStepY(), z + direction.getStepZ())
								|| protection.contains(x + direction.getStepX(), y + direction.getStepY(), z + direction.getStepZ());
					}
					if (edge) {
						// The tick is due 15 game ticks after scheduling.
						chunk.getFluidTicks().schedule(new ScheduledTick<>(Oil.STILL, pos.immutable(),
								level.getGameTime() + 15, TickPriority.NORMAL, order++));
					}
				}
			}
		}
	}

	public static void migrateLegacyOil(ServerLevel level, LevelChunk chunk) {
		boolean changed = false;
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int sectionIndex = 0; sectionIndex < chunk.getSections().length; sectionIndex++) {
			LevelChunkSection section = chunk.getSection(sectionIndex);
			// The palette check skips sections that cannot contain legacy oil.
			if (!section.maybeHas(state -> state.is(Oil.LEGACY_OIL))) {
				continue;
			}
			int originY = chunk.getSectionYFromSectionIndex(sectionIndex) * 16;
			for (int x = 0; x < 16; x++) {
				for (int z = 0; z < 16; z++) {
					for (int y = 0; y < 16; y++) {
						if (section.getBlockState(x, y, z).is(Oil.LEGACY_OIL)) {
							chunk.setBlockState(pos.set(chunk.getPos().x() * 16 + x, originY + y,
									chunk.getPos().z() * 16 + z), Oil.BLOCK.defaultBlockState(), 818);
							changed = true;
						}
					}
				}
			}
		}
		if (changed) {
			Field field = field(level.getSeed(), Math.floorDiv(chunk.getPos().x() * 16, CELL),
					Math.floorDiv(chunk.getPos().z() * 16, CELL));
			OilProtection protection = OilProtection.capture(level, chunk);
			if (field != null) {
				int[] roofs = new int[16 * 16];
				for (int x = 0; x < 16; x++) {
					for (int z = 0; z < 16; z++) {
						// Roofs come from the current heightmap, which can differ from the one
						// used at generation.
						roofs[x * 16 + z] = chunk.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) - 8;
					}
				}
				markBiomes(level, chunk, field, roofs, protection);
			}
			// Runs even when field is null; scheduleBoundary then returns without scheduling
			// anything.
			scheduleBoundary(level, chunk, protection);
			chunk.markUnsaved();
		}
	}

	@Override public MapCodec<LargeOilFieldFeature> codec() { return CODEC; }
	/**
	 * Placement through the feature pipeline writes nothing and reports false; only
	 * generateCompletedChunk writes the reservoir.
	 */
	@Override public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
		return false;
	}
}
