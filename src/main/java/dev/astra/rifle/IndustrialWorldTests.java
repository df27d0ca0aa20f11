/*
 * Performs a one-shot natural world-generation check driven by the server tick. After 20 ticks it
 * locates a jungle or swamp biome. It then scans one chunk per tick, first 100 geology chunks and
 * then 81 rubber-tree chunks, and accumulates totals in static fields that persist between ticks.
 * After the last chunk it decides pass or fail, writes and logs the report, and halts the server.
 * install must run before the server starts ticking, and the shared static state means it is meant
 * to run once per process.
 */
package dev.astra.rifle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;

public final class IndustrialWorldTests {
    private static final Set<ResourceKey<Biome>> TREE_BIOMES = Set.of(
            Biomes.JUNGLE, Biomes.SPARSE_JUNGLE, Biomes.BAMBOO_JUNGLE, Biomes.SWAMP, Biomes.MANGROVE_SWAMP);
    /**
     * The report lines are built up across ticks and written out in one go by finish.
     */
    private static final List<String> report = new ArrayList<>();
    /**
     * Only blocks pre-seeded in install are counted. The LinkedHashMap keeps their report order
     * stable.
     */
    private static final Map<Block, Integer> counts = new LinkedHashMap<>();
    private static int tick;
    private static int index;
    private static int treeIndex;
    private static int treeCx;
    private static int treeCz;
    private static int eligibleColumns;
    private static int logs;
    private static int leaves;
    private static int oilSources;
    private static int soilOceanFloor;
    private static int soilNoLeaves;
    private static int canopyColumns;
    /**
     * The flag starts true and is cleared for good by the first uranium ore seen above Y -54.
     */
    private static boolean bounded = true;
    /**
     * The flag makes the expensive biome search run on the first active tick only.
     */
    private static boolean ready;

    private static boolean selected(Holder<Biome> biome) {
        return TREE_BIOMES.stream().anyMatch(biome::is);
    }

    public static void install() {
        for (var metal : IndustrialResources.metals()) {
            counts.put(metal.ore(), 0);
            counts.put(metal.deepOre(), 0);
        }
        counts.put(Uranium.ORE, 0);
        counts.put(Oil.BLOCK, 0);
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The first 19 ticks are skipped so that the overworld is settled before scanning
            // begins.
            if (++tick < 20) return;
            try {
                var level = server.overworld();
                if (!ready) {
                    // The search runs from (0, 80, 0) out to 8192 blocks with 64-block horizontal
                    // and vertical steps, and returns null when no selected biome is found.
                    var treeBiome = level.findClosestBiome3d(IndustrialWorldTests::selected, new BlockPos(0, 80, 0), 8192, 64, 64);
                    if (treeBiome == null) {
                        report.add("FAIL no warm humid tree biome found within 8192 blocks");
                        finish(server, false);
                        return;
                    }
                    // Shifting by 4 converts block coordinates to chunk coordinates, so x = 1000
                    // gives chunk 62 and x = -1 gives chunk -1.
                    treeCx = treeBiome.getFirst().getX() >> 4;
                    treeCz = treeBiome.getFirst().getZ() >> 4;
                    report.add("INFO seed=" + level.getSeed() + "; default normal overworld terrain; no prepared blocks and no manual feature invocation");
                    report.add("INFO geology scan: 100 chunks cx=10..19 cz=10..19, every x/z, Y=-64..112 inclusive");
                    report.add("INFO rubber scan: 81 chunks cx=" + (treeCx - 4) + ".." + (treeCx + 4)
                            + " cz=" + (treeCz - 4) + ".." + (treeCz + 4)
                            + ", every x/z, Y=0..255; located biome=" + treeBiome.getSecond().unwrapKey().orElseThrow().identifier()
                            + " at " + treeBiome.getFirst());
                    ready = true;
                }
                // Index 0 to 99 maps onto a 10x10 chunk grid, so index 37 scans cx 13, cz 17.
                // Returning after each chunk spreads the 16x16x177-block scans over separate
                // ticks.
                if (index < 100) {
                    var cx = 10 + index / 10;
                    var cz = 10 + index % 10;
                    var chunk = level.getChunk(cx, cz);
                    var pos = new BlockPos.MutableBlockPos();
                    for (var x = 0; x < 16; ++x) for (var z = 0; z < 16; ++z) for (var y = -64; y <= 112; ++y) {
                        pos.set(cx * 16 + x, y, cz * 16 + z);
                        var block = chunk.getBlockState(pos).getBlock();
                        if (counts.containsKey(block)) counts.put(block, counts.get(block) + 1);
                        if (block == Uranium.ORE && y > -54) bounded = false;
                        // Oil is counted as a source only where the fluid state at the oil block
                        // is a source, which separates sources from flowing oil.
                        if (block == Oil.BLOCK && chunk.getFluidState(pos).isSource()) ++oilSources;
                    }
                    if (++index % 20 == 0) AstraRifle.LOG.info("INDUSTRIAL WORLDTEST geology chunks {}/100", index);
                    return;
                }
                if (treeIndex < 81) {
                    // Index 0 to 80 walks a 9x9 chunk grid centred on the located biome chunk, and
                    // index 40 is the centre itself.
                    var cx = treeCx - 4 + treeIndex / 9;
                    var cz = treeCz - 4 + treeIndex % 9;
                    var chunk = level.getChunk(cx, cz);
                    var pos = new BlockPos.MutableBlockPos();
                    for (var x = 0; x < 16; ++x) for (var z = 0; z < 16; ++z) {
                        // The biome is sampled at Y 80 per column. Only these columns feed the
                        // eligibility and soil counters.
                        if (selected(level.getBiome(new BlockPos(cx * 16 + x, 80, cz * 16 + z)))) {
                            ++eligibleColumns;
                            var blockX = cx * 16 + x;
                            var blockZ = cz * 16 + z;
                            // The ocean-floor and no-leaves heightmaps give two candidate ground
                            // heights. They only feed the INFO line and never the verdict.
                            var oceanFloor = new BlockPos(blockX, level.getHeight(Heightmap.Types.OCEAN_FLOOR, blockX, blockZ), blockZ);
                            var noLeaves = new BlockPos(blockX, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockX, blockZ), blockZ);
                            if (IndustrialResources.RUBBER_SAPLING.defaultBlockState().canSurvive(level, oceanFloor)) ++soilOceanFloor;
                            if (IndustrialResources.RUBBER_SAPLING.defaultBlockState().canSurvive(level, noLeaves)) ++soilNoLeaves;
                            if (level.getBlockState(oceanFloor.below()).is(BlockTags.LEAVES)) ++canopyColumns;
                        }
                        // Logs and leaves are tallied in every column of the chunk, whatever its
                        // biome.
                        for (var y = 0; y <= 255; ++y) {
                            pos.set(cx * 16 + x, y, cz * 16 + z);
                            var block = chunk.getBlockState(pos).getBlock();
                            if (block == IndustrialResources.RUBBER_LOG) ++logs;
                            if (block == IndustrialResources.RUBBER_LEAVES) ++leaves;
                        }
                    }
                    if (++treeIndex % 20 == 0) AstraRifle.LOG.info("INDUSTRIAL WORLDTEST rubber chunks {}/81", treeIndex);
                    return;
                }
                // The verdict starts from the uranium height bound, and each later check can only
                // lower it.
                var ok = bounded;
                for (var metal : IndustrialResources.metals()) {
                    var stone = counts.get(metal.ore());
                    var deep = counts.get(metal.deepOre());
                    var pass = stone + deep > 0;
                    ok &= pass;
                    report.add((pass ? "PASS " : "FAIL ") + "natural " + metal.name() + ": stone_ore=" + stone + ", deepslate_ore=" + deep);
                }
                // Only the oil and uranium entries are judged here, since the metal ores were
                // reported in the loop above.
                for (var entry : counts.entrySet()) if (entry.getKey() == Oil.BLOCK || entry.getKey() == Uranium.ORE) {
                    var pass = entry.getValue() > 0;
                    ok &= pass;
                    report.add((pass ? "PASS " : "FAIL ") + "natural " + BuiltInRegistries.BLOCK.getKey(entry.getKey()) + " blocks=" + entry.getValue());
                }
                ok &= oilSources > 0;
                report.add((oilSources > 0 ? "PASS " : "FAIL ") + "natural oil source blocks=" + oilSources);
                report.add((bounded ? "PASS " : "FAIL ") + "natural uranium all scanned blocks satisfy Y<=-54");
                report.add("INFO selected-biome columns: vanilla sapling valid at OCEAN_FLOOR=" + soilOceanFloor
                        + ", valid at MOTION_BLOCKING_NO_LEAVES=" + soilNoLeaves
                        + ", ocean-floor surface is foliage=" + canopyColumns);
                // Rubber passes only if some selected-biome column was seen and both logs and
                // leaves were found.
                var rubber = eligibleColumns > 0 && logs > 0 && leaves > 0;
                ok &= rubber;
                report.add((rubber ? "PASS " : "FAIL ") + "natural rubber trees: logs=" + logs + ", leaves=" + leaves + ", selected-biome columns at Y80=" + eligibleColumns);
                finish(server, ok);
            } catch (Throwable throwable) {
                report.add("ERROR " + throwable);
                AstraRifle.LOG.error("industrial natural test", throwable);
                finish(server, false);
            }
        });
    }

    /**
     * The RESULT line is appended, and the full report is written to a file in the working
     * directory and echoed to the log before the halt. A failed write is rethrown as a
     * RuntimeException, so that path neither logs nor halts here.
     */
    private static void finish(MinecraftServer server, boolean ok) {
        report.add("RESULT: " + (ok ? "PASS" : "FAIL"));
        try {
            Files.write(Path.of("tester-industrial-worldgen-test.txt"), report);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
        report.forEach(line -> AstraRifle.LOG.info("INDUSTRIAL WORLDTEST {}", line));
        server.halt(false);
    }
}
