/*
 * Runs an in-world test of a full nuclear blast, reporting each result through a supplied
 * BiConsumer of pass flag and message. start builds probe blocks, sealed fluid pools, bedrock and
 * a 1000-health cow around a fixed center, then ignites a prepared TNT. tick must then be called
 * every server tick; it finds the blast entity, checks the cow's single hit, round-trips the blast
 * through NBT and records per-tick work quotas. After completion it checks every sample, item
 * drops and a cancellation case, then fluids and chunk tickets 45 ticks later, before finish
 * clears up. All progress lives in static fields shared by these steps.
 */
package dev.astra.rifle;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.Ticket;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.TicketStorage;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class NuclearBlastTests {
    /**
     * Set to true only by finish; tick returns at once afterwards.
     */
    public static boolean completed;
    /**
     * destroyed means the block must be air after the blast; otherwise it must still equal
     * expected.
     */
    private record Sample(BlockPos pos, BlockState expected, boolean destroyed, String label) {}
    private static final List<Sample> samples = new ArrayList<>();
    /**
     * Packed chunk coordinates touched by set, used only for the count in the log lines.
     */
    private static final Set<Long> preparedChunks = new HashSet<>();
    private static final BlockPos CENTER = new BlockPos(2048, 65, 2048);
    private static Cow damageTarget;
    private static UUID damageTargetId;
    /**
     * -1 means the cow has not been hit yet; the first observed health below 1000 replaces it.
     */
    private static float firstHitHealth = -1F;
    /**
     * Starts at the cow's full 1000 health and is refreshed from the damage listener and from each
     * tick's lookup.
     */
    private static float lastKnownHealth = 1000F;
    /**
     * Incremented by the damage listener, split by whether the direct source entity is a
     * NuclearBlast.
     */
    private static int blastHits;
    private static int otherHits;
    private static NuclearBlast blast;
    private static int startTick = -1;
    /**
     * -1 until the tick on which completion is first seen; the 45-tick follow-up counts from here.
     */
    private static int doneTick = -1;
    private static int ticksObserved;
    /**
     * tickStart is set by the START_SERVER_TICK listener; tick measures from it to its own call to
     * approximate whole-tick cost.
     */
    private static long tickStart, maxTickNanos, totalTickNanos;
    private static long maxExamined, maxChanged;
    /**
     * budgetOk is AND-ed every tick, so one over-quota tick fails it; nbtRestored makes the
     * mid-progress round trip happen once.
     */
    private static boolean budgetOk = true, nbtRestored;
    /**
     * The registered listeners stay in place, so this flag is what makes them ignore events once
     * finish has run.
     */
    private static boolean tracking;
    private static BiConsumer<Boolean, String> report;

    private NuclearBlastTests() {}

    public static void start(MinecraftServer server, BiConsumer<Boolean, String> check) {
        ServerLevel level = server.overworld();
        report = check;
        completed = false;
        tracking = true;
        // Records the start time only for the server passed in and only while tracking.
        ServerTickEvents.START_SERVER_TICK.register(s -> { if (tracking && s == server) tickStart = System.nanoTime(); });
        // Materials are indexed by axis: east obsidian, west water, south lava, north oil, up
        // stone, down glass.
        Block[] materials = {Blocks.OBSIDIAN, Blocks.WATER, Blocks.LAVA, Oil.BLOCK, Blocks.STONE, Blocks.GLASS};
        Direction[] axes = {Direction.EAST, Direction.WEST, Direction.SOUTH, Direction.NORTH, Direction.UP, Direction.DOWN};
        // 127, 128 and 129 probe the 128 boundary from both sides.
        int[] radii = {32, 64, 127, 128, 129};
        for (int axis = 0; axis < axes.length; axis++) {
            for (int r : radii) {
                BlockPos pos = CENTER.relative(axes[axis], r);
                Block block = materials[axis];
                boolean liquid = block == Blocks.WATER || block == Blocks.LAVA || block == Oil.BLOCK;
                // Liquid probes at 127 and 129 are offset 10 vertically: sqrt(127²+10²)≈127.39
                // stays inside, sqrt(129²+10²)≈129.39 stays outside, matching destroyed = r <=
                // 128.
                if (liquid && (r == 127 || r == 129)) pos = pos.above(r == 127 ? 10 : -10);
                if (block == Blocks.WATER || block == Blocks.LAVA || block == Oil.BLOCK) {
                    // Bedrock on all six neighbours keeps the fluid from flowing, so the block
                    // stays a source until the blast reaches it.
                    for (Direction dir : Direction.values()) set(level, pos.relative(dir), Blocks.BEDROCK.defaultBlockState());
                }
                set(level, pos, block.defaultBlockState());
                samples.add(new Sample(pos, block.defaultBlockState(), r <= 128, axes[axis] + " radius " + r + " " + block));
            }
        }
        Block[] pools = {Blocks.WATER, Blocks.LAVA, Oil.BLOCK};
        // Three pools 48 blocks out and 10 up; i picks water for +x, lava for +z and oil for -x.
        for (BlockPos offset : new BlockPos[]{new BlockPos(48, 10, 0), new BlockPos(0, 10, 48), new BlockPos(-48, 10, 0)}) {
            int i = offset.getX() > 0 ? 0 : offset.getZ() > 0 ? 1 : 2; Block fluid = pools[i]; BlockPos at = CENTER.offset(offset);
            // A 5×5×5 cube whose outer shell is bedrock leaves a 3×3×3 core of 27 fluid sources,
            // each expected to be cleared.
            for (int x = -2; x <= 2; x++) for (int y = -2; y <= 2; y++) for (int z = -2; z <= 2; z++) {
                BlockPos pos = at.offset(x, y, z); boolean wall = Math.abs(x) == 2 || Math.abs(y) == 2 || Math.abs(z) == 2;
                set(level, pos, (wall ? Blocks.BEDROCK : fluid).defaultBlockState());
                if (!wall) samples.add(new Sample(pos, fluid.defaultBlockState(), true, "sealed 27-source pool " + fluid));
            }
        }
        set(level, CENTER, Blocks.STONE.defaultBlockState());
        samples.add(new Sample(CENTER, Blocks.STONE.defaultBlockState(), true, "center stone"));
        // An indestructible block inside the radius must survive the blast.
        BlockPos bedrock = CENTER.offset(20, 2, 0); set(level, bedrock, Blocks.BEDROCK.defaultBlockState());
        // Bedrock is expected to be unchanged, so destroyed is false even though it is 20 blocks
        // from the center.
        samples.add(new Sample(bedrock, Blocks.BEDROCK.defaultBlockState(), false, "indestructible bedrock within radius"));
        damageTarget = new Cow(EntityTypes.COW, level);
        damageTarget.setNoAi(true); damageTarget.setNoGravity(true);
        // The attribute base is raised before setHealth, so the 1000 health is not clamped to the
        // cow's default maximum.
        damageTarget.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000); damageTarget.setHealth(1000);
        // The cow stands at the center of block CENTER+(64, 0, 8), the same block the water sample
        // below uses.
        damageTargetId = damageTarget.getUUID(); damageTarget.setPos(CENTER.getX()+64.5,CENTER.getY()+.5,CENTER.getZ()+8.5); level.addFreshEntity(damageTarget);
        // Runs for every living-entity damage event; the tracking flag and UUID filter restrict it
        // to the test cow, and reassigning damageTarget keeps the field pointing at the entity
        // actually damaged.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity,source,base,taken,blocked)->{ if(!tracking||!entity.getUUID().equals(damageTargetId))return; damageTarget=(Cow)entity;lastKnownHealth=entity.getHealth();if(source.getDirectEntity()instanceof NuclearBlast)blastHits++;else otherHits++;AstraRifle.LOG.info("NUCLEAR DAMAGE target={} source={} sourceEntity={} hp={} amount={} blastHits={} otherHits={}",entity.getUUID(),source.getMsgId(),source.getDirectEntity()==null?null:source.getDirectEntity().getUUID(),entity.getHealth(),taken,blastHits,otherHits); });
        BlockPos targetWater = CENTER.offset(64, 0, 8);
        // Bedrock on every side but the top encloses the water at the cow's block.
        for (Direction dir : Direction.values()) if (dir != Direction.UP) set(level, targetWater.relative(dir), Blocks.BEDROCK.defaultBlockState());
        set(level, targetWater, Blocks.WATER.defaultBlockState()); samples.add(new Sample(targetWater, Blocks.WATER.defaultBlockState(), true, "water at living target"));
        // Confirms every fixture block was placed as expected before anything is ignited.
        check.accept(samples.stream().allMatch(s -> level.getBlockState(s.pos()).equals(s.expected())), "full-radius fixture retains exact prepared blocks before actual ignition");

        Vec3 at = Vec3.atCenterOf(CENTER);
        PrimedTnt tnt = new PrimedTnt(level, at.x, at.y, at.z, null);
        // Fuse 1 plus one manual tick makes the TNT reach zero fuse at once, so the blast starts
        // through the TNT's own tick logic.
        NuclearTechnology.prepare(tnt, NuclearTechnology.BOMB.defaultBlockState()); tnt.setNoGravity(true); tnt.setDeltaMovement(Vec3.ZERO); tnt.setFuse(1); level.addFreshEntity(tnt);
        tnt.tick();
        check.accept(tnt.isRemoved(), "full-radius bomb triggered by actual vanilla TNT fuse tick");
        AstraRifle.LOG.info("NUCLEAR FULL fixture prepared {} sparse chunks and {} sampled blocks; processing loads remaining chunks incrementally", preparedChunks.size(), samples.size());
    }

    /**
     * The chunk key is block x and z shifted right by 4, so e.g. x=2048 falls in chunk 128.
     */
    private static void set(ServerLevel level, BlockPos pos, BlockState state) { preparedChunks.add(ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4)); level.setBlock(pos, state, 18); }

    public static void tick(MinecraftServer server, int tick, BiConsumer<Boolean, String> check) {
        if (!tracking || completed) return; ServerLevel level = server.overworld();
        if (startTick < 0) startTick = tick;
        // tickStart is still 0 until the START_SERVER_TICK listener has fired once, so no sample
        // is taken before then.
        if (tickStart != 0L) { long ns = System.nanoTime() - tickStart; maxTickNanos = Math.max(maxTickNanos, ns); totalTickNanos += ns; ticksObserved++; }
        if (blast == null) {
            // A distance squared below 4 means within 2 blocks of the center.
            List<? extends NuclearBlast> entities = level.getEntities(NuclearTechnology.BLAST, e -> e.distanceToSqr(Vec3.atCenterOf(CENTER)) < 4);
            if (!entities.isEmpty()) { blast = entities.getFirst(); check.accept(entities.size() == 1 && blast.radius() == 128, "actual nuclear fuse creates exactly one radius 128 blast entity"); }
        }
        // Gives the blast entity 20 ticks to appear before failing the test and stopping.
        if (blast == null) { if (tick - startTick > 20) { check.accept(false, "nuclear blast entity becomes visible after natural section tracking ticks"); finish(level); } return; }
        // The expected health is 1000 − (20 + 380·(1 − d/128)²) with d = √(64²+8²) = √4160 ≈
        // 64.50: 1 − 0.5039 = 0.4961, squared ≈ 0.2461, ×380 ≈ 93.5, so about 886.5 health
        // remains, within 0.01.
        Entity liveTarget = level.getEntity(damageTargetId); if (liveTarget instanceof Cow cow) { damageTarget = cow; lastKnownHealth = cow.getHealth(); } if (damageTarget != null) { damageTarget.setDeltaMovement(Vec3.ZERO); if (firstHitHealth < 0F && damageTarget.getHealth() < 1000F) { firstHitHealth = damageTarget.getHealth(); check.accept(blastHits == 1 && otherHits == 0 && Math.abs(firstHitHealth - (1000D - (20D + 380D * Math.pow(1D - Math.sqrt(4160D) / 128D, 2)))) < .01, "native full-radius blast damages same-UUID 64m living target through water with expected single-hit amount");
            // Moves the cow to offset (−96, 0, 8), about 96.3 blocks out and in chunks processed
            // later, so a second hit would show up as another blastHits count.
            damageTarget.setPos(CENTER.getX()-95.5,CENTER.getY()+.5,CENTER.getZ()+8.5);
            // Saves the blast right after the hit and checks that the saved HitEntities list holds
            // the cow's UUID; the restored copy then replaces the live blast, so later hits are
            // screened only by the restored state.
            TagValueOutput saveHit = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess()); blast.saveWithoutId(saveHit); NuclearBlast restoredHit=new NuclearBlast(NuclearTechnology.BLAST, level); restoredHit.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saveHit.buildResult())); check.accept(restoredHit.processed()==blast.processed()&&TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saveHit.buildResult()).read("HitEntities", Codec.STRING.listOf()).orElse(List.of()).contains(damageTargetId.toString()), "blast NBT restore after entity hit retains processing progress and same target UUID"); blast.discard(); blast=restoredHit; level.addFreshEntity(restoredHit); } }
        maxExamined = Math.max(maxExamined, blast.lastExamined()); maxChanged = Math.max(maxChanged, blast.lastChanged());
        // Quotas per blast tick: at most 65536 blocks examined and 2048 changed.
        budgetOk &= blast.lastExamined() <= 65536 && blast.lastChanged() <= 2048;
        // Runs once, on the first tick with partial progress, so the copy has to resume part-way
        // rather than from the start or the end.
        if (!nbtRestored && blast.processed() > 0 && !blast.complete()) {
            TagValueOutput save = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess()); blast.saveWithoutId(save);
            NuclearBlast copy = new NuclearBlast(NuclearTechnology.BLAST, level); copy.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), save.buildResult()));
            check.accept(copy.processed() == blast.processed() && copy.radius() == blast.radius() && copy.position().equals(blast.position()), "partly processed full-radius blast NBT roundtrip preserves position radius and progress");
            // The original is discarded before the copy is added, so only one blast keeps
            // processing.
            blast.discard(); blast = copy; level.addFreshEntity(copy); nbtRestored = true;
        }
        if (blast.complete() || blast.isRemoved()) {
            // The checks below run once, on the first tick that sees completion or removal.
            if (doneTick < 0) {
                doneTick = tick;
                check.accept(blast.complete(), "full-radius blast reaches completed state before removal");
                check.accept(budgetOk, "all naturally ticking blast updates respect examined<=65536 and changed<=2048 quotas");
                // Final health equal to the first-hit health shows the relocated cow took no
                // further damage.
                check.accept(firstHitHealth > 0 && blastHits == 1 && otherHits == 0 && lastKnownHealth == firstHitHealth, "same UUID living entity damaged exactly once after later-chunk relocation and blast NBT restore; firstHP="+firstHitHealth+" finalHP="+lastKnownHealth+" blastHits="+blastHits+" otherHits="+otherHits);
                int boundaryPass = 0;
                for (Sample sample : samples) {
                    // For destroyed samples any air state passes; surviving samples must match the
                    // prepared state exactly.
                    boolean ok = sample.destroyed() ? level.getBlockState(sample.pos()).isAir() : level.getBlockState(sample.pos()).equals(sample.expected());
                    if (ok) boundaryPass++;
                    // Sealed pool cells count toward boundaryPass but are not reported one by one.
                    if (sample.label().startsWith("sealed")) continue;
                    check.accept(ok, "full-radius actual world result " + sample.label());
                }
                check.accept(boundaryPass == samples.size(), "all " + samples.size() + " block and fluid samples satisfy true spherical 128-block boundary");
                { List<ItemEntity> blastDrops = level.getEntitiesOfClass(ItemEntity.class,new AABB(CENTER).inflate(130),e->true); AstraRifle.LOG.info("BLAST DROP DETAILS {}", blastDrops.stream().collect(Collectors.groupingBy(e->e.getItem().getItem().toString(),Collectors.counting())));
                check.accept(blastDrops.size() < 64, "large blast avoids mass item-entity generation count=" + blastDrops.size()); }
                // Runs after the main checks, because it places a new bomb inside the already
                // cleared area.
                cancelCheck(level, server, check);
                AstraRifle.LOG.info("NUCLEAR FULL metrics completed serverTicks={} observedTicks={} maxWholeServerTickMs={} meanWholeServerTickMs={} maxExamined={} maxChanged={} processed={} sparsePreparedChunks={}", tick - startTick, ticksObserved, maxTickNanos / 1_000_000D, totalTickNanos / 1_000_000D / Math.max(1, ticksObserved), maxExamined, maxChanged, blast.processed(), preparedChunks.size());
            }
            // Runs on each tick from 45 ticks after completion, giving fluid updates time to
            // refill any cleared source.
            if (tick - doneTick >= 45) {
                check.accept(samples.stream().filter(Sample::destroyed).allMatch(s -> level.getFluidState(s.pos()).isEmpty()), "cleared internal fluid sources stay empty after 45 natural fluid scheduler ticks");
                TicketStorage tickets = level.getDataStorage().computeIfAbsent(TicketStorage.TYPE);
                boolean noBlastTickets = true;
                // Covers chunks (2048−128)>>4 = 120 to (2048+128)>>4 = 136 on each axis, 17×17
                // chunks around the blast.
                for (int cx = (CENTER.getX() - 128) >> 4; cx <= (CENTER.getX() + 128) >> 4; cx++)
                    for (int cz = (CENTER.getZ() - 128) >> 4; cz <= (CENTER.getZ() + 128) >> 4; cz++)
                        for (Ticket ticket : tickets.getTickets(ChunkPos.pack(cx, cz))) if (ticket.getType() == NuclearBlast.TICKET) noBlastTickets = false;
                check.accept(noBlastTickets && level.getForceLoadedChunks().isEmpty(), "all actual nuclear chunk tickets expire after completion; no persistent forced chunks");
                finish(level);
            }
        }
        // Overall timeout: fails and stops if nothing has finished 4000 ticks after the first
        // tick.
        if (tick - startTick > 4000) { check.accept(false, "full-radius batch blast completes within 4000 natural server ticks"); finish(level); }
    }

    /**
     * Starts a second bomb on obsidian 16 blocks east, disables the TNT_EXPLODES rule, ticks the
     * new blast once by hand and expects it removed with the obsidian intact.
     */
    private static void cancelCheck(ServerLevel level, MinecraftServer server, BiConsumer<Boolean, String> check) {
        BlockPos pos = CENTER.offset(16, 0, 0); set(level, pos, Blocks.OBSIDIAN.defaultBlockState()); Vec3 at = Vec3.atCenterOf(pos);
        PrimedTnt tnt = new PrimedTnt(level, at.x, at.y, at.z, null); NuclearTechnology.prepare(tnt, NuclearTechnology.BOMB.defaultBlockState()); tnt.setNoGravity(true); tnt.setDeltaMovement(Vec3.ZERO); tnt.setFuse(1); level.addFreshEntity(tnt); tnt.tick();
        List<? extends NuclearBlast> list = level.getEntities(NuclearTechnology.BLAST, e -> e.distanceToSqr(at) < 4);
        check.accept(list.size() == 1, "cancellation fixture also starts through actual nuclear TNT fuse");
        // Keeps the previous rule value so the finally block can put it back.
        boolean previous = level.getGameRules().get(GameRules.TNT_EXPLODES); level.getGameRules().set(GameRules.TNT_EXPLODES, false, server);
        try {
            // Ticked by hand, so the blast sees the disabled rule on its first tick; the finally
            // block restores the rule and discards the blast and nearby cloud entities even if a
            // check throws.
            for (NuclearBlast e : list) e.tick();
            check.accept(list.stream().allMatch(Entity::isRemoved) && level.getBlockState(pos).is(Blocks.OBSIDIAN), "disabling tntExplodes cancels queued nuclear block processing");
        } finally { level.getGameRules().set(GameRules.TNT_EXPLODES, previous, server); list.forEach(Entity::discard); level.getEntities(NuclearTechnology.CLOUD, e -> e.distanceToSqr(at) < 4).forEach(Entity::discard); }
    }

    private static void finish(ServerLevel level) {
        // Discards both the entity found by UUID and the stored reference, which can differ after
        // reloads; tracking goes false so the listeners stop reacting.
        Entity target = level.getEntity(damageTargetId); if(target != null) target.discard(); if(damageTarget!=null)damageTarget.discard(); tracking = false; completed = true;
        if (blast != null && !blast.isRemoved()) blast.discard();
        // Cloud entities within 2 blocks of the center are discarded as well.
        level.getEntities(NuclearTechnology.CLOUD, e -> e.distanceToSqr(Vec3.atCenterOf(CENTER)) < 4).forEach(Entity::discard);
    }
}
