/*
 * Runs a one-shot server check that finds a natural trial chamber inside a large oil field and
 * verifies that it is converted to oil. On the first end-of-tick it scans chunk coordinates 3..12
 * by -8..8 for oil fields and looks through each field's chunks for a trial_chambers reference. It
 * picks a trial spawner or vault inside the field that is neither on the shell nor protected, then
 * runs the completed-chunk conversion on that chunk. It asserts that the block became oil with no
 * block entity and that the counters show no violations, writes all rows to trial-oil-checks.txt,
 * and halts the server whether the check passed or failed.
 */
package dev.astra.rifle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class TrialOilGenerationChecks {
	/**
	 * Set before any work, so the handler runs once even if the check throws.
	 */
	private static boolean done;

	public static void install() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			if (done) return;
			done = true;
			List<String> rows = new ArrayList<>();
			try {
				var level = server.overworld();
				int candidates = 0;
				boolean checked = false;
				search: for (int cx = 3; cx <= 12; cx++) for (int cz = -8; cz <= 8; cz++) {
					var field = LargeOilFieldFeature.field(level.getSeed(), cx, cz);
					if (field == null) continue;
					candidates++;
					// Only the first 20 fields found are examined; the 21st stops the search.
					if (candidates > 20) break search;
					Registry<Structure> registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
					// floorDiv rounds toward negative infinity, so block X -1 maps to chunk -1
					// where plain division would give 0.
					for (int chunkX = Math.floorDiv(field.minX(), 16); chunkX <= Math.floorDiv(field.maxX(), 16); chunkX++)
						for (int chunkZ = Math.floorDiv(field.minZ(), 16); chunkZ <= Math.floorDiv(field.maxZ(), 16); chunkZ++) {
							// Loading only to STRUCTURE_REFERENCES lets chunks without a trial
							// chamber be skipped before a full load.
							var references = level.getChunk(chunkX, chunkZ, ChunkStatus.STRUCTURE_REFERENCES);
							boolean trial = references.getAllReferences().keySet().stream().anyMatch(start -> Identifier.withDefaultNamespace("trial_chambers").equals(registry.getKey(start)));
							if (!trial) continue;
							LevelChunk real = level.getChunk(chunkX, chunkZ);
							// Protection is captured before the conversion so the chosen target is
							// one the conversion is expected to replace.
							OilProtection retainedProtection = OilProtection.capture(level, real);
							BlockPos target = null;
							for (BlockPos position : real.getBlockEntitiesPos()) {
								BlockState state = real.getBlockState(position);
								if ((state.is(Blocks.TRIAL_SPAWNER) || state.is(Blocks.VAULT)) && field.contains(position.getX(), position.getY(), position.getZ()) && !LargeOilFieldFeature.shell(field, position.getX(), position.getY(), position.getZ()) && !retainedProtection.contains(position.getX(), position.getY(), position.getZ())) {
									target = position.immutable();
									break;
								}
							}
							if (target == null) continue;
							checked = true;
							rows.add("INFO natural trial target=" + target + " original=" + real.getBlockState(target));
							LargeOilFieldFeature.generateCompletedChunk(level, real);
							if (!real.getBlockState(target).is(Oil.BLOCK) || real.getBlockEntitiesPos().contains(target)) throw new AssertionError("trial block/entity survived conversion");
							rows.add("PASS real natural trial spawner/vault becomes oil and removes block entity");
							if (LargeOilFieldFeature.nativeViolations != 0 || LargeOilFieldFeature.nativePendingViolations != 0) throw new AssertionError("conversion audit violation");
							rows.add("PASS production conversion audit checked=" + LargeOilFieldFeature.nativeChecked + " violations=0 stale_oil_entities=0");
							rows.add("INFO original trial blocks replaced=" + LargeOilFieldFeature.nativeTrialBlocksReplaced + " candidate fields=" + candidates);
							break search;
						}
				}
				if (!checked) throw new AssertionError("no natural chamber fixture found");
				rows.add("RESULT: PASS");
			} catch (Throwable error) {
				rows.add("ERROR " + error);
				rows.add("RESULT: FAIL");
				AstraRifle.LOG.error("trial oil checks", error);
			}
			try {
				Files.write(Path.of("trial-oil-checks.txt"), rows);
			} catch (Exception error) {
				throw new RuntimeException(error);
			}
			// Passing false means halt does not wait for shutdown to finish.
			server.halt(false);
		});
	}
}
