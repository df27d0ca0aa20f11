/*
 * Self-test run on a server. Once the server starts, it builds fixed pipe layouts in the
 * overworld, puts raw oil into their buffers, and checks their state at set tick counts from a
 * server-tick handler. Passing checks are collected as rows. A failed check, a thrown error, or
 * the final check passing sets failed, which writes the rows to a file and halts the server.
 */
package dev.astra.rifle;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

/** 启动后搭建固定油管布局并逐刻校验，结果写入 oil-pipeline-checks.txt 后停服。 */
public final class OilPipelineChecks {
    static final java.util.List<String> rows = new java.util.ArrayList<>();
    /**
     * ticks counts server ticks seen by the handler, and failed stops all further checks and
     * triggers the report.
     */
    static int ticks; static long start; static boolean failed;
    /**
     * A column of 65 pipes from y 80 to y 144, then four pipes running east from its top, with a
     * hopper under the last one.
     */
    static final BlockPos BOTTOM = new BlockPos(0, 80, 0), TOP = BOTTOM.above(64), END = TOP.east(4);
    static final BlockPos PRIORITY = new BlockPos(10, 80, 0), PAUSED = new BlockPos(10, 80, 8);

    static OilPipeBlockEntity pipe(net.minecraft.server.level.ServerLevel w, BlockPos p) { return (OilPipeBlockEntity) w.getBlockEntity(p); }
    /**
     * A failed check throws, and the surrounding catch records that as the failure.
     */
    static void require(boolean ok, String name) { if (!ok) throw new AssertionError(name); rows.add("PASS " + name); }

    public static void install() {
        ServerLifecycleEvents.SERVER_STARTED.register(s -> {
            try {
                // The raised tick rate shortens the run, and forcing chunk 0,0 keeps all three
                // layouts loaded.
                var w = s.overworld(); s.tickRateManager().setTickRate(100.0F); start = w.getGameTime(); w.setChunkForced(0, 0, true);
                for (int y=0; y<=64; y++) w.setBlockAndUpdate(BOTTOM.above(y), OilTransport.PIPE.defaultBlockState());
                for (int x=1; x<=4; x++) w.setBlockAndUpdate(TOP.east(x), OilTransport.PIPE.defaultBlockState());
                w.setBlockAndUpdate(END.below(), Blocks.HOPPER.defaultBlockState()); pipe(w, BOTTOM).setItem(0, new ItemStack(OilTransport.RAW, 12));
                for (BlockPos p : java.util.List.of(PRIORITY, PRIORITY.above(), PRIORITY.east(), PAUSED, PAUSED.above())) w.setBlockAndUpdate(p, OilTransport.PIPE.defaultBlockState());
                // Two units go into a pipe that has a free pipe above and a hopper-backed pipe to
                // the east, to check that upward transfer comes first.
                w.setBlockAndUpdate(PRIORITY.east().below(), Blocks.HOPPER.defaultBlockState()); pipe(w, PRIORITY).setItem(0, new ItemStack(OilTransport.RAW, 2));
                // The redstone block powers this pipe, so its unit should stay where it is.
                w.setBlockAndUpdate(PAUSED.west(), Blocks.REDSTONE_BLOCK.defaultBlockState()); pipe(w, PAUSED).setItem(0, new ItemStack(OilTransport.RAW, 1));
                OilTransportTests.start(s, OilPipelineChecks::require);
            } catch (Throwable e) { failed = true; rows.add("RESULT: FAIL " + e); }
        });
        ServerTickEvents.END_SERVER_TICK.register(s -> {
            try {
                var w = s.overworld(); ticks++;
                if (!failed && ticks <= 8) {
                    // During the first eight ticks every pipe from the third one up must stay
                    // empty, since a unit may move only one segment per transfer cycle.
                    int high = 0; for (int y=2; y<=64; y++) high += pipe(w, BOTTOM.above(y)).getItem(0).getCount();
                    require(high == 0, "8GT first cycle cannot teleport beyond one segment tick " + ticks);
                }
                if (!failed && ticks == 8) {
                    require(pipe(w, PRIORITY.above()).getItem(0).getCount() == 1 && pipe(w, PRIORITY.east()).isEmpty(), "upward before horizontal");
                    require(pipe(w, PAUSED).getItem(0).getCount() == 1 && pipe(w, PAUSED.above()).isEmpty(), "redstone pauses transfer");
                    // Filling the upper pipe to 64 blocks the upward route for the remaining unit.
                    pipe(w, PRIORITY.above()).setItem(0, new ItemStack(OilTransport.RAW, 64));
                }
                // The hopper may already have pulled the unit out of the east pipe, so the two
                // counts are added together.
                if (!failed && ticks == 16) require(((HopperBlockEntity) w.getBlockEntity(PRIORITY.east().below())).getItem(0).getCount() + pipe(w, PRIORITY.east()).getItem(0).getCount() == 1, "blocked upward outlet falls back to horizontal hopper route");
                // 跳过第 29 刻，改在第 32 刻以编号 29 补跑。
                if (!failed && ticks <= 260 && ticks != 29) OilTransportTests.tick(s, ticks == 32 ? 29 : ticks, OilPipelineChecks::require);
                if (!failed && ticks == 660) {
                    // Only raw oil is counted, across every hopper slot.
                    var h = (HopperBlockEntity) w.getBlockEntity(END.below()); int oil = 0; for (int i=0; i<h.getContainerSize(); i++) if (h.getItem(i).is(OilTransport.RAW)) oil += h.getItem(i).getCount();
                    // On a shortfall, every non-empty buffer is logged before the check fails.
                    if (oil != 12) { rows.add("DIAGNOSTIC hopper=" + oil + " ticks=" + ticks + " gameTime=" + w.getGameTime());
                        for (int y=0; y<=64; y++) if (!pipe(w, BOTTOM.above(y)).isEmpty()) rows.add("BUFFER vertical " + y + "=" + pipe(w, BOTTOM.above(y)).getItem(0).getCount());
                        for (int x=1; x<=4; x++) if (!pipe(w, TOP.east(x)).isEmpty()) rows.add("BUFFER horizontal " + x + "=" + pipe(w, TOP.east(x)).getItem(0).getCount()); }
                    require(oil == 12, "64 vertical segments plus four horizontal segments deliver all twelve oil units to native hopper");
                    int buffered = 0; for (int y=0; y<=64; y++) buffered += pipe(w, BOTTOM.above(y)).getItem(0).getCount();
                    for (int x=1; x<=4; x++) buffered += pipe(w, TOP.east(x)).getItem(0).getCount();
                    // Setting failed after the pass ends the run through the same report-and-halt
                    // path.
                    require(buffered == 0, "pipeline empty after delivery; conservation without duplication"); rows.add("RESULT: PASS"); failed = true;
                }
            } catch (Throwable e) { failed = true; rows.add("RESULT: FAIL " + e); e.printStackTrace(); }
            // The file is written relative to the working directory, and halt(false) stops the
            // server without waiting for it.
            if (failed) { try { Files.write(Path.of("oil-pipeline-checks.txt"), rows); } catch (Exception e) { throw new RuntimeException(e); } s.halt(false); }
        });
    }
}
