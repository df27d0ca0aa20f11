/*
 * End-to-end server test of a nuclear blast on naturally generated terrain. Twenty server ticks
 * after install, it records control blocks around a fixed center, spawns a primed nuclear TNT with
 * fuse 1, and then checks each tick for the resulting blast entity and its per-tick work counts.
 * When the blast completes or is removed, it compares every control block with its expected state.
 * After a further 260 ticks it checks chunk tickets, then writes the PASS/FAIL report to a file
 * and halts the server. All state is static and shared by the two tick listeners that install
 * registers.
 */
package dev.astra.rifle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.Ticket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.TicketStorage;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class NuclearTerrainTest {
    /**
     * Half-block offsets put the center in the middle of block (2048,64,2048). The
     * squared-distance limit 16_384 used below is 128², which matches the expected blast radius of
     * 128.
     */
    private static final Vec3 CENTER = new Vec3(2048.5, 64.5, 2048.5);
    /**
     * inside records whether the block's center lay within the radius-128 sphere when it was
     * sampled; before is the state to compare against afterwards.
     */
    private record Sample(BlockPos pos, BlockState before, boolean inside, String label) {}
    private static final List<Sample> samples = new ArrayList<>();
    private static final List<String> report = new ArrayList<>();
    private static NuclearBlast blast;
    private static PrimedTnt tnt;
    private static MinecraftServer owner;
    private static int ticks;
    private static int ignitionTick;
    /**
     * Stays -1 until the tick on which the blast is first seen complete or removed, so the
     * completion checks run only once.
     */
    private static int doneTick = -1;
    private static int failures;
    private static int observedTicks;
    private static int maxExamined;
    private static int maxChanged;
    private static long wallStart;
    /**
     * Stays 0 until a start-of-tick event fires while tracking, so the first partial tick is not
     * timed.
     */
    private static long tickStart;
    private static long maxTickNanos;
    private static long totalTickNanos;
    private static boolean tracking;
    /**
     * AND-accumulated over every observed tick, so a single tick over quota keeps it false.
     */
    private static boolean budgetOk = true;

    public static void install() {
        ServerTickEvents.START_SERVER_TICK.register(server -> {
            // Paired with the end-of-tick measurement in runServer, so each duration covers a
            // whole server tick of the server that started the test.
            if (tracking && server == owner) tickStart = System.nanoTime();
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            ticks++;
            // The first 19 end-of-tick events only count; the 20th calls begin, and later ticks do
            // the monitoring.
            if (ticks < 20) return;
            // Any exception or error becomes a recorded failure and ends the run through finish.
            try { runServer(server); }
            catch (Throwable exception) { fail(server, "nuclear normal terrain test", exception); }
        });
    }

    private static void runServer(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // The first eligible tick only sets up and ignites; monitoring starts on the next tick.
        if (!tracking) {
            owner = server;
            begin(level);
            return;
        }
        if (tickStart != 0L) {
            long duration = System.nanoTime() - tickStart;
            maxTickNanos = Math.max(maxTickNanos, duration);
            totalTickNanos += duration;
            observedTicks++;
        }
        if (blast == null) {
            // Looks for blast-type entities within 2 blocks (squared distance under 4) of the
            // center; the first match is kept.
            List<? extends NuclearBlast> found = level.getEntities(NuclearTechnology.BLAST, entity -> entity.distanceToSqr(CENTER) < 4D);
            if (!found.isEmpty()) {
                blast = found.getFirst();
                check(found.size() == 1 && blast.radius() == 128, "actual TNT fuse creates exactly one radius 128 blast");
            }
        }
        if (blast == null) {
            // Gives the blast 200 ticks after ignition to appear; otherwise it logs the TNT's
            // state and the readiness of the center chunk, then fails and finishes.
            if (ticks - ignitionTick > 200) {
                Entity loadedCopy = level.getEntity(tnt.getUUID());
                BlockPos c = BlockPos.containing(CENTER);
                report.add("INFO invisible blast diagnostic: original TNT age=" + tnt.tickCount +
                        ", fuse=" + tnt.getFuse() + ", removed=" + tnt.isRemoved() + "; server current UUID entity=" + loadedCopy +
                        ", sameReference=" + (loadedCopy == tnt) + ", currentAge=" + (loadedCopy == null ? -1 : loadedCopy.tickCount) +
                        ", currentFuse=" + (loadedCopy instanceof PrimedTnt live ? live.getFuse() : -1) +
                        ", shouldTickEntityAt=" + level.isPositionEntityTicking(c) +
                        ", tickingFutureReady=" + level.isPositionTickingWithEntitiesLoaded(ChunkPos.unpack(ChunkPos.pack(c)).pack()));
                check(false, "blast becomes visible through natural server entity ticks within 200gt asynchronous chunk readiness window");
                finish(server);
            }
            return;
        }
        // Re-resolves the UUID each tick, because the world may now hold a different object for
        // the same blast; later reads must use the live one.
        Entity current = level.getEntity(blast.getUUID());
        if (current instanceof NuclearBlast currentBlast && currentBlast != blast) {
            report.add("INFO blast server UUID reference updated after natural entity-section loading");
            blast = currentBlast;
        }
        maxExamined = Math.max(maxExamined, blast.lastExamined());
        maxChanged = Math.max(maxChanged, blast.lastChanged());
        // Per-tick quotas: at most 65536 blocks examined and 2048 changed.
        budgetOk &= blast.lastExamined() <= 65536 && blast.lastChanged() <= 2048;
        // Progress is logged every 100 ticks after ignition.
        if ((ticks - ignitionTick) % 100 == 0) AstraRifle.LOG.info("NUCLEAR TERRAIN progress serverTicks={} processed={} broken={} maxChanged={} elapsedSeconds={}", ticks - ignitionTick, blast.processed(), blast.broken(), maxChanged, (System.nanoTime() - wallStart) / 1_000_000_000D);
        if (doneTick < 0 && (blast.complete() || blast.isRemoved())) {
            doneTick = ticks;
            check(blast.complete(), "natural terrain blast reaches completed state before removal");
            check(level.getEntity(tnt.getUUID()) == null, "actual nuclear TNT UUID absent from server world naturally after ignition");
            check(budgetOk, "every observed natural blast tick respects examined and changed quotas");
            check(blast.broken() >= 1_000_000L, "actual successful world block replacements remove at least one million naturally generated breakable blocks: " + blast.broken());
            int emptyControls = 0;
            int unchangedControls = 0;
            int bedrockControls = 0;
            for (Sample sample : samples) {
                // Blocks inside the sphere must become air and blocks outside must match their
                // recorded state; the bedrock branch overrides this so bedrock must stay bedrock.
                boolean ok = sample.inside() ? level.getBlockState(sample.pos()).isAir() : level.getBlockState(sample.pos()).equals(sample.before());
                if (sample.before().is(Blocks.BEDROCK)) {
                    ok = level.getBlockState(sample.pos()).is(Blocks.BEDROCK);
                    bedrockControls++;
                } else if (sample.inside()) emptyControls++; else unchangedControls++;
                check(ok, "actual natural world sample " + sample.label() + " pos=" + sample.pos() + " before=" + sample.before().getBlock() + " -> " + level.getBlockState(sample.pos()).getBlock());
            }
            check(emptyControls >= 8, "at least eight previously occupied natural terrain control points become actual AIR");
            check(bedrockControls > 0, "naturally generated bedrock exists and remains intact");
            check(unchangedControls >= 4, "at least four occupied natural terrain controls beyond sphere remain intact");
            report.add("INFO completion serverTicks=" + (ticks - ignitionTick) + "; processed=" + blast.processed() + "; broken=" + blast.broken() + "; maxExamined=" + maxExamined + "; maxChanged=" + maxChanged +
                    "; maxWholeServerTickMs=" + maxTickNanos / 1_000_000D + "; meanWholeServerTickMs=" + totalTickNanos / 1_000_000D / Math.max(1, observedTicks) + "; observedTicks=" + observedTicks + "; actualWallSeconds=" + ((System.nanoTime() - wallStart) / 1_000_000_000D));
        }
        // Ticket checks run 260 ticks after completion. The range 119..137 spans 19×19 chunks,
        // which is the center chunk ±9 and covers the 8-chunk radius. If the blast never
        // completes, the 5000-tick limit after ignition fails the run.
        if (doneTick >= 0 && ticks - doneTick >= 260) {
            TicketStorage storage = level.getDataStorage().computeIfAbsent(TicketStorage.TYPE);
            int blastTickets = 0;
            // chunk square around the blast center chunk (2048 >> 4 = 128)
            for (int x = 119; x <= 137; x++) for (int z = 119; z <= 137; z++) {
                for (Ticket ticket : storage.getTickets(ChunkPos.pack(x, z))) {
                    var type = ticket.getType();
                    if (type == NuclearBlast.TICKET || type == NuclearTechnology.PRIME_TICKET) blastTickets++;
                }
            }
            check(blastTickets == 0 && level.getForceLoadedChunks().isEmpty(), "all actual blast and prime tickets expire after 260 natural ticks; no forced chunks; remaining=" + blastTickets);
            check(level.getEntities(NuclearTechnology.BLAST, entity -> entity.distanceToSqr(CENTER) < 4D).isEmpty(), "completed blast entity no longer exists in server world");
            finish(server);
        } else if (ticks - ignitionTick >= 5_000) {
            check(false, "normal terrain job completes and releases tickets within 5000 natural server ticks");
            finish(server);
        }
    }

    private static void begin(ServerLevel level) {
        // Records only reads of the world before ignition; the seed check fails unless the world
        // was created with seed 4101402.
        report.add("INFO normal default overworld terrain seed=" + level.getSeed() + " center=(2048.5,64.5,2048.5), no hand-placed blocks, no feature invocation, no blast.tick(), no NBT intervention");
        check(level.getSeed() == 4101402L, "fixed normal terrain seed is 4101402");
        BlockPos c = BlockPos.containing(CENTER);
        // Loads the center chunk before any samples are taken.
        level.getChunk(c.getX() >> 4, c.getZ() >> 4);
        for (Direction direction : List.of(Direction.EAST, Direction.WEST, Direction.SOUTH, Direction.NORTH)) {
            // Samples at the center's column height offsets. For example, EAST 64 at Y0 gives
            // 64²+64² = 8192 ≤ 16384, so that block is inside. Y-32 adds dy=96, giving 13312,
            // which is still inside.
            for (int distance : new int[]{32, 64}) for (int y : new int[]{0, -16, -32}) {
                sample(level, new BlockPos(c.getX(), y, c.getZ()).relative(direction, distance), "horizontal " + direction + " " + distance + " at Y" + y);
            }
            // At Y20 the vertical distance is 44 (1936). Horizontal 120 gives 14400+1936 = 16336,
            // which is inside; 121 gives 14641+1936 = 16577, which is outside. The pair therefore
            // straddles the boundary.
            for (int distance : new int[]{120, 121}) sample(level, new BlockPos(c.getX(), 20, c.getZ()).relative(direction, distance), "spherical boundary " + direction + " horizontal=" + distance + " Y20");
            // 129² + 64² = 20737 exceeds 16384, so these are outside controls that must stay
            // unchanged.
            sample(level, new BlockPos(c.getX(), 0, c.getZ()).relative(direction, 129), "outside control " + direction + " horizontal129 at Y0");
        }
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) {
            // The bottom is at Y-64, with its center 128 below the blast center. Only the x=0, z=0
            // column reaches exactly 16384; any offset pushes it past the limit.
            BlockPos bottom = c.offset(x, -128, z);
            if (level.getBlockState(bottom).is(Blocks.BEDROCK) && Vec3.atCenterOf(bottom).distanceToSqr(CENTER) <= 16_384D) sample(level, bottom, "natural bedrock spherical floor");
        }
        report.add("INFO read-only pre-ignition controls=" + samples.size() + "; actual geometric membership uses block centers; sea/cave air excluded, natural liquids are recorded but not required");
        // The TNT is created with no owner at the exact center, with gravity and motion disabled
        // so it detonates where it was spawned.
        tnt = new PrimedTnt(level, CENTER.x, CENTER.y, CENTER.z, null);
        NuclearTechnology.prepare(tnt, NuclearTechnology.BOMB.defaultBlockState());
        tnt.setNoGravity(true);
        tnt.setDeltaMovement(Vec3.ZERO);
        tnt.setFuse(1);
        check(level.addFreshEntity(tnt), "actual native nuclear TNT entity spawned with fuse 1");
        // Timing and progress counts are measured from this tick.
        ignitionTick = ticks;
        wallStart = System.nanoTime();
        tracking = true;
        AstraRifle.LOG.info("NUCLEAR TERRAIN started natural world fuse at {}, seed {}, controls {}", CENTER, level.getSeed(), samples.size());
    }

    private static void sample(ServerLevel level, BlockPos pos, String label) {
        BlockState before = level.getBlockState(pos);
        // Air samples are dropped, so every control is an occupied block.
        if (before.isAir()) return;
        boolean inside = Vec3.atCenterOf(pos).distanceToSqr(CENTER) <= 16_384D;
        // A negative destroy speed marks the block as unbreakable; such blocks are skipped unless
        // they are bedrock, which is kept as the intact-floor control.
        if (before.getDestroySpeed(level, pos) < 0F && !before.is(Blocks.BEDROCK)) return;
        // Outside controls exclude fluids and falling blocks, whose state can change without the
        // blast; inside samples keep them.
        if (!inside && (!before.getFluidState().isEmpty() || before.getBlock() instanceof FallingBlock)) return;
        samples.add(new Sample(pos.immutable(), before, inside, label));
    }

    /**
     * Adds one PASS or FAIL line per assertion and counts the failures; it never stops the run.
     */
    private static void check(boolean ok, String label) {
        report.add((ok ? "PASS " : "FAIL ") + label);
        if (!ok) failures++;
    }

    /**
     * Logs the throwable with its stack trace before finishing with a FAIL result.
     */
    private static void fail(MinecraftServer server, String label, Throwable exception) {
        report.add("ERROR " + exception);
        failures++;
        AstraRifle.LOG.error(label, exception);
        finish(server);
    }

    /**
     * Clearing tracking stops the start-of-tick timing. The report is written to the working
     * directory, echoed to the log, and then the server is halted.
     */
    private static void finish(MinecraftServer server) {
        tracking = false;
        report.add("RESULT: " + (failures == 0 ? "PASS" : "FAIL") + "; failures=" + failures);
        // Any write error is rethrown unchecked; it then escapes before the log echo and halt.
        try { Files.write(Path.of("astra-nuclear-terrain-test.txt"), report); } catch (Exception exception) { throw new RuntimeException(exception); }
        report.forEach(line -> AstraRifle.LOG.info("NUCLEAR TERRAIN {}", line));
        server.halt(false);
    }
}
