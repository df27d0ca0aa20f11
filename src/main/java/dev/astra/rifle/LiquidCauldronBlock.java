/*
 * Cauldron block with a fill level of 1 to 3 that also offers its contents as a one-item container
 * to container users such as hoppers. getContainer asks LiquidCauldrons.bulkOutput which item the
 * current state yields. If there is none, it returns a shared container that refuses everything;
 * otherwise it returns a fresh BulkOutput holding that item. BulkOutput gives the item out only
 * through its bottom face, and only while the block still equals the state it was made from. Once
 * the item is taken, it turns the block back into an empty cauldron.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.WorldlyContainerHolder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class LiquidCauldronBlock extends AbstractCauldronBlock implements WorldlyContainerHolder {
	/**
	 * Reusing the layered cauldron property limits levels to 1..3, and new states start at 1.
	 */
	public static final IntegerProperty LEVEL = LayeredCauldronBlock.LEVEL;

	public LiquidCauldronBlock(BlockBehaviour.Properties properties, CauldronInteraction.Dispatcher interactions) {
		super(properties, interactions);
		registerDefaultState(stateDefinition.any().setValue(LEVEL, 1));
	}

	@Override public boolean isFull(BlockState state) { return state.getValue(LEVEL) == 3; }
	/**
	 * Level 1 gives 9/16, level 2 gives 12/16 and level 3 gives 15/16 of a block.
	 */
	@Override protected double getContentHeight(BlockState state) { return (6 + 3 * state.getValue(LEVEL)) / 16.0; }
	/**
	 * Comparators read the level directly, 1 to 3.
	 */
	@Override protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
		return state.getValue(LEVEL);
	}
	@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(LEVEL);
	}
	/**
	 * Left empty so rain or snow never change the level.
	 */
	@Override public void handlePrecipitation(BlockState state, Level level, BlockPos pos,
			Biome.Precipitation precipitation) {}

	/**
	 * Each call builds a new BulkOutput with its own consumed flag.
	 */
	@Override public WorldlyContainer getContainer(BlockState state, LevelAccessor level, BlockPos pos) {
		Item output = LiquidCauldrons.bulkOutput(state);
		return output == null ? EmptyOutput.INSTANCE : new BulkOutput(state, level, pos, output);
	}

	private static final class EmptyOutput extends SimpleContainer implements WorldlyContainer {
		private static final EmptyOutput INSTANCE = new EmptyOutput();
		private EmptyOutput() { super(0); }
		@Override public int[] getSlotsForFace(Direction side) { return new int[0]; }
		@Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) { return false; }
		@Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return false; }
	}

	private static final class BulkOutput extends SimpleContainer implements WorldlyContainer {
		private final BlockState original;
		private final LevelAccessor level;
		private final BlockPos pos;
		private final Item output;
		/**
		 * Set once the item is gone, so the cauldron is reset at most once per container.
		 */
		private boolean consumed;
		private BulkOutput(BlockState state, LevelAccessor level, BlockPos pos, Item output) {
			super(new ItemStack(output));
			original = state;
			this.level = level;
			this.pos = pos.immutable();
			this.output = output;
		}
		/**
		 * Nothing can be taken if this container was already emptied, or if the block changed or
		 * was replaced since the container was obtained.
		 */
		private boolean available() { return !consumed && level.getBlockState(pos).equals(original); }
		@Override public int getMaxStackSize() { return 1; }
		@Override public int[] getSlotsForFace(Direction side) { return side == Direction.DOWN ? new int[] { 0 } : new int[0]; }
		@Override public boolean canPlaceItem(int slot, ItemStack stack) { return false; }
		@Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) { return false; }
		@Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
			return slot == 0 && side == Direction.DOWN && available() && stack.is(output);
		}
		@Override public ItemStack removeItem(int slot, int count) {
			// The stack holds a single item, so at most one comes out; for an unavailable
			// container or count ≤ 0, EMPTY is returned and nothing changes.
			return slot == 0 && count > 0 && available() ? getItem(0).split(count) : ItemStack.EMPTY;
		}
		/**
		 * When the slot is empty and the block is still the original, the cauldron is swapped for
		 * a plain one with UPDATE_ALL so neighbours and clients see it; consumed stops a second
		 * swap.
		 */
		@Override public void setChanged() {
			if (getItem(0).isEmpty() && available()) {
				consumed = true;
				level.setBlock(pos, Blocks.CAULDRON.defaultBlockState(), Block.UPDATE_ALL);
			}
			super.setChanged();
		}
	}
}
