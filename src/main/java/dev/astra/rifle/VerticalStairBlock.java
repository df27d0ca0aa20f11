/*
 * Builds the outline from four 8x16x8 quarter columns and leaves out the one picked by missingX
 * and missingZ. Placement sets FACING from the player's look direction and sets WATERLOGGED only
 * when the target holds water. getFluidState and updateShape keep the water behaving while the
 * block is waterlogged. Rotate and mirror change only FACING; the shape follows because it is
 * derived from FACING each time.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A stair stood on its side: seen from above an L of three full-height quarter columns. The
 * missing quarter lies ahead of FACING and to its clockwise side.
 */
public class VerticalStairBlock extends Block implements SimpleWaterloggedBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public VerticalStairBlock(Properties settings) {
        super(settings);
        // The default is north-facing and dry. Placement overwrites both values.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(WATERLOGGED, false));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered before the constructor's setValue calls can succeed.
        builder.add(FACING, WATERLOGGED);
    }

    /** Sign (-1 or 1) of the missing quarter along x and z. */
    private static int missingX(Direction facing) { return facing.getStepX() + facing.getClockWise().getStepX(); }
    /**
     * Example: for NORTH the step is (0,-1) and its clockwise side EAST is (1,0), so the missing
     * quarter is (1,-1), which is x 8..16 and z 0..8. A facing and its clockwise side lie on
     * different axes, so each sum is always -1 or 1.
     */
    private static int missingZ(Direction facing) { return facing.getStepZ() + facing.getClockWise().getStepZ(); }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.getValue(FACING);
        VoxelShape shape = Shapes.empty();
        // Each sign selects a half: -1 gives 0..8 and 1 gives 8..16. Every quarter except the
        // missing one is unioned in at full height.
        for (int x : new int[] {-1, 1})
            for (int z : new int[] {-1, 1})
                if (x != missingX(facing) || z != missingZ(facing))
                    shape = Shapes.or(shape, Block.box(x < 0 ? 0 : 8, 0, z < 0 ? 0 : 8, x < 0 ? 8 : 16, 16, z < 0 ? 8 : 16));
        return shape;
    }

    /** Faces away from the player, waterlogged when placed into water. */
    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Only a fluid of type Fluids.WATER waterlogs the block. Flowing water has a different
        // fluid type and leaves it dry.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(WATERLOGGED, context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER);
    }

    @Override protected FluidState getFluidState(BlockState state) {
        // A waterlogged stair reports a still water source; false means the water is not falling.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    /** Schedules a water tick while waterlogged so the water around keeps flowing. */
    @Override protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // The tick lets the stored water spread into neighbours once it is due.
        if (state.getValue(WATERLOGGED)) ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        return super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    @Override protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotating FACING also rotates the missing quarter, since missingX and missingZ are
        // computed from FACING.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    /**
     * The L is not symmetric, so a mirror reflects the missing quarter and picks the facing that
     * leaves that quarter open.
     */
    @Override protected BlockState mirror(BlockState state, Mirror mirror) {
        Direction facing = state.getValue(FACING);
        // Example: NORTH is missing (1,-1). FRONT_BACK negates x, giving (-1,-1), which WEST's
        // step (-1,0) plus NORTH (0,-1) produces, so the result is WEST.
        int x = mirror == Mirror.FRONT_BACK ? -missingX(facing) : missingX(facing);
        int z = mirror == Mirror.LEFT_RIGHT ? -missingZ(facing) : missingZ(facing);
        // The four horizontal facings give the four sign pairs (1,-1), (1,1), (-1,1) and (-1,-1),
        // one each, so this loop finds a match for any input.
        for (Direction candidate : Direction.Plane.HORIZONTAL)
            if (missingX(candidate) == x && missingZ(candidate) == z) return state.setValue(FACING, candidate);
        return state;
    }
}
