/*
 * Checks the vertical slab and stair blocks that start registers beside vanilla slabs and stairs.
 * It covers registry and creative tab entries, shapes for each facing, rotation and mirroring,
 * placement from a clicked face and the player's yaw, waterlogging, and random ticks for copper
 * variants. Shapes are compared as axis-aligned boxes in block units from 0 to 1. A stair is
 * described by which of four full-height quarter columns its shape leaves open, using the signs of
 * x and z. The helpers place, bounds, quarter and missing build placement contexts and decode
 * shapes, and each placement test uses a fresh level.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.registry.OxidizableBlocksRegistry;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VerticalBlocksTest {
    /**
     * Every shape query and placement in these tests uses this one position.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @BeforeAll static void start() { Launch.start(); }

    @Test void startRegistersVerticalSlabsStairsAndSmoothStoneStairsInTheirTabs() {
        // Each vertical block is registered under the mod's id and is also reachable from the
        // vanilla block through VerticalSlabs.BLOCKS or VerticalStairs.BLOCKS.
        Block slab = BuiltInRegistries.BLOCK.getValue(AstraRifle.id("vertical_oak_slab"));
        Block stair = BuiltInRegistries.BLOCK.getValue(AstraRifle.id("vertical_oak_stairs"));
        assertSame(VerticalSlabs.BLOCKS.get(Blocks.OAK_SLAB), slab);
        assertSame(VerticalStairs.BLOCKS.get(Blocks.OAK_STAIRS), stair);
        assertInstanceOf(VerticalStairBlock.class, stair);
        // The block item of the same name must place this block, and its loot table follows the
        // blocks/<name> pattern.
        assertSame(slab, ((net.minecraft.world.item.BlockItem) BuiltInRegistries.ITEM.getValue(AstraRifle.id("vertical_oak_slab"))).getBlock());
        assertEquals(AstraRifle.id("blocks/vertical_oak_slab"), slab.getLootTable().orElseThrow().identifier());
        assertInstanceOf(StairBlock.class, StoneBuildingBlocks.SMOOTH_STONE_STAIRS);
        assertSame(StoneBuildingBlocks.SMOOTH_STONE_STAIRS, BuiltInRegistries.BLOCK.getValue(AstraRifle.id("smooth_stone_stairs")));

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(AstraRifle.id("vertical_slabs"));
        // Builds the display list with null parameters so that getDisplayItems has contents to
        // check.
        tab.buildContents(null);
        List<Item> shown = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
        // Slabs first, then the rotated smooth stone slab, then the stairs.
        assertTrue(shown.contains(slab.asItem()));
        assertTrue(shown.indexOf(slab.asItem()) < shown.indexOf(VerticalSlabs.ROTATED_SMOOTH_STONE.asItem()));
        assertTrue(shown.indexOf(VerticalSlabs.ROTATED_SMOOTH_STONE.asItem()) < shown.indexOf(stair.asItem()));

        List<Item> building = new ArrayList<>();
        // Invokes the building blocks modify-output event with a collector as the output,
        // recording every item that listeners add.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.BUILDING_BLOCKS).invoker()
                .modifyOutput((stack, visibility) -> building.add(stack.getItem()));
        assertTrue(building.contains(StoneBuildingBlocks.SMOOTH_STONE_STAIRS.asItem()));
    }

    @Test void slabFillsTheHalfOnItsFacingSideAndDoubleFillsTheBlock() {
        VerticalSlabBlock slab = VerticalSlabs.BLOCKS.get(Blocks.OAK_SLAB);
        BlockState state = slab.defaultBlockState();
        // FACING names the half the slab fills: north is -z, so NORTH covers z 0 to 0.5 and SOUTH
        // covers 0.5 to 1; WEST and EAST split x the same way.
        assertEquals(new AABB(0, 0, 0, 1, 1, 0.5), bounds(state.setValue(VerticalSlabBlock.FACING, Direction.NORTH)));
        assertEquals(new AABB(0, 0, 0.5, 1, 1, 1), bounds(state.setValue(VerticalSlabBlock.FACING, Direction.SOUTH)));
        assertEquals(new AABB(0, 0, 0, 0.5, 1, 1), bounds(state.setValue(VerticalSlabBlock.FACING, Direction.WEST)));
        assertEquals(new AABB(0.5, 0, 0, 1, 1, 1), bounds(state.setValue(VerticalSlabBlock.FACING, Direction.EAST)));
        // A DOUBLE slab fills the whole block whatever its facing.
        assertEquals(new AABB(0, 0, 0, 1, 1, 1),
                bounds(state.setValue(VerticalSlabBlock.FACING, Direction.EAST).setValue(VerticalSlabBlock.TYPE, SlabType.DOUBLE)));
    }

    @Test void slabRotationTurnsItsFacingAndMirrorFlipsItOnlyAcrossTheMirrorAxis() {
        BlockState north = VerticalSlabs.BLOCKS.get(Blocks.OAK_SLAB).defaultBlockState();
        BlockState east = north.setValue(VerticalSlabBlock.FACING, Direction.EAST);
        assertEquals(Direction.EAST, north.rotate(Rotation.CLOCKWISE_90).getValue(VerticalSlabBlock.FACING));
        // LEFT_RIGHT swaps north and south and leaves an east slab as the same instance;
        // FRONT_BACK does the reverse for east and west.
        assertEquals(Direction.SOUTH, north.mirror(Mirror.LEFT_RIGHT).getValue(VerticalSlabBlock.FACING));
        assertSame(north, north.mirror(Mirror.FRONT_BACK));
        assertEquals(Direction.WEST, east.mirror(Mirror.FRONT_BACK).getValue(VerticalSlabBlock.FACING));
        assertSame(east, east.mirror(Mirror.LEFT_RIGHT));
    }

    @Test void slabPlacementLeansOnTheWallFollowsTheLookOnAFloorAndMergesIntoADryDouble() {
        VerticalSlabBlock slab = VerticalSlabs.BLOCKS.get(Blocks.OAK_SLAB);
        ServerLevel level = new MinecraftServer().overworld();
        // Clicking the east face of a wall block: the slab sits against that wall, facing west.
        BlockState onWall = slab.getStateForPlacement(place(level, 0, Direction.EAST, slab));
        assertEquals(Direction.WEST, onWall.getValue(VerticalSlabBlock.FACING));
        // Air was at POS, so the slab placed against the wall is dry.
        assertFalse(onWall.getValue(VerticalSlabBlock.WATERLOGGED));
        // On a floor the slab faces the way the player looks (yaw 90 = west); in water it is waterlogged.
        level.setBlock(POS, Blocks.WATER.defaultBlockState(), 3);
        BlockState onFloor = slab.getStateForPlacement(place(level, 90, Direction.UP, slab));
        assertEquals(Direction.WEST, onFloor.getValue(VerticalSlabBlock.FACING));
        assertTrue(onFloor.getValue(VerticalSlabBlock.WATERLOGGED));
        // A freshly placed vertical slab is a single one, reported as BOTTOM.
        assertEquals(SlabType.BOTTOM, onFloor.getValue(VerticalSlabBlock.TYPE));
        // A second slab into a waterlogged single one makes a dry DOUBLE that keeps the facing.
        level.setBlock(POS, onFloor, 3);
        BlockPlaceContext second = place(level, 0, Direction.UP, slab);
        // The held item is the same vertical slab and the block is single, so the placement may
        // replace it.
        assertTrue(onFloor.canBeReplaced(second));
        BlockState merged = slab.getStateForPlacement(second);
        assertEquals(SlabType.DOUBLE, merged.getValue(VerticalSlabBlock.TYPE));
        assertFalse(merged.getValue(VerticalSlabBlock.WATERLOGGED));
        assertEquals(Direction.WEST, merged.getValue(VerticalSlabBlock.FACING));
        // A DOUBLE takes no more, and another item never replaces a single slab.
        assertFalse(merged.canBeReplaced(second));
        assertFalse(onFloor.canBeReplaced(place(level, 0, Direction.UP, VerticalSlabs.BLOCKS.get(Blocks.SMOOTH_STONE_SLAB))));
    }

    @Test void stairIsAnLOfThreeQuartersWithTheMissingOneAheadAndClockwise() {
        VerticalStairBlock stair = VerticalStairs.BLOCKS.get(Blocks.OAK_STAIRS);
        // Facing north: ahead is -z, clockwise is +x, so the north-east quarter is open.
        assertEquals(Set.of(quarter(-1, -1), quarter(-1, 1), quarter(1, 1)),
                new HashSet<>(stair.defaultBlockState().setValue(VerticalStairBlock.FACING, Direction.NORTH)
                        .getShape(null, POS, CollisionContext.empty()).toAabbs()));
        // Facing west, ahead is -x and clockwise is -z, so the north-west quarter (-1, -1) is the
        // open one.
        assertEquals(Set.of(quarter(1, -1), quarter(-1, 1), quarter(1, 1)),
                new HashSet<>(stair.defaultBlockState().setValue(VerticalStairBlock.FACING, Direction.WEST)
                        .getShape(null, POS, CollisionContext.empty()).toAabbs()));
    }

    @Test void stairMirrorReflectsTheMissingQuarterAndRotationTurnsTheFacing() {
        VerticalStairBlock stair = VerticalStairs.BLOCKS.get(Blocks.OAK_STAIRS);
        // Runs for all four horizontal facings, deriving the expected mirror results from each
        // state's own open quarter.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            BlockState state = stair.defaultBlockState().setValue(VerticalStairBlock.FACING, facing);
            int[] open = missing(state);
            // FRONT_BACK swaps east and west (x), LEFT_RIGHT swaps north and south (z).
            assertArrayEquals(new int[] {-open[0], open[1]}, missing(state.mirror(Mirror.FRONT_BACK)), facing + " FRONT_BACK");
            assertArrayEquals(new int[] {open[0], -open[1]}, missing(state.mirror(Mirror.LEFT_RIGHT)), facing + " LEFT_RIGHT");
            // Mirror.NONE must return the same state instance.
            assertSame(state, state.mirror(Mirror.NONE));
            assertEquals(facing.getClockWise(), state.rotate(Rotation.CLOCKWISE_90).getValue(VerticalStairBlock.FACING));
        }
    }

    @Test void stairPlacementFacesAwayFromThePlayerAndWaterlogsInWater() {
        VerticalStairBlock stair = VerticalStairs.BLOCKS.get(Blocks.OAK_STAIRS);
        ServerLevel level = new MinecraftServer().overworld();
        // Yaw 90 looks west and the stair faces east, away from the player; with air at POS it
        // holds no fluid.
        BlockState dry = stair.getStateForPlacement(place(level, 90, Direction.UP, stair));
        assertEquals(Direction.EAST, dry.getValue(VerticalStairBlock.FACING));
        assertFalse(dry.getValue(VerticalStairBlock.WATERLOGGED));
        assertTrue(dry.getFluidState().isEmpty());
        level.setBlock(POS, Blocks.WATER.defaultBlockState(), 3);
        // Yaw 0 looks south, so the stair faces north, and the water at POS makes it waterlogged
        // with a water fluid state.
        BlockState wet = stair.getStateForPlacement(place(level, 0, Direction.UP, stair));
        assertEquals(Direction.NORTH, wet.getValue(VerticalStairBlock.FACING));
        assertTrue(wet.getValue(VerticalStairBlock.WATERLOGGED));
        assertSame(Fluids.WATER, wet.getFluidState().getType());
    }

    @Test void onlyAWaterloggedStairSchedulesAWaterTickWhenItsShapeUpdates() {
        // Each scheduled tick appends pos, fluid and delay, so the expected list of three values
        // means exactly one tick.
        List<Object> ticks = new ArrayList<>();
        ScheduledTickAccess access = new ScheduledTickAccess() {
            @Override public void scheduleTick(BlockPos pos, Fluid fluid, int delay) { ticks.addAll(List.of(pos, fluid, delay)); }
        };
        BlockState dry = VerticalStairs.BLOCKS.get(Blocks.OAK_STAIRS).defaultBlockState();
        BlockState wet = dry.setValue(VerticalStairBlock.WATERLOGGED, true);
        // Both states come back unchanged; only the waterlogged one schedules a water tick at its
        // own position.
        assertSame(dry, dry.updateShape(null, access, POS, Direction.UP, POS.above(), Blocks.AIR.defaultBlockState(), null));
        assertSame(wet, wet.updateShape(null, access, POS, Direction.UP, POS.above(), Blocks.AIR.defaultBlockState(), null));
        assertEquals(List.of(POS, Fluids.WATER, Fluids.WATER.getTickDelay(null)), ticks);
    }

    @Test void copperVerticalBlocksTickOnlyWhileANextStageExists() {
        // The four blocks are built unregistered with empty properties; registerNextStage is the
        // only link between them.
        var props = BlockBehaviour.Properties.of();
        var oldSlab = new WeatheringVerticalSlabBlock(WeatheringCopper.WeatherState.WEATHERED, props);
        var lastSlab = new WeatheringVerticalSlabBlock(WeatheringCopper.WeatherState.OXIDIZED, props);
        var oldStair = new WeatheringVerticalStairBlock(WeatheringCopper.WeatherState.WEATHERED, props);
        var lastStair = new WeatheringVerticalStairBlock(WeatheringCopper.WeatherState.OXIDIZED, props);
        OxidizableBlocksRegistry.registerNextStage(oldSlab, lastSlab);
        OxidizableBlocksRegistry.registerNextStage(oldStair, lastStair);
        // Weathered blocks tick because a next stage was registered, while oxidized ones, with no
        // next stage, do not.
        assertTrue(oldSlab.defaultBlockState().isRandomlyTicking());
        assertFalse(lastSlab.defaultBlockState().isRandomlyTicking());
        assertTrue(oldStair.defaultBlockState().isRandomlyTicking());
        assertFalse(lastStair.defaultBlockState().isRandomlyTicking());
    }

    /**
     * The bounding box of the whole shape; for a single slab this is the slab's own box.
     */
    private static AABB bounds(BlockState state) { return state.getShape(null, POS, CollisionContext.empty()).bounds(); }

    /**
     * A negative sign picks the low half, 0 to 0.5, and a positive one the high half; for example
     * quarter(1, -1) spans x 0.5 to 1 and z 0 to 0.5, the north-east column.
     */
    private static AABB quarter(int x, int z) {
        return new AABB(x < 0 ? 0 : 0.5, 0, z < 0 ? 0 : 0.5, x < 0 ? 0.5 : 1, 1, z < 0 ? 0.5 : 1);
    }

    /** Signs of the quarter column the stair's shape leaves open. */
    private static int[] missing(BlockState state) {
        // Fails unless toAabbs yields exactly three boxes, each matching a quarter column; merged
        // boxes would break the lookup below.
        List<AABB> boxes = state.getShape(null, POS, CollisionContext.empty()).toAabbs();
        assertEquals(3, boxes.size());
        for (int x : new int[] {-1, 1})
            for (int z : new int[] {-1, 1})
                if (!boxes.contains(quarter(x, z))) return new int[] {x, z};
        throw new AssertionError("no open quarter");
    }

    /**
     * Builds a player with the given yaw who holds one item of the block, never added to the
     * level. The hit is at the center of POS on the given face, so only the face and yaw vary
     * between placements.
     */
    private static BlockPlaceContext place(ServerLevel level, float yaw, Direction face, Block block) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "placer"), ClientInformation.createDefault());
        player.setYRot(yaw);
        ItemStack stack = new ItemStack(block.asItem());
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return new BlockPlaceContext(player, InteractionHand.MAIN_HAND, stack,
                new BlockHitResult(Vec3.atCenterOf(POS), face, POS, false));
    }
}
