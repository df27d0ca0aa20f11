/*
 * Using the block with an empty hand calls open. Open is static, so a block instance is not needed
 * to call it. It builds an extended menu provider that sends the block position as opening data,
 * titles the menu with a translatable key, and creates SawmillMenu from the sync id, inventory and
 * that same position.
 */
package dev.astra.rifle;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The sawmill block: using it opens the sawmill menu bound to its position.
 */
public final class SawmillBlock extends Block {
	public SawmillBlock(Properties settings) {
		super(settings);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		open(player, pos);
		// SUCCESS is returned on both sides, even on the client, where open returns without doing
		// anything.
		return InteractionResult.SUCCESS;
	}

	/**
	 * Only the server opens menus; the client receives the position with the menu.
	 */
	public static void open(Player player, BlockPos pos) {
		if (!(player instanceof ServerPlayer sp)) return;
		sp.openMenu(new ExtendedMenuProvider<BlockPos>() {
			@Override
			public BlockPos getScreenOpeningData(ServerPlayer who) {
				return pos;
			}

			@Override
			public Component getDisplayName() {
				return Component.translatable("container.yueyue.sawmill");
			}

			@Override
			public AbstractContainerMenu createMenu(int sync, Inventory inv, Player who) {
				// The server menu is bound to the same pos that getScreenOpeningData sends, so
				// both sides refer to one block.
				return new SawmillMenu(sync, inv, pos);
			}
		});
	}
}
