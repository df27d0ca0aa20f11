/*
 * Block side of the oil pipe: it creates the pipe's block entity and records the placing player as
 * that entity's owner. It runs the entity's tick only on the server and reports the pipe's state
 * to a player who uses it with an empty hand. All pumping and transfer logic stays in the block
 * entity.
 */
package dev.astra.rifle;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class OilPipeBlock extends BaseEntityBlock {
    public static final MapCodec<OilPipeBlock> CODEC = simpleCodec(OilPipeBlock::new);

    public OilPipeBlock(Properties settings) {
        super(settings);
    }

    @Override protected MapCodec<OilPipeBlock> codec() { return CODEC; }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OilPipeBlockEntity(pos, state);
    }

    @Override public void setPlacedBy(Level world, BlockPos pos, BlockState state, net.minecraft.world.entity.LivingEntity placer, ItemStack stack) {
        // Ownership is set only on the server and only for a player placer, so pipes placed any
        // other way keep a null owner and earn no extraction credit.
        if (!world.isClientSide() && placer instanceof ServerPlayer player && world.getBlockEntity(pos) instanceof OilPipeBlockEntity pipe) {
            pipe.setOwner(player.getUUID());
        }
    }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level world, BlockState state, BlockEntityType<T> type) {
        // There is no client ticker, and createTickerHelper gives a ticker only when the requested
        // type is the pipe's block entity type.
        return world.isClientSide() ? null : createTickerHelper(type, OilTransport.BE,
                (level, pos, blockState, blockEntity) -> OilPipeBlockEntity.tick(level, pos, blockState, blockEntity));
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        if (!world.isClientSide() && world.getBlockEntity(pos) instanceof OilPipeBlockEntity pipe) {
            // The translated message is filled in order with the status key, the count of queued
            // sources that are still valid, and the number of units in the buffer.
            player.sendSystemMessage(Component.translatable("message.yueyue.oil_pipe", pipe.status(), pipe.remaining(), pipe.getItem(0).getCount()));
        }
        return InteractionResult.SUCCESS;
    }
}
