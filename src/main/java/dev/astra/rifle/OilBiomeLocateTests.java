/*
 * Runs a two-launch acceptance check for the oil-field biome inside an end-of-tick listener that
 * halts the server, so it fires on the first tick only. The first launch locates the biome, checks
 * its palette, oil source and bucket pickup, removes one source block and writes its x,z to
 * oil-biome-position.txt. The next launch finds that file and checks that the biome and the
 * removal survived saving and restarting. Each run writes a PASS/FAIL report file named after its
 * phase and logs it.
 */
package dev.astra.rifle;

import com.mojang.datafixers.util.Pair;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public final class OilBiomeLocateTests {
	public static void install() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			ArrayList<String> report = new ArrayList<>();
			boolean ok = true;
			Path marker = Path.of("oil-biome-position.txt");
			// The marker file's presence alone picks the phase, so it must be deleted to rerun the
			// first phase.
			boolean reload = Files.exists(marker);
			try {
				ServerLevel world = server.overworld();
				BlockPos p;
				if (reload) {
					String[] value = Files.readString(marker).trim().split(",");
					// The reload phase takes y as -28, the same level OilBiomes.locate samples.
					p = new BlockPos(Integer.parseInt(value[0]), -28, Integer.parseInt(value[1]));
				} else {
					LargeOilFieldFeature.Field f = null;
					// Scans cells x 3..11 and z 0..11 and stops at the first cell for which field
					// returns a field.
					for (int x = 3; x < 12 && f == null; x++) {
						for (int z = 0; z < 12 && f == null; z++) f = LargeOilFieldFeature.field(world.getSeed(), x, z);
					}
					// Starts 249 blocks along x and 800 blocks toward negative z from the field's
					// min corner, so the search has to travel to reach the biome.
					BlockPos origin = new BlockPos(f.minX() + 249, 70, f.minZ() - 800);
					// Vanilla 3D biome search within 6400 blocks, sampling every 32 blocks
					// horizontally and 64 vertically.
					Pair<BlockPos, Holder<Biome>> result = world.findClosestBiome3d(b -> b.is(OilBiomes.KEY), origin, 6400, 32, 64);
					if (result == null) throw new AssertionError("first unexplored locate failed");
					p = result.getFirst();
					report.add("PASS first locate verifies real generated biome at " + p);
					// Runs the vanilla /locate command from the same origin.
					int command = server.getCommands().getDispatcher().execute(
							"locate biome yueyue:oil_field",
							server.createCommandSourceStack().withPosition(Vec3.atCenterOf(origin)));
					// A command result of 0 or less means the locate found nothing.
					if (command <= 0) throw new AssertionError("vanilla command failed");
					report.add("PASS actual vanilla command in newly generated world");
				}

				LevelChunk chunk = world.getChunkAt(p);
				// Biomes are stored per 4×4×4 cell, so block coordinates shift right by 2 to get
				// the cell index; for example y=-28 gives -7.
				if (!chunk.getNoiseBiome(p.getX() >> 2, p.getY() >> 2, p.getZ() >> 2).is(OilBiomes.KEY)) {
					throw new AssertionError("biome palette mismatch");
				}
				report.add("PASS " + (reload ? "reloaded" : "new") + " saved biome palette contains oil_field");
				// The block above p must be an oil source in both phases; on reload this shows
				// that an untouched source kept its state across the restart.
				if (!chunk.getBlockState(p.above()).is(Oil.BLOCK) || !chunk.getFluidState(p.above()).isSource()) {
					throw new AssertionError("not real oil source");
				}
				report.add("PASS liquid source " + (reload ? "survives world restart" : "fills the located biome"));
				if (reload) {
					if (!chunk.getBlockState(p).isAir()) throw new AssertionError("removed oil refilled on chunk load");
					report.add("PASS source removed before restart stays removed");
				} else {
					if (!chunk.getFluidState(p).isSource()) throw new AssertionError("missing source");
					// Calls the block's pickup with no player and expects a filled oil bucket
					// back.
					if (!Oil.BLOCK.pickupBlock(null, world, p, chunk.getBlockState(p)).is(Oil.BUCKET)) {
						throw new AssertionError("bucket cannot collect natural source");
					}
					report.add("PASS actual bucket collects naturally generated liquid oil");
					// saveEverything below persists this removal, and the marker written next lets
					// the reload phase check that the air stays air.
					world.setBlock(p, Blocks.AIR.defaultBlockState(), 818);
					Files.writeString(marker, p.getX() + "," + p.getZ());
				}
				// The oil biome must not be among the generator's possible biomes, because it is
				// placed without replacing that biome source.
				if (world.getChunkSource().getGenerator().getBiomeSource().possibleBiomes().stream()
						.anyMatch(b -> b.is(OilBiomes.KEY))) {
					throw new AssertionError("vanilla climate source was replaced");
				}
				report.add("PASS vanilla climate/structure biome source remains unchanged");
				server.saveEverything(false, true, false);
			} catch (Throwable e) {
				ok = false;
				report.add("ERROR " + e);
				AstraRifle.LOG.error("oil biome locate acceptance", e);
			}
			report.add("RESULT: " + (ok ? "PASS" : "FAIL"));
			String suffix = reload ? "reload" : "first";
			try {
				Files.write(Path.of("oil-biome-locate-" + suffix + ".txt"), report);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			report.forEach(AstraRifle.LOG::info);
			// Stops the server after the single run whatever the outcome.
			server.halt(false);
		});
	}
}
