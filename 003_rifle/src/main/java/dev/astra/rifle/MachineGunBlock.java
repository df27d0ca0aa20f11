/*
 * A placeable machine gun: a block facing one of four horizontal directions that must stand on a
 * sturdy top face and carries a MachineGunBlockEntity holding the weapon item it was placed from.
 * Placement copies the used item into the entity, and getDrops returns that stored item, so its
 * components survive breaking. Loss of support takes two steps: updateShape schedules a tick, and
 * tick destroys the block with drops. Using it mounts a server player through MountedGuns, and
 * removal calls MountedGuns.removeAt for the position.
 */
package dev.astra.rifle;

import com.mojang.serialization.MapCodec;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class MachineGunBlock extends BaseEntityBlock {
    public static final MapCodec<MachineGunBlock> CODEC = simpleCodec(MachineGunBlock::new);

    public MachineGunBlock(BlockBehaviour.Properties props) {
        super(props);
        // Setting the facing works only because createBlockStateDefinition adds HORIZONTAL_FACING;
        // the block entity constructor reads this facing to set its first yaw.
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<MachineGunBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The gun faces the way the placing player looks horizontally, not the clicked face.
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, ctx.getHorizontalDirection());
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only the block directly below counts, and its top face must be sturdy, so a slab or
        // fence underneath fails.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighbor, BlockState neighborState, RandomSource random) {
        // Removal is deferred to a scheduled tick one game tick later rather than done inside the
        // shape update, and the state itself is returned unchanged.
        if (!canSurvive(state, level, pos)) ticks.scheduleTick(pos, this, 1);
        return state;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Support is checked again because it may have come back before the tick ran; destroyBlock
        // with drops set to true goes through getDrops, so the stored weapon is dropped.
        if (!canSurvive(state, level, pos)) level.destroyBlock(pos, true);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline reaches 22/16 of a block high, so it sticks out above the block space, while
        // staying one pixel in from each side.
        return Block.box(1, 0, 1, 15, 22, 15);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision is smaller than the outline, 12 by 12 pixels and 10 high, so entities can pass
        // over the upper part that is only shown and selected.
        return Block.box(2, 0, 2, 14, 10, 14);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MachineGunBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // A single-count copy keeps the placed item's components, such as its loaded magazine,
        // without sharing the stack the player still holds.
        if (level.getBlockEntity(pos) instanceof MachineGunBlockEntity gun) gun.setWeapon(stack.copyWithCount(1));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Mounting happens only on the server, but SUCCESS is returned on both sides.
        if (player instanceof ServerPlayer sp) MountedGuns.mount(sp, pos);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a main-hand click with an item mounts; the off hand gets PASS whatever it holds.
        return hand == InteractionHand.MAIN_HAND ? useWithoutItem(state, level, pos, player, hit) : InteractionResult.PASS;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder ctx) {
        BlockEntity blockEntity = ctx.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        // Without the block entity in the loot parameters, a plain machine gun item drops instead
        // of the stored one.
        return List.of(blockEntity instanceof MachineGunBlockEntity gun
                ? gun.weapon().copyWithCount(1)
                : new ItemStack(AstraRifle.MACHINE_GUN));
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {
        // MountedGuns is told about the removal before the vanilla neighbour handling in super
        // runs.
        MountedGuns.removeAt(level, pos);
        super.affectNeighborsAfterRemoval(state, level, pos, moved);
    }
}
