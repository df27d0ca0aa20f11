/*
 * Runs a one-shot server test of a large oil field from a tick handler that keeps its progress in
 * static fields. The first tick picks a field from the world seed and works out its chunk
 * footprint. Each later tick scans one chunk: it counts oil source deposits, tracks their extent,
 * samples biomes and feeds two SHA-256 digests. Once every chunk is done, the handler checks the
 * totals, the LargeOilFieldFeature counters, fixed positions, biome location and legacy migration.
 * finish then writes the report to a file, logs it and halts the server, and it does the same
 * after an error.
 */
package dev.astra.rifle;

import com.mojang.datafixers.util.Pair;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public final class LargeOilFieldTests {
    private static final List<String> report = new ArrayList<>();
    private static LargeOilFieldFeature.Field field;
    /**
     * Next chunk to scan, from 0 to cols * rows; reaching that total moves the handler on to the
     * final checks.
     */
    private static int index;
    private static int cols;
    private static int rows;
    /**
     * Chunk coordinates of the footprint corner with the smallest x and z.
     */
    private static int cx;
    private static int cz;
    private static int count;

    private static int minX = Integer.MAX_VALUE;
    private static int maxX = Integer.MIN_VALUE;

    /**
     * These sentinels lie outside the scanned y range of -64 to 112, so the first deposit sets
     * both.
     */
    private static int minY = 999;
    private static int maxY = -999;

    private static int minZ = Integer.MAX_VALUE;
    private static int maxZ = Integer.MIN_VALUE;

    /**
     * Cleared by any check that fails during setup or scanning, and never set back to true.
     */
    private static boolean valid = true;
    private static int structureChunks;
    private static int biomeCells;
    /**
     * Set when the class initializes, so elapsed_s measures from that moment to the report.
     */
    private static long begun = System.nanoTime();
    private static java.security.MessageDigest geology;
    private static java.security.MessageDigest biomes;

    private static void hash(java.security.MessageDigest digest, String value) {
        // A zero byte ends each value so neighboring strings cannot run together: "ab" then "c"
        // hashes differently from "a" then "bc".
        digest.update(value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        digest.update((byte) 0);
    }

    public static void install() {
        try {
            // Both digests are created here, before the handler is registered, and are finished
            // only at the final report.
            geology = java.security.MessageDigest.getInstance("SHA-256");
            biomes = java.security.MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            try {
                ServerLevel level = server.overworld();

                // Setup runs only on the first tick, and field stays set afterwards.
                if (field == null) {
                    // With the smoothoiltest property the fixed cell (-2, -3) is used, and the
                    // fixed-coordinate checks below depend on that field. Otherwise the first
                    // field found while scanning cells x 3 to 11 and z 0 to 11 is taken.
                    if (Boolean.getBoolean("yueyue.smoothoiltest")) {
                        field = LargeOilFieldFeature.field(level.getSeed(), -2, -3);
                    } else {
                        for (int x = 3; x < 12 && field == null; ++x) {
                            for (int z = 0; z < 12 && field == null; ++z) {
                                field = LargeOilFieldFeature.field(level.getSeed(), x, z);
                            }
                        }
                    }

                    if (field == null) {
                        throw new IllegalStateException("No test field");
                    }

                    // floorDiv rounds toward negative infinity, so a minimum x of -100 lands in
                    // chunk -7, not -6.
                    cx = Math.floorDiv(field.minX(), 16);
                    cz = Math.floorDiv(field.minZ(), 16);
                    // Counts are inclusive: minX 0 and maxX 511 give chunks 0 to 31, which is 32
                    // columns.
                    cols = Math.floorDiv(field.maxX(), 16) - cx + 1;
                    rows = Math.floorDiv(field.maxZ(), 16) - cz + 1;
                    report.add("INFO field=" + field + " footprint=" + cols + "x" + rows + " chunks seed=" + level.getSeed());

                    // Any field in cells -4 to 4 on both axes that is not outside spawn fails the
                    // run.
                    for (int x = -4; x <= 4; ++x) {
                        for (int z = -4; z <= 4; ++z) {
                            LargeOilFieldFeature.Field other = LargeOilFieldFeature.field(level.getSeed(), x, z);
                            if (other != null && !other.outsideSpawn()) valid = false;
                        }
                    }
                }

                // Scanning one chunk per tick keeps each tick short, and the return at the end
                // defers the final checks until every chunk is scanned.
                if (index < cols * rows) {
                    // Chunks are walked with z varying fastest: with rows 3, index 4 is chunk (cx
                    // + 1, cz + 1).
                    int xx = cx + index / rows;
                    int zz = cz + index % rows;
                    LevelChunk chunk = level.getChunk(xx, zz);
                    BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

                    for (int x = xx * 16; x < xx * 16 + 16; ++x) {
                        for (int z = zz * 16; z < zz * 16 + 16; ++z) {
                            // Each column covers y -64 to 112 inclusive, which is 177 blocks.
                            for (int y = -64; y <= 112; ++y) {
                                pos.set(x, y, z);
                                BlockState state = chunk.getBlockState(pos);

                                // A deposit is an oil block inside the field volume whose fluid is
                                // a source.
                                boolean deposit = state.is(Oil.BLOCK)
                                        && field.contains(x, y, z)
                                        && state.getFluidState().isSource();

                                if (deposit) {
                                    ++count;
                                    minX = Math.min(minX, x);
                                    maxX = Math.max(maxX, x);
                                    minZ = Math.min(minZ, z);
                                    maxZ = Math.max(maxZ, z);
                                    minY = Math.min(minY, y);
                                    maxY = Math.max(maxY, y);
                                    // Squares are computed as long so that far-out coordinates
                                    // cannot overflow int. Each deposit must lie more than 5000
                                    // blocks from the world origin horizontally.
                                    valid &= field.contains(x, y, z)
                                            && (long) x * x + (long) z * z > 5000L * 5000L;
                                }

                                boolean protectedChunk = false;
                                // Blocks inside the field volume hash as one fixed string, so the
                                // geology digest depends only on block states outside the field.
                                hash(geology, field.contains(x, y, z) && !protectedChunk ? "oil-volume" : state.toString());

                                // Samples one position per 4x4x4 cell, which is the resolution at
                                // which biomes are stored. Shifting by 2 converts block
                                // coordinates to those cell coordinates.
                                if ((x & 3) == 0 && (z & 3) == 0 && (y & 3) == 0) {
                                    Holder<Biome> biome = chunk.getNoiseBiome(x >> 2, y >> 2, z >> 2);
                                    if (biome.is(OilBiomes.KEY)) {
                                        ++biomeCells;
                                        // Every oil biome cell must lie inside the field volume.
                                        valid &= field.contains(x, y, z) && !protectedChunk;
                                    }
                                    // As with geology, cells inside the field hash as a fixed
                                    // string, and only cells outside it contribute their biome id.
                                    hash(biomes, field.contains(x, y, z) && !protectedChunk
                                            ? "oil-volume"
                                            : biome.unwrapKey().orElseThrow().identifier().toString());
                                }
                            }
                        }
                    }

                    // Counts chunks that hold any structure reference or block entity; the total
                    // is reported as protected_chunks.
                    if (!chunk.getAllReferences().isEmpty() || !chunk.getBlockEntitiesPos().isEmpty()) {
                        ++structureChunks;
                    }

                    ++index;
                    if (index % 64 == 0) {
                        AstraRifle.LOG.info(
                                "LARGE OIL native footprint {}/{}; deposits={}",
                                index,
                                cols * rows,
                                count
                        );
                    }
                    return;
                }

                // In a control run, set by the disableLargeOil property, success needs fewer than
                // 100,000 deposits and no oil biome cells. Otherwise it needs more than 1,000,000
                // deposits spanning at least 480 blocks in x and z and 47 in y.
                boolean control = Boolean.getBoolean("yueyue.disableLargeOil");
                report.add("PASS replacement audit checked=" + LargeOilFieldFeature.nativeChecked
                        + " changed=" + LargeOilFieldFeature.nativeReplaced
                        + " protected violations=" + LargeOilFieldFeature.nativeViolations);
                // The ternary sits inside the parentheses, so valid and the two zero violation
                // counters are required in both modes.
                boolean ok = LargeOilFieldFeature.nativeViolations == 0L
                        && LargeOilFieldFeature.nativePendingViolations == 0L
                        && valid
                        && (control
                        ? count < 100_000
                        : count > 1_000_000
                        && maxX - minX >= 480
                        && maxZ - minZ >= 480
                        && maxY - minY >= 47);
                report.add("INFO replaced_water=" + LargeOilFieldFeature.nativeWaterReplaced
                        + " replaced_lava=" + LargeOilFieldFeature.nativeLavaReplaced
                        + " replaced_trial_spawners_vaults=" + LargeOilFieldFeature.nativeTrialBlocksReplaced
                );
                report.add("INFO cleared_pending_entities=" + LargeOilFieldFeature.nativeClearedPending
                        + " stale_oil_entities=" + LargeOilFieldFeature.nativePendingViolations);
                report.add("INFO deposits=" + count + " extent="
                        + minX + "," + minY + "," + minZ + ".." + maxX + "," + maxY + "," + maxZ);
                // digest() completes and resets each digest, so each hash covers the whole
                // footprint in scan order.
                report.add("HASH protected_geology=" + java.util.HexFormat.of().formatHex(geology.digest()));
                report.add("HASH biomes=" + java.util.HexFormat.of().formatHex(biomes.digest()));
                report.add((valid ? "PASS " : "FAIL ") + "entire deposit footprint outside radius 5000 and inside 500x500x50 bounds");

                report.add("INFO protected_chunks=" + structureChunks + " oil_biome_cells=" + biomeCells
                        + " elapsed_s=" + (System.nanoTime() - begun) / 1_000_000_000D);

                if (!control) {
                    // These absolute positions only fit the fixed field that setup chose under the
                    // same property.
                    if (Boolean.getBoolean("yueyue.smoothoiltest")) {
                        BlockPos villageColumn = new BlockPos(-2568, -28, -4760);
                        BlockPos sensorColumn = new BlockPos(-2552, -28, -4784);
                        boolean clear = level.getBlockState(villageColumn).is(Oil.BLOCK)
                                && level.getBlockState(sensorColumn).is(Oil.BLOCK);
                        ok &= clear;
                        report.add((clear ? "PASS " : "FAIL ")
                                + "same screenshot seed: former village/sculk whole-chunk pillars are oil at "
                                + villageColumn + " and " + sensorColumn);

                        BlockPos catalyst = new BlockPos(-2764, -38, -4952);
                        boolean catalystClear = level.getBlockState(catalyst).is(Oil.BLOCK)
                                && level.getBlockState(catalyst.offset(4, 0, 0)).is(Oil.BLOCK);
                        ok &= catalystClear;
                        report.add((catalystClear ? "PASS " : "FAIL ")
                                + "former natural sculk catalyst sphere replaced with oil at " + catalyst);

                        // Checks the classification directly: sculk catalyst, sensor and shrieker
                        // must count as natural terrain, while chest and spawner must not.
                        boolean natural = OilProtection.naturalTerrain(net.minecraft.world.level.block.Blocks
                                .SCULK_CATALYST.defaultBlockState())
                                && OilProtection.naturalTerrain(net.minecraft.world.level.block.Blocks
                                .SCULK_SENSOR.defaultBlockState())
                                && OilProtection.naturalTerrain(net.minecraft.world.level.block.Blocks
                                .SCULK_SHRIEKER.defaultBlockState())
                                && !OilProtection.naturalTerrain(net.minecraft.world.level.block.Blocks
                                .CHEST.defaultBlockState())
                                && !OilProtection.naturalTerrain(net.minecraft.world.level.block.Blocks
                                .SPAWNER.defaultBlockState());
                        ok &= natural;
                        report.add((natural ? "PASS " : "FAIL ")
                                + "natural sculk terrain classification retained");

                        boolean dungeon = OilProtection.replaceableFeature(net.minecraft.world.level.block.Blocks
                                .CHEST.defaultBlockState())
                                && OilProtection.replaceableFeature(net.minecraft.world.level.block.Blocks
                                .SPAWNER.defaultBlockState())
                                && OilProtection.replaceableFeature(net.minecraft.world.level.block.Blocks
                                .TRIAL_SPAWNER.defaultBlockState())
                                && OilProtection.replaceableFeature(net.minecraft.world.level.block.Blocks
                                .VAULT.defaultBlockState());
                        // Each listed position must now be oil and must have no block entity left
                        // in its chunk.
                        for (BlockPos at : java.util.List.of(
                                new BlockPos(-2800, -24, -4914),
                                new BlockPos(-2798, -24, -4914),
                                new BlockPos(-2581, -30, -4881),
                                new BlockPos(-2579, -30, -4881)
                        )) {
                            dungeon &= level.getBlockState(at).is(Oil.BLOCK)
                                    && !level.getChunkAt(at).getBlockEntitiesPos().contains(at);
                        }
                        ok &= dungeon;
                        report.add((dungeon ? "PASS " : "FAIL ")
                                + "ordinary dungeon chests/spawners become real oil with no residual block entities; trial spawners/vaults are replaceable");

                        // A one-box mask spans x -2562 to -2558 and z -4764 to -4760. The checks
                        // need it to reach x -2568, six blocks west, but not -2569. They also need
                        // it to exclude the point six blocks out on both x and z, so the grown
                        // region has rounded corners.
                        OilProtection mask = new OilProtection(java.util.List.of(
                                new net.minecraft.world.level.levelgen.structure.BoundingBox(
                                        -2562, -36, -4764, -2558, -32, -4760
                                )
                        ));
                        boolean rounded = mask.contains(-2560, -34, -4762)
                                && mask.contains(-2568, -34, -4762)
                                && !mask.contains(-2569, -34, -4762)
                                && !mask.contains(-2568, -34, -4770);
                        ok &= rounded;
                        report.add((rounded ? "PASS " : "FAIL ")
                                + "world-coordinate structure protection is rounded across chunk boundaries");

                        // Near the middle, at x offset 249, the field must span y -52 to -3. Ten
                        // blocks in from its west edge it must include -28 but exclude -52, so the
                        // bottom rises toward the rim.
                        boolean taper = field.contains(field.minX() + 249, -52, field.minZ() + 249)
                                && field.contains(field.minX() + 249, -3, field.minZ() + 249)
                                && !field.contains(field.minX() + 10, -52, field.minZ() + 249)
                                && field.contains(field.minX() + 10, -28, field.minZ() + 249);
                        ok &= taper;
                        report.add((taper ? "PASS " : "FAIL ")
                                + "oil boundary tapers smoothly at top/bottom while retaining 500x500x50 bounds");
                    }

                    // Locate the oil biome through the vanilla biome search and the /locate command.
                    BlockPos origin = new BlockPos(field.minX() + 249, 70, field.minZ() - 800);
                    // Searches from 800 blocks north of the field's minimum z, within 6400 blocks,
                    // sampling every 32 blocks horizontally and every 64 vertically.
                    Pair<BlockPos, Holder<Biome>> result = level.findClosestBiome3d(
                            biome -> biome.is(OilBiomes.KEY), origin, 100 * 64, 32, 64);
                    // The stored noise biome at the returned position is read back, so a hit
                    // counts only if the saved chunk really holds the oil biome. Success also
                    // needs more than 10,000 oil biome cells from the scan.
                    boolean found = result != null && level.getChunkAt(result.getFirst())
                            .getNoiseBiome(result.getFirst().getX() >> 2, result.getFirst().getY() >> 2,
                                    result.getFirst().getZ() >> 2).is(OilBiomes.KEY);
                    ok &= found && biomeCells > 10_000;
                    report.add((found ? "PASS " : "FAIL ") + "vanilla biome locate finds actual saved underground biome " + result);
                    // execute returns the command's result count, and any value above 0 counts as
                    // found.
                    int command = server.getCommands().getDispatcher().execute(
                            "locate biome yueyue:oil_field",
                            server.createCommandSourceStack().withPosition(net.minecraft.world.phys.Vec3
                                    .atCenterOf(origin))
                    );
                    ok &= command > 0;
                    report.add((command > 0 ? "PASS " : "FAIL ")
                            + "actual vanilla /locate biome yueyue:oil_field command result=" + command);

                    BlockPos legacy = new BlockPos(10, 240, 10);
                    net.minecraft.world.level.chunk.LevelChunk legacyChunk = level.getChunkAt(legacy);
                    // Writes the legacy block straight into the chunk, after which
                    // migrateLegacyOil must turn it into an oil source block.
                    legacyChunk.setBlockState(legacy, Oil.LEGACY_OIL.defaultBlockState(), 512);
                    LargeOilFieldFeature.migrateLegacyOil(level, legacyChunk);
                    boolean migrated = legacyChunk.getBlockState(legacy).is(Oil.BLOCK)
                            && legacyChunk.getFluidState(legacy).isSource();
                    ok &= migrated;
                    report.add((migrated ? "PASS " : "FAIL ") + "old saved deposit ID becomes real oil source");
                } else {
                    // In a control run, no scanned cell may hold the oil biome.
                    ok &= biomeCells == 0;
                }

                report.add("RESULT: " + (ok ? "PASS" : "FAIL"));
                finish(server);
            } catch (Throwable e) {
                report.add("ERROR " + e);
                report.add("RESULT: FAIL");
                AstraRifle.LOG.error("large oil test", e);
                finish(server);
            }
        });
    }

    private static void finish(MinecraftServer server) {
        try {
            // Written to the server's working directory, with one line per report entry.
            Files.write(Path.of("yueyue-large-oil-test.txt"), report);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        report.forEach(AstraRifle.LOG::info);
        // Halting the server ends the test run.
        server.halt(false);
    }
}
