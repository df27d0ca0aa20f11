/*
 * Marks the space within 6 blocks of structure pieces and block entities near a chunk, as a set of
 * boxes. capture reads the 3×3 chunk square around the given chunk and gathers structure starts,
 * by their own record and by reference, plus one-block boxes for block entities. It leaves out
 * trial chambers and the sculk, chest, spawner and vault blocks, and keeps only boxes whose
 * 6-block margin reaches the chunk and the band y -52 to -3. contains then tests a point against
 * the kept boxes.
 */
package dev.astra.rifle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class OilProtection {
	public static final int MARGIN = 6;
	private final List<BoundingBox> boxes;

	public OilProtection(List<BoundingBox> boxes) {
		this.boxes = List.copyOf(boxes);
	}

	public boolean contains(int x, int y, int z) {
		for (var b : boxes) {
			// Each axis gives the point's distance outside the box, 0 when inside; the long casts
			// stop box-to-point subtraction from overflowing int.
			var dx = Math.max(Math.max((long) b.minX() - x, (long) x - b.maxX()), 0L);
			var dy = Math.max(Math.max((long) b.minY() - y, (long) y - b.maxY()), 0L);
			var dz = Math.max(Math.max((long) b.minZ() - z, (long) z - b.maxZ()), 0L);
			// The per-axis and squared tests give a rounded margin: beside a one-block box, the
			// offset (4,4,0) gives 16+16=32≤36 and is inside, while (5,4,0) gives 41 and is
			// outside.
			if (dx <= MARGIN && dy <= MARGIN && dz <= MARGIN && dx * dx + dy * dy + dz * dz <= MARGIN * MARGIN) return true;
		}
		return false;
	}

	public boolean intersectsOil() {
		return !boxes.isEmpty();
	}

	public int size() {
		return boxes.size();
	}

	public static boolean naturalTerrain(BlockState state) {
		return state.is(Blocks.SCULK_SENSOR) || state.is(Blocks.SCULK_SHRIEKER) || state.is(Blocks.SCULK_CATALYST);
	}

	public static boolean replaceableFeature(BlockState state) {
		return naturalTerrain(state)
				|| state.is(Blocks.CHEST)
				|| state.is(Blocks.SPAWNER)
				|| state.is(Blocks.TRIAL_SPAWNER)
				|| state.is(Blocks.VAULT);
	}

	public static OilProtection capture(ServerLevel world, LevelChunk current) {
		// An identity set stores a start reached both as a chunk's own start and through
		// references only once.
		var starts = Collections.newSetFromMap(new IdentityHashMap<StructureStart, Boolean>());
		var boxes = new ArrayList<BoundingBox>();
		var cx = current.getPos().x();
		var cz = current.getPos().z();
		for (var dx = -1; dx <= 1; dx++)
			for (var dz = -1; dz <= 1; dz++) {
				// The given chunk is used as it is; neighbours are loaded at least to FEATURES
				// status.
				var chunk = dx == 0 && dz == 0 ? current : world.getChunk(cx + dx, cz + dz, ChunkStatus.FEATURES);
				starts.addAll(chunk.getAllStarts().values());
				for (var entry : chunk.getAllReferences().entrySet()) {
					var packed = entry.getValue().iterator();
					while (packed.hasNext()) {
						// References store chunk positions packed in longs; the owning chunk, at
						// STRUCTURE_STARTS status, supplies the actual start.
						var pos = ChunkPos.unpack(packed.nextLong());
						var start = (pos.equals(current.getPos()) ? current : world.getChunk(pos.x(), pos.z(), ChunkStatus.STRUCTURE_STARTS))
								.getStartForStructure(entry.getKey());
						if (start != null) starts.add(start);
					}
				}
				for (var p : chunk.getBlockEntitiesPos()) {
					var state = chunk.getBlockState(p);
					// Blocks that may be replaced add no box, so a chest or vault alone never
					// protects the ground around it.
					if (replaceableFeature(state)) continue;
					addIfRelevant(boxes, new BoundingBox(p.getX(), p.getY(), p.getZ(), p.getX(), p.getY(), p.getZ()), cx, cz);
				}
			}
		for (var start : starts) {
			// Invalid starts and trial chambers add no pieces.
			if (start == null || !start.isValid() || replaceableStructure(world, start)) continue;
			for (var piece : start.getPieces()) addIfRelevant(boxes, piece.getBoundingBox(), cx, cz);
		}
		return new OilProtection(boxes);
	}

	public static boolean replaceableStructure(ServerLevel world, StructureStart start) {
		var id = world.registryAccess().lookupOrThrow(Registries.STRUCTURE).getKey(start.getStructure());
		// Only the default-namespace trial_chambers key counts, so every other registered
		// structure stays protected.
		return Identifier.withDefaultNamespace("trial_chambers").equals(id);
	}

	private static void addIfRelevant(List<BoundingBox> boxes, BoundingBox box, int cx, int cz) {
		// A box is skipped when its 6-block margin stays outside y -52..-3 or outside the chunk's
		// 16 columns; for cx=2 (x 32..47), maxX 25 gives 31<32 and is skipped, while maxX 26 is
		// kept.
		if (box.maxY() + MARGIN < -52 || box.minY() - MARGIN > -3
				|| box.maxX() + MARGIN < cx * 16 || box.minX() - MARGIN > cx * 16 + 15
				|| box.maxZ() + MARGIN < cz * 16 || box.minZ() - MARGIN > cz * 16 + 15) return;
		boxes.add(new BoundingBox(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ()));
	}
}
