/*
 * Runs a one-shot world-generation test on a live server, driven by an end-of-tick callback that
 * keeps its progress in static fields. After a 40-tick delay it finds the nearest deep ocean, then
 * scans one chunk per tick across a 17x17 grid around it, counting heavy-water and lithium-ore
 * blocks and checking their heights and biomes. After the last chunk, or at the first exception,
 * finish writes a PASS or FAIL report to a text file and halts the server.
 */
package dev.astra.rifle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ThermonuclearWorldChecks {
    /**
     * Report lines, collected across ticks and written out only by finish.
     */
    private static final List<String> rows = new ArrayList<>();
    /**
     * index counts scanned chunks from 0 to 289; cx and cz are the chunk coordinates of the
     * located deep ocean.
     */
    private static int ticks, index, cx, cz, heavy, lithium, deepLithium;
    /**
     * bounds starts true and is ANDed with every per-block check, so a single violation fails the
     * run.
     */
    private static boolean ready, bounds = true;

    public static void install() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (++ticks < 40) return;
            try {
                ServerLevel overworld = server.overworld();
                if (!ready) {
                    // Searches up to 8192 blocks from (0, 30, 0), sampling every 64 blocks
                    // horizontally and every 32 vertically; a null result means no deep ocean was
                    // found.
                    var found = overworld.findClosestBiome3d(ThermonuclearTechnology::isDeepOcean, new BlockPos(0, 30, 0), 8192, 64, 32);
                    if (found == null) throw new AssertionError("deep ocean not found");
                    // Shifting right by 4 converts block to chunk coordinates, rounding toward
                    // negative infinity, so x = -100 gives chunk -7.
                    cx = found.getFirst().getX() >> 4; cz = found.getFirst().getZ() >> 4; ready = true;
                    rows.add("INFO normal terrain seed=" + overworld.getSeed() + " deep ocean=" + found.getFirst() + "; read-only scan of 289 naturally generated chunks");
                }
                // One chunk per tick, walking a 17x17 grid centred on the deep-ocean chunk
                int x = cx - 8 + index / 17, z = cz - 8 + index % 17;
                // For example, index 20 gives x = cx - 7 and z = cz - 5.
                var chunk = overworld.getChunk(x, z);
                var pos = new BlockPos.MutableBlockPos();
                // Only y from -64 to 64 inclusive is examined, so blocks above 64 are never
                // counted.
                for (int bx = 0; bx < 16; bx++) for (int bz = 0; bz < 16; bz++) for (int y = -64; y <= 64; y++) {
                    pos.set(x * 16 + bx, y, z * 16 + bz);
                    var state = chunk.getBlockState(pos);
                    // Each heavy-water block must be a source at y 49 or below inside a deep-ocean
                    // biome.
                    if (state.is(ThermonuclearTechnology.HEAVY_WATER_BLOCK)) { heavy++; bounds &= y <= 49 && state.getFluidState().isSource() && ThermonuclearTechnology.isDeepOcean(overworld.getBiome(pos)); }
                    // Ore outside -32..48 is only reported, while ore outside -36..52 fails the
                    // run, leaving four blocks of slack for vein tails.
                    if (state.is(ThermonuclearTechnology.LITHIUM_ORE)) { lithium++; if (y < -32 || y > 48) rows.add("INFO vein tail outside center range y=" + y + " pos=" + pos); bounds &= y >= -36 && y <= 52; }
                    if (state.is(ThermonuclearTechnology.DEEPSLATE_LITHIUM_ORE)) { deepLithium++; if (y < -32 || y > 48) rows.add("INFO vein tail outside center range y=" + y + " pos=" + pos); bounds &= y >= -36 && y <= 52; }
                }
                index++;
                if (index % 30 == 0) AstraRifle.LOG.info("THERMONUCLEAR WORLD chunks {}/289 heavy={} lithium={} deepLithium={}", index, heavy, lithium, deepLithium);
                if (index == 289) {
                    // Fails when there is no heavy water at all, no ore of either kind, or any
                    // bounds violation.
                    if (heavy == 0 || lithium + deepLithium == 0 || !bounds) throw new AssertionError("natural generation counts/bounds heavy=" + heavy + " lithium=" + lithium + " deep=" + deepLithium + " bounds=" + bounds);
                    rows.add("PASS natural deep-ocean seabed heavy-water sources=" + heavy); rows.add("PASS naturally generated lithium ores=" + lithium + " deepslate=" + deepLithium); rows.add("PASS all sampled new resources satisfy height and deep-ocean source restrictions"); finish(server, null);
                }
            } catch (Throwable t) { finish(server, t); }
        });
    }

    /**
     * Appends the verdict, writes the report to the working directory, and then stops the server.
     */
    private static void finish(MinecraftServer server, Throwable error) {
        rows.add(error == null ? "RESULT: PASS" : "RESULT: FAIL " + error);
        // A write failure is rethrown and leaves this method, so the error log and halt below are
        // not reached.
        try { Files.write(Path.of("thermonuclear-world-checks.txt"), rows); } catch (Exception e) { throw new RuntimeException(e); }
        if (error != null) AstraRifle.LOG.error("thermonuclear world check", error);
        server.halt(false);
    }
}
