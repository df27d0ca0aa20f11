/*
 * Tests naturally generated overworld terrain from the end-of-server-tick event, then writes a
 * report and halts the server. After a 20-tick delay, the first pass checks which biomes carry the
 * rubber-tree and oil-lake features and preselects candidate chunks for the lakes. Later ticks do
 * one unit of work each: first a chunk scan for rubber trees, over 81 chunks for each of the eight
 * biomes in turn, then one lake candidate per tick until both exposed and covered oil sources are
 * found or the candidates run out. All progress is kept in static fields shared across ticks, and
 * any thrown error ends the run as FAIL through finish.
 */
package dev.astra.rifle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FeatureSorter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** Verifies only normal newly generated terrain; no features or cells are prepared by the test. */
public final class NaturalLakeTreeChecks {
	private static final List<String> rows = new ArrayList<>();
	private static final List<ResourceKey<Biome>> NATURAL_TREES = List.of(Biomes.FOREST, Biomes.BIRCH_FOREST,
			Biomes.PLAINS, Biomes.JUNGLE, Biomes.SWAMP, Biomes.MANGROVE_SWAMP, Biomes.TAIGA, Biomes.CHERRY_GROVE);
	/**
	 * Each entry holds a chunk X, a chunk Z and a kind, where 0 is a surface lake and 1 is an
	 * underground one.
	 */
	private static final List<int[]> lakeCandidates = new ArrayList<>();
	/**
	 * index is the chunk number from 0 to 80 during the tree phase and the candidate position
	 * during the lake phase; it is reset to 0 after each tree biome, so the lake phase starts at
	 * 0.
	 */
	private static int tick, group, index, centerX, centerZ, logs, leaves, surfaceSources, undergroundSources;
	private static boolean ready, lakes;

	/**
	 * A failed check records its FAIL row before throwing, and the tick handler then catches the
	 * error and finishes the run as FAIL.
	 */
	private static void check(boolean condition, String name) {
		rows.add((condition ? "PASS " : "FAIL ") + name);
		if (!condition) throw new AssertionError(name);
	}

	public static void install() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// tick keeps counting on every later tick; only the first 19 ticks are skipped.
			if (++tick < 20) return;
			try {
				ServerLevel w = server.overworld();
				if (!ready) {
					// The run requires the system property yueyue.disableLargeOil to be true.
					check(Boolean.getBoolean("yueyue.disableLargeOil"),
							"large oil disabled in this isolated test to distinguish lake sources");
					rows.add("INFO normal new terrain seed=" + w.getSeed()
							+ "; no manual feature invocation or prepared blocks");
					ChunkGenerator generator = w.getChunkSource().getGenerator();
					var features = w.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE);
					PlacedFeature tree = features.getOrThrow(ResourceKey.create(
							Registries.PLACED_FEATURE, AstraRifle.id("rubber_tree"))).value();
					PlacedFeature sparse = features.getOrThrow(ResourceKey.create(
							Registries.PLACED_FEATURE, AstraRifle.id("rubber_tree_sparse"))).value();
					PlacedFeature surface = features.getOrThrow(Oil.SMALL_SURFACE).value();
					PlacedFeature underground = features.getOrThrow(Oil.SMALL_UNDERGROUND).value();
					// For each biome the generator can produce, the regular tree must appear
					// exactly in forest, taiga, windswept forest, cherry grove and humid biomes,
					// the sparse tree exactly in plains, and both oil features everywhere.
					for (var b : generator.getBiomeSource().possibleBiomes()) {
						boolean forest = b.is(BiomeTags.IS_FOREST) || b.is(BiomeTags.IS_TAIGA)
								|| b.is(Biomes.WINDSWEPT_FOREST) || b.is(Biomes.CHERRY_GROVE);
						boolean humid = b.is(Biomes.JUNGLE) || b.is(Biomes.SPARSE_JUNGLE)
								|| b.is(Biomes.BAMBOO_JUNGLE) || b.is(Biomes.SWAMP) || b.is(Biomes.MANGROVE_SWAMP);
						boolean plains = b.is(Biomes.PLAINS) || b.is(Biomes.SUNFLOWER_PLAINS);
						var settings = generator.getBiomeGenerationSettings(b);
						check(settings.hasFeature(tree) == (forest || humid),
								"regular rubber tree biome membership " + b.unwrapKey().orElseThrow().identifier());
						check(settings.hasFeature(sparse) == plains,
								"sparse rubber tree biome membership " + b.unwrapKey().orElseThrow().identifier());
						check(settings.hasFeature(surface) && settings.hasFeature(underground),
								"both oil lake features injected " + b.unwrapKey().orElseThrow().identifier());
					}
					// Features are ordered per step across all biomes, and the index each oil
					// feature gets within the LAKES step becomes part of its feature seed in
					// candidates.
					var steps = FeatureSorter.buildFeaturesPerStep(List.copyOf(generator.getBiomeSource().possibleBiomes()),
							biome -> generator.getBiomeGenerationSettings(biome).features(), true);
					int step = GenerationStep.Decoration.LAKES.ordinal();
					var data = steps.get(step);
					// Surface lakes are selected at 1 in 200 chunks until 32 are found,
					// underground lakes at 1 in 9 until 160 are found.
					candidates(w, data.indexMapping().applyAsInt(surface), step, 200, 32, false);
					candidates(w, data.indexMapping().applyAsInt(underground), step, 9, 160, true);
					ready = true;
				}
				if (!lakes && group < NATURAL_TREES.size()) {
					var target = NATURAL_TREES.get(group);
					if (index == 0) {
						// The search starts at (0, 80, 0), reaches 16384 blocks and samples every
						// 64 blocks both horizontally and vertically; a null result fails the
						// check before getFirst is reached.
						var found = w.findClosestBiome3d(b -> b.is(target), new BlockPos(0, 80, 0), 16384, 64, 64);
						check(found != null, "locate natural " + target.identifier());
						// Shifting right by 4 turns a block coordinate into a chunk coordinate,
						// for example -37 into -3.
						centerX = found.getFirst().getX() >> 4;
						centerZ = found.getFirst().getZ() >> 4;
						rows.add("INFO tree scan " + target.identifier() + " center chunk="
								+ centerX + "," + centerZ);
						leaves = logs = 0;
					}
					// The index walks a 9 by 9 grid around the centre chunk: 0 is (-4, -4), 40 is
					// the centre and 80 is (+4, +4).
					int cx = centerX - 4 + index / 9;
					int cz = centerZ - 4 + index % 9;
					LevelChunk c = w.getChunk(cx, cz);
					BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
					// Y runs from 0 to 255, and a log or leaf counts only if the biome at that
					// exact position is the target biome.
					for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = 0; y <= 255; y++) {
						p.set(cx * 16 + x, y, cz * 16 + z);
						Block block = c.getBlockState(p).getBlock();
						if ((block == IndustrialResources.RUBBER_LOG || block == IndustrialResources.RUBBER_LEAVES)
								&& w.getBiome(p).is(target)) {
							if (block == IndustrialResources.RUBBER_LOG) logs++;
							else leaves++;
						}
					}
					// After the 81st chunk, both the log and the leaf counts for the biome must be
					// above zero.
					if (++index == 81) {
						check(logs > 0 && leaves > 0, "natural trees in " + target.identifier()
								+ " logs=" + logs + " leaves=" + leaves + " scanned=81 chunks");
						AstraRifle.LOG.info("NATURAL LAKE TREE {}", rows.getLast());
						group++;
						index = 0;
					}
					// Returning here limits the tree phase to one chunk per tick.
					return;
				}
				// Setting lakes keeps the tree phase from running again once all groups are done.
				lakes = true;
				if (index < lakeCandidates.size() && (surfaceSources == 0 || undergroundSources == 0)) {
					int[] c = lakeCandidates.get(index++);
					// Skip candidates of a kind that already produced sources.
					if (c[2] == 0 && surfaceSources > 0 || c[2] == 1 && undergroundSources > 0) return;
					int beforeSurface = surfaceSources, beforeUnderground = undergroundSources;
					BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
					// Each candidate is scanned over its own chunk and the chunks at +X, +Z and
					// +X+Z, from Y 40 to 200.
					for (int dx = 0; dx <= 1; dx++) for (int dz = 0; dz <= 1; dz++) {
						int cx = c[0] + dx, cz = c[1] + dz;
						LevelChunk chunk = w.getChunk(cx, cz);
						for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = 40; y <= 200; y++) {
							p.set(cx * 16 + x, y, cz * 16 + z);
							if (!chunk.getBlockState(p).is(Oil.BLOCK)) continue;
							if (!chunk.getFluidState(p).isSource()) continue;
							// A source is counted as covered when the ocean-floor height is at
							// least 6 above it and as exposed otherwise, and only for the
							// candidate's own kind; for example, a source at Y 60 with ground at
							// 66 is covered, while with ground at 65 it is exposed.
							int ground = w.getHeight(Heightmap.Types.OCEAN_FLOOR, p.getX(), p.getZ());
							if (c[2] == 1 && ground >= y + 6) undergroundSources++;
							if (c[2] == 0 && ground < y + 6) surfaceSources++;
						}
					}
					if (beforeSurface != surfaceSources || beforeUnderground != undergroundSources) {
						rows.add("INFO natural lake candidate chunk=" + c[0] + "," + c[1]
								+ " kind=" + c[2] + " exposed_sources=" + (surfaceSources - beforeSurface)
								+ " covered_sources=" + (undergroundSources - beforeUnderground));
						AstraRifle.LOG.info("NATURAL LAKE TREE {}", rows.getLast());
					}
					if (index % 10 == 0) AstraRifle.LOG.info("NATURAL LAKE TREE candidates {}/{}",
							index, lakeCandidates.size());
					return;
				}
				// This point is reached once both kinds have sources or every candidate has been
				// tried.
				check(surfaceSources > 0, "natural exposed oil lake sources Y>=40=" + surfaceSources);
				check(undergroundSources > 0, "natural covered oil lake sources Y>=40=" + undergroundSources);
				finish(server, true);
			} catch (Throwable e) {
				rows.add("ERROR " + e);
				AstraRifle.LOG.error("Natural lake/tree check", e);
				finish(server, false);
			}
		});
	}

	/**
	 * Chunks are tried in row-major order from -96 to 96 on both axes until count are selected.
	 * Each chunk reseeds the random from the world seed and the chunk's block origin, then from
	 * the feature index and step, and accepts the chunk when the first float falls below 1/chance.
	 * For caves, two draws of 16 are skipped and the next draw below 320 is used as a height,
	 * which must lie between 45 and 150. Running out of chunks before count fails the check.
	 */
	private static void candidates(ServerLevel w, int index, int step, int chance, int count, boolean cave) {
		int selected = 0;
		WorldgenRandom random = new WorldgenRandom(new XoroshiroRandomSource(0));
		for (int cx = -96; cx <= 96 && selected < count; cx++)
			for (int cz = -96; cz <= 96 && selected < count; cz++) {
				long seed = random.setDecorationSeed(w.getSeed(), cx * 16, cz * 16);
				random.setFeatureSeed(seed, index, step);
				if (random.nextFloat() >= 1.0F / chance) continue;
				if (cave) {
					random.nextInt(16); random.nextInt(16);
					int y = random.nextInt(320);
					if (y < 45 || y > 150) continue;
				}
				lakeCandidates.add(new int[] { cx, cz, cave ? 1 : 0 });
				selected++;
			}
		check(selected == count, "bounded rarity preselection count=" + count
				+ " chance=1/" + chance + " featureIndex=" + index);
	}

	/**
	 * The report goes to natural-lake-tree-checks.txt in the working directory, and the server
	 * halts after both passing and failing runs.
	 */
	private static void finish(MinecraftServer server, boolean ok) {
		rows.add("RESULT: " + (ok ? "PASS" : "FAIL"));
		try { Files.write(Path.of("natural-lake-tree-checks.txt"), rows); }
		catch (Exception e) { throw new RuntimeException(e); }
		AstraRifle.LOG.info("NATURAL LAKE TREE {}", rows.getLast());
		server.halt(false);
	}
}
