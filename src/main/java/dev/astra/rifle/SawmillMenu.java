/*
 * A stonecutter menu bound to one sawmill position and to the player who opened it. Its recipe
 * list comes from Sawmill.recipes for whatever sits in input slot 0. The base result slot is
 * replaced, so taking output charges the selected cut's full inputCount and grants advancement
 * steps. selectedInputCount, canCraftSelected and stillValid gate pickup, button clicks and
 * shift-clicks.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class SawmillMenu extends StonecutterMenu {
	private final BlockPos pos;
	private final Player owner;

	public SawmillMenu(int id, Inventory inventory, BlockPos pos) {
		super(id, inventory, ContainerLevelAccess.create(inventory.player.level(), pos));
		this.pos = pos;
		owner = inventory.player;
		// Slot 1 is the result slot of the base menu.
		var original = getSlot(1);
		// The replacement reuses the base slot's container, index and screen position, so it
		// stands in its place.
		var result = new Slot(original.container, original.getContainerSlot(), original.x, original.y) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return false;
			}

			@Override
			public boolean mayPickup(Player player) {
				return SawmillMenu.this.stillValid(player) && SawmillMenu.this.canCraftSelected() && original.mayPickup(player);
			}

			@Override
			public void onTake(Player player, ItemStack stack) {
				// The selection and cost are read before the base onTake runs, so they describe
				// the craft just taken.
				int selected = SawmillMenu.this.getSelectedRecipeIndex();
				var cuts = Sawmill.recipes(SawmillMenu.this.container.getItem(0));
				Item product = selected >= 0 && selected < cuts.size() ? cuts.get(selected).output() : Items.AIR;
				int cost = SawmillMenu.this.selectedInputCount();
				// The base slot takes one input; take the rest of the cost here.
				if (cost > 1)
					SawmillMenu.this.container.removeItem(0, cost - 1);
				original.onTake(player, stack);
				// Advancement steps are granted only on the server and only when the selection
				// matched a cut.
				if (product != Items.AIR && player instanceof ServerPlayer serverPlayer) {
					TechnologyAdvancements.step(serverPlayer, "root");
					TechnologyAdvancements.step(serverPlayer, "building/sawmill");
					var product_id = BuiltInRegistries.ITEM.getKey(product);
					if (product_id.getNamespace().equals("minecraft") && product_id.getPath().endsWith("_shelf"))
						TechnologyAdvancements.step(serverPlayer, "building/shelves");
				}
			}
		};
		// Setting the index and replacing entry 1 makes getSlot(1) and clicks reach this slot.
		result.index = 1;
		slots.set(1, result);
	}

	public int selectedInputCount() {
		int selected = getSelectedRecipeIndex();
		var cuts = Sawmill.recipes(container.getItem(0));
		// With no valid selection it returns Integer.MAX_VALUE, so no stack count can satisfy
		// canCraftSelected.
		return selected >= 0 && selected < cuts.size() ? cuts.get(selected).inputCount() : Integer.MAX_VALUE;
	}

	public boolean canCraftSelected() {
		return container.getItem(0).getCount() >= selectedInputCount();
	}

	@Override
	public MenuType<?> getType() {
		return Sawmill.TYPE;
	}

	@Override
	public boolean stillValid(Player player) {
		// The bound of 64 is a squared distance: 8 blocks from the block's center.
		return player == owner && player.level().getBlockState(pos).is(Sawmill.BLOCK) && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64;
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		// Button ids outside the visible recipe list are refused before the base menu sees them.
		if (!stillValid(player) || player.isSpectator() || id < 0 || id >= getNumberOfVisibleRecipes())
			return false;
		return super.clickMenuButton(player, id);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		if (!stillValid(player) || index < 0 || index >= slots.size())
			return ItemStack.EMPTY;
		// Shift-clicking the result is refused when the input cannot cover the cut's cost.
		if (index == 1 && !canCraftSelected())
			return ItemStack.EMPTY;
		if (index < 2)
			return super.quickMoveStack(player, index);
		var slot = getSlot(index);
		if (!slot.hasItem())
			return ItemStack.EMPTY;
		var stack = slot.getItem();
		var copy = stack.copy();
		// Slots 2 to 28 hold the main inventory and 29 to 37 the hotbar. Cuttable stacks go to the
		// input slot, and other stacks move between those two ranges.
		if (!Sawmill.recipes(stack).isEmpty()) {
			if (!moveItemStackTo(stack, 0, 1, false))
				return ItemStack.EMPTY;
		} else if (index < 29) {
			if (!moveItemStackTo(stack, 29, 38, false))
				return ItemStack.EMPTY;
		} else if (!moveItemStackTo(stack, 2, 29, false)) {
			return ItemStack.EMPTY;
		}
		if (stack.isEmpty())
			slot.setByPlayer(ItemStack.EMPTY);
		slot.setChanged();
		// Returning EMPTY when nothing moved ends the caller's repeated shift-click transfer.
		if (stack.getCount() == copy.getCount())
			return ItemStack.EMPTY;
		slot.onTake(player, stack);
		broadcastChanges();
		return copy;
	}
}
