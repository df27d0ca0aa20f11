/*
 * Drives a multi-tick integration check of oil pipes: start builds every setup and runs the
 * immediate inventory checks, then tick is called with an elapsed count and acts only when that
 * count is 12, 21, 29, 120 or 260. start must run first, because it forces the chunks and places
 * the pools and pipes that tick reads. The setups sit side by side along x, and the world plus the
 * static completed flag are the only state shared between calls. At 260 the chunks are released
 * and completed becomes true.
 */
package dev.astra.rifle;

import com.mojang.authlib.GameProfile;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;

public final class OilTransportTests {
    /**
     * FIELD at x and z 1602 is in chunk (100, 100), and the farthest setup, STALE at x 1658, is in
     * chunk 103, so the forced chunks x 99 to 103 and z 99 to 101 cover every setup.
     */
    private static final BlockPos FIELD = new BlockPos(1602, 220, 1602);
    private static final BlockPos PIPE = FIELD.west();
    private static final BlockPos BLOCKED = FIELD.offset(12, 0, 0);
    private static final BlockPos MULTI = FIELD.offset(24, 0, 0);
    private static final BlockPos AUTO = FIELD.offset(36, 0, 0);
    /**
     * Reset to false by start and set to true only at elapsed 260.
     */
    public static boolean completed;
    private static final BlockPos SPLIT = FIELD.offset(48, 0, 0);
    private static final BlockPos STALE = FIELD.offset(56, 0, 0);
    /**
     * x 6400 is in chunk 400, outside the forced range, so this position stays unloaded unless
     * something else loads it.
     */
    private static final BlockPos UNLOADED = new BlockPos(6400, 220, 1600);
    /**
     * Yields null when no block entity is present and throws ClassCastException when the entity
     * there is of another type.
     */
    private static OilPipeBlockEntity pipe(MinecraftServer server, BlockPos pos) {return (OilPipeBlockEntity) server.overworld().getBlockEntity(pos);}
    /**
     * Builds a stone shell from origin-1 to origin+(2, layers, 2), fills a 2-wide, layers-high,
     * 2-deep core with oil sources, then puts a pipe into the shell cell west of origin. For
     * example, layers 2 gives 8 sources and layers 1 gives 4.
     */
    private static void field(MinecraftServer server, BlockPos origin, int layers) {
        ServerLevel level = server.overworld();
        for (BlockPos position : BlockPos.betweenClosed(origin.offset(-1, -1, -1), origin.offset(2, layers, 2))) {
            level.setBlockAndUpdate(position, Blocks.STONE.defaultBlockState());
        }
        for (BlockPos position : BlockPos.betweenClosed(origin, origin.offset(1, layers - 1, 1))) {
            level.setBlockAndUpdate(position, Oil.BLOCK.defaultBlockState());
        }
        level.setBlockAndUpdate(origin.west(), OilTransport.PIPE.defaultBlockState());
    }
    public static void start(MinecraftServer server, BiConsumer<Boolean, String> check) {
        completed = false;
        ServerLevel level = server.overworld();
        // Forces 5x3 = 15 chunks.
        for (int chunkX = 99; chunkX <= 103; chunkX++) for (int chunkZ = 99; chunkZ <= 101; chunkZ++) level.setChunkForced(chunkX, chunkZ, true);
        field(server, FIELD, 2);
        field(server, BLOCKED, 1);
        field(server, MULTI, 1);
        field(server, AUTO, 1);
        // Builds a stone shell of x -1 to 3, y -1 to 2 and z ±1. Three upper sources at y+1 bridge
        // two lower sources at x 0 and x 2, which are not adjacent to each other, for five sources
        // in total.
        for (BlockPos position : BlockPos.betweenClosed(SPLIT.offset(-1, -1, -1), SPLIT.offset(3, 2, 1))) {
            level.setBlockAndUpdate(position, Blocks.STONE.defaultBlockState());
        }
        for (int x = 0; x < 3; x++) level.setBlockAndUpdate(SPLIT.offset(x, 1, 0), Oil.BLOCK.defaultBlockState());
        level.setBlockAndUpdate(SPLIT, Oil.BLOCK.defaultBlockState());
        level.setBlockAndUpdate(SPLIT.east(2), Oil.BLOCK.defaultBlockState());
        level.setBlockAndUpdate(SPLIT.west(), OilTransport.PIPE.defaultBlockState());
        field(server, STALE, 1);
        // Writes an OilSeed tag pointing at UNLOADED and loads it into the STALE pipe, so that
        // pipe starts with a stored anchor in an unloaded chunk.
        TagValueOutput stale = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        stale.putLong("OilSeed", UNLOADED.asLong());
        pipe(server, STALE.west()).loadAdditional(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), stale.buildResult()));
        // The check at elapsed 29 expects this 64-count stack unchanged and all four sources still
        // present.
        pipe(server, BLOCKED.west()).setItem(0, new ItemStack(OilTransport.RAW, 64));
        // A second pipe on the east side of the same 2x2 pool, so two pipes compete for four
        // sources.
        level.setBlockAndUpdate(MULTI.east(2), OilTransport.PIPE.defaultBlockState());
        BlockPos hopper = AUTO.west();
        // The hopper faces down from below the AUTO pipe into a furnace. Coal goes into furnace
        // slot 1, and at elapsed 260 slot 2 must hold one processed oil and slot 0 three raw oil,
        // accounting for all four units.
        level.setBlockAndUpdate(hopper.below(), Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.DOWN));
        level.setBlockAndUpdate(hopper.below(2), Blocks.FURNACE.defaultBlockState());
        ((FurnaceBlockEntity) level.getBlockEntity(hopper.below(2))).setItem(1, new ItemStack(Items.COAL));
        // The anonymous subclass reports survival mode, and the player is never added to the
        // level.
        Player lockTester = new Player(level, new GameProfile(UUID.randomUUID(), "RawOilFixture")) {public GameType gameMode() {return GameType.SURVIVAL;}};
        SimpleContainer target = new SimpleContainer(27);
        target.setItem(0, new ItemStack(OilTransport.RAW, 8));
        target.setItem(1, new ItemStack(Items.DIAMOND, 2));
        // Menu slot 0 maps to container slot 0, which holds the eight raw oil.
        ChestMenu menu = ChestMenu.threeRows(1, lockTester.getInventory(), target);
        // Every ContainerInput value is clicked on slot 0 with button 0, and after each click the
        // stack, the carried item and the player's inventory must all be unchanged.
        for (ContainerInput action : ContainerInput.values()) {
            menu.clicked(0, 0, action, lockTester);
            check.accept(target.getItem(0).getCount() == 8 && menu.getCarried().isEmpty() && lockTester.getInventory().countItem(OilTransport.RAW) == 0, "raw oil rejects native container action " + action);
        }
        // Quick-moving the diamonds in slot 1 shows that the lock applies only to raw oil and not
        // to the container as a whole.
        menu.clicked(1, 0, ContainerInput.QUICK_MOVE, lockTester);
        check.accept(lockTester.getInventory().countItem(Items.DIAMOND) == 2, "raw oil lock leaves normal container shift transfer working");
        // The entity is never added to the level. The pickup delay is cleared so that playerTouch
        // is not skipped for timing, and the entity is discarded afterwards.
        ItemEntity rawItem = new ItemEntity(level, 1600, 220, 1600, new ItemStack(OilTransport.RAW, 5));
        rawItem.setNoPickUpDelay();
        rawItem.playerTouch(lockTester);
        check.accept(rawItem.getItem().getCount() == 5 && lockTester.getInventory().countItem(OilTransport.RAW) == 0, "raw oil item entity cannot be picked up by player");
        rawItem.discard();
        // Slot 0 must refuse insertion from UP but allow extraction toward DOWN, which is the side
        // the AUTO hopper sits on.
        check.accept(!pipe(server, PIPE).canPlaceItemThroughFace(0, new ItemStack(OilTransport.RAW), Direction.UP) && pipe(server, PIPE).canTakeItemThroughFace(0, new ItemStack(OilTransport.RAW), Direction.DOWN), "pipe inventory exposes automation extraction without accepting inserted oil");
    }
    public static void tick(MinecraftServer server, int elapsed, BiConsumer<Boolean, String> check) {
        ServerLevel level = server.overworld();
        if (elapsed == 12) {
            // The STALE pool holds four sources, so a count above 4 would mean oil came from
            // somewhere other than the local pool.
            check.accept(!level.hasChunkAt(UNLOADED) && pipe(server, STALE.west()).getItem(0).getCount() <= 4, "unloaded stale anchor is never force loaded; bounded local extraction remains conservative");
            // A 2x2x2 field holds 8 sources, so pending sources plus buffered units must always
            // add up to 8.
            check.accept(pipe(server, PIPE).remaining() + pipe(server, PIPE).getItem(0).getCount() == 8, "scanned oil volume plus extracted buffer conserves eight sources");
            // Bucketing one lower source here removes one unit, which is why elapsed 120 expects 7
            // rather than 8 in the buffer.
            check.accept(Oil.BLOCK.pickupBlock(null, level, FIELD, level.getBlockState(FIELD)).is(Oil.BUCKET), "manual bucket collects lower source while pipeline operates");
        }
        if (elapsed == 21) {
            // Saves the SPLIT pipe mid-drain and loads the result back into the same entity, so
            // the rest of its drain must work from restored state.
            OilPipeBlockEntity split = pipe(server, SPLIT.west());
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
            split.saveAdditional(output);
            split.loadAdditional(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), output.buildResult()));
        }
        if (elapsed == 29) {
            boolean upperRemoved = true;
            // Upper layer is y+1 over the 2x2 core, and none of its cells may still be a source.
            for (BlockPos oil : BlockPos.betweenClosed(FIELD.above(), FIELD.offset(1, 1, 1))) {
                upperRemoved &= !level.getFluidState(oil).isSource();
            }
            check.accept(upperRemoved && level.getFluidState(FIELD.east()).isSource(), "pipeline drains upper layer first and leaves lower oil surface");
            OilPipeBlockEntity pipeEntity = pipe(server, PIPE);
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
            pipeEntity.saveAdditional(output);
            // A separate entity is given the level before load, and it must match the live buffer
            // count. The live pipe then reloads the same data and continues draining from it.
            OilPipeBlockEntity restored = new OilPipeBlockEntity(PIPE, OilTransport.PIPE.defaultBlockState());
            restored.setLevel(level);
            restored.loadAdditional(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), output.buildResult()));
            check.accept(restored.getItem(0).getCount() == pipeEntity.getItem(0).getCount(), "pipe native NBT restores extracted buffer");
            pipeEntity.loadAdditional(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), output.buildResult()));
            int remained = 0;
            for (BlockPos oil : BlockPos.betweenClosed(BLOCKED, BLOCKED.offset(1, 0, 1))) {
                if (level.getFluidState(oil).isSource()) remained++;
            }
            // Four sources remain and the buffer stays at 64. clearContent then frees the buffer,
            // so by elapsed 120 that pipe should hold the four units.
            check.accept(remained == 4 && pipe(server, BLOCKED.west()).getItem(0).getCount() == 64, "full buffer pauses without deleting oil or overflowing");
            pipe(server, BLOCKED.west()).clearContent();
        }
        if (elapsed == 120) {
            // Five units equal the three bridge sources plus the two lower pools, so both pools
            // must be reached after the bridge is gone.
            check.accept(pipe(server, SPLIT.west()).getItem(0).getCount() == 5 && level.getFluidState(SPLIT).isEmpty() && level.getFluidState(SPLIT.east(2)).isEmpty(), "NBT resume drains both disconnected lower oil pools after their upper bridge disappears");
            // 8 sources minus the one bucketed at elapsed 12 gives 7.
            check.accept(pipe(server, PIPE).getItem(0).getCount() == 7 && pipe(server, PIPE).remaining() == 0, "bucket plus resumed NBT pipeline drains all eight sources without duplication");
            boolean drained = true;
            for (BlockPos oil : BlockPos.betweenClosed(FIELD, FIELD.offset(1, 1, 1))) drained &= level.getFluidState(oil).isEmpty();
            check.accept(drained, "drained oil field has no remaining source or flowing liquid");
            check.accept(pipe(server, BLOCKED.west()).getItem(0).getCount() == 4, "blocked pipeline resumes and preserves all four oil units");
            check.accept(pipe(server, MULTI.west()).getItem(0).getCount() + pipe(server, MULTI.east(2)).getItem(0).getCount() == 4, "two pipelines sharing one oilfield extract exactly four units");
        }
        if (elapsed == 260) {
            FurnaceBlockEntity furnace = (FurnaceBlockEntity) level.getBlockEntity(AUTO.west().below(2));
            // One cooked plus three raw accounts for all four AUTO sources.
            check.accept(furnace.getItem(2).is(Oil.PROCESSED) && furnace.getItem(2).getCount() == 1 && furnace.getItem(0).is(OilTransport.RAW) && furnace.getItem(0).getCount() == 3, "real pipe hopper furnace chain cooks raw oil without creating a bucket");
            SimpleContainer inventory = new SimpleContainer(9);
            SimpleContainer source = new SimpleContainer(1);
            source.setItem(0, new ItemStack(OilTransport.RAW, 3));
            // Moves one raw oil from source into inventory through the vanilla hopper path,
            // leaving 2 in source and 1 in inventory.
            ItemStack remainder = HopperBlockEntity.addItem(source, inventory, source.removeItem(0, 1), Direction.UP);
            check.accept(remainder.isEmpty() && inventory.getItem(0).getCount() == 1 && source.getItem(0).getCount() == 2, "vanilla hopper transfer moves locked raw oil without loss");
            BlockPos pipePosition = MULTI.west();
            int remaining = pipe(server, pipePosition).getItem(0).getCount();
            // destroyBlock with drops enabled, after which raw oil item entities within 2 blocks
            // of the pipe are summed and compared with its buffer count read beforehand.
            level.destroyBlock(pipePosition, true);
            int drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pipePosition).inflate(2), drop -> drop.getItem().is(OilTransport.RAW)).stream().mapToInt(drop -> drop.getItem().getCount()).sum();
            check.accept(drops == remaining, "breaking pipe releases buffered raw oil for hopper recovery");
            // Releases the same 15 chunks forced in start before marking completion.
            for (int chunkX = 99; chunkX <= 103; chunkX++) for (int chunkZ = 99; chunkZ <= 101; chunkZ++) level.setChunkForced(chunkX, chunkZ, false);
            completed = true;
        }
    }
}
