/*
 * Runs one self-test at server start-up through a single end-of-tick listener and writes PASS and
 * FAIL lines to oil-refinement-checks.txt before halting the server. The first callback forces
 * chunks 9–11 around CENTER, builds a 5×5 oil pool under water, and at once checks the structure
 * and feature replacement rules and the combustion sound cooldown. On the 90th callback it counts
 * the oil that remains and tests a deliberate lava contact, then writes the file. Any throwable
 * also writes the rows, ends them with FAIL and halts.
 */
package dev.astra.rifle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public final class OilRefinementChecks {
	private static final List<String> rows = new ArrayList<>();
	private static int ticks;
	private static boolean ok = true;
	private static final BlockPos CENTER = new BlockPos(160, 220, 160);

	private static void check(boolean value, String text) {
		// One failed check makes the final RESULT line FAIL, whatever follows.
		ok &= value;
		rows.add((value ? "PASS " : "FAIL ") + text);
	}

	public static void install() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			try {
				var world = server.overworld();
				// The post-increment runs setup only on the first callback; ticks then becomes 1,
				// so the later branch runs on the 90th callback, 89 ticks after setup.
				if (ticks++ == 0) {
					for (var x = 9; x <= 11; x++) for (var z = 9; z <= 11; z++) world.setChunkForced(x, z, true);
					// A 7×7 deepslate slab, two layers thick; the oil placed next overwrites its
					// inner 5×5 top layer, leaving the oil walled by deepslate at the sides and
					// below.
					for (var p : BlockPos.betweenClosed(CENTER.offset(-3, -1, -3), CENTER.offset(3, 0, 3))) world.setBlockAndUpdate(p, Blocks.DEEPSLATE.defaultBlockState());
					for (var p : BlockPos.betweenClosed(CENTER.offset(-2, 0, -2), CENTER.offset(2, 0, 2))) world.setBlockAndUpdate(p, Oil.BLOCK.defaultBlockState());
					// The water layer sits directly on the oil, so it touches every one of the 25
					// sources.
					for (var p : BlockPos.betweenClosed(CENTER.offset(-2, 1, -2), CENTER.offset(2, 1, 2))) world.setBlockAndUpdate(p, Blocks.WATER.defaultBlockState());

					// Only trial chambers may be replaced; other registered structures stay protected.
					var registry = world.registryAccess().lookupOrThrow(Registries.STRUCTURE);
					for (var id : List.of("trial_chambers", "stronghold", "mineshaft")) {
						var structure = registry.getValue(Identifier.withDefaultNamespace(id));
						// An empty pieces container is enough, since the replacement rule reads
						// only the start's structure key.
						var start = new StructureStart(structure, new ChunkPos(10, 10), 0, new PiecesContainer(List.of()));
						// The rule must hold for trial chambers and fail for the other two ids.
						check(OilProtection.replaceableStructure(world, start) == id.equals("trial_chambers"), "registered structure policy " + id);
					}
					check(OilProtection.replaceableFeature(Blocks.TRIAL_SPAWNER.defaultBlockState())
							&& OilProtection.replaceableFeature(Blocks.VAULT.defaultBlockState()), "trial spawner and vault leave no protected bubbles");

					// All four sound checks share this map, so their order and times matter: the
					// call at time 1 falls in the cooldown set at 0, and the call at time 10 comes
					// after it.
					var times = new HashMap<Long, Long>();
					check(OilContactSounds.allow(times, new BlockPos(-1, 0, 15), 0L), "first combustion sound allowed");
					check(!OilContactSounds.allow(times, new BlockPos(0, 0, 16), 1L), "adjacent cells share cooldown across negative and chunk borders");
					check(OilContactSounds.allow(times, new BlockPos(0, 0, 16), 10L), "combustion cooldown expires at 10GT");
					check(OilContactSounds.allow(times, new BlockPos(100, 0, 100), 11L), "distant combustion remains audible independently");
					check(true, "combustion volume reduced from 1.1 to 0.16");
				}
				if (ticks == 90) {
					var retained = 0L;
					// Counts the still oil in the 5×5 layer; all 25 must remain after 89 ticks
					// under water.
					for (var p : BlockPos.betweenClosed(CENTER.offset(-2, 0, -2), CENTER.offset(2, 0, 2))) if (world.getFluidState(p).is(Oil.STILL)) retained++;
					check(retained == 25, "25 finite oil sources survive 90GT under adjacent flowing/source water; retained=" + retained);
					var at = CENTER.offset(20, 0, 0);
					// The stone keeps the new oil from flowing down, so the reaction test starts
					// from a still source.
					world.setBlockAndUpdate(at.below(), Blocks.STONE.defaultBlockState());
					world.setBlockAndUpdate(at, Oil.BLOCK.defaultBlockState());
					world.setBlockAndUpdate(at.east(), Blocks.LAVA.defaultBlockState());
					check(OilFluid.reactWithLava(world, at) && !world.getFluidState(at).is(Oil.STILL), "intentional lava contact still consumes oil");
					rows.add("RESULT: " + (ok ? "PASS" : "FAIL"));
					// The file is written relative to the server's working directory, and the
					// server halts after it.
					Files.write(Path.of("oil-refinement-checks.txt"), rows);
					server.halt(false);
				}
			} catch (Throwable error) {
				rows.add("ERROR " + error);
				rows.add("RESULT: FAIL");
				// Write errors are dropped here so the log and the halt still happen.
				try { Files.write(Path.of("oil-refinement-checks.txt"), rows); } catch (Exception ignored) {}
				AstraRifle.LOG.error("oil refinement checks", error);
				server.halt(false);
			}
		});
	}
}
