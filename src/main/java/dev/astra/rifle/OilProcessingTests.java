/*
 * Builds an oil test fixture in force-loaded chunks and checks it on set server ticks. start must
 * run first: it places blocks and checks at once that oil beside lava does not react when the
 * fire-spread radius rule is 0. tick is then called with a rising tick count and acts only at 40,
 * 100, 240 and 480, each step relying on blocks or furnace slots set by an earlier one. completed
 * is false from start until the tick-480 step has run its last check and released the chunks.
 */
package dev.astra.rifle;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.gamerules.GameRules;

public final class OilProcessingTests {
	/**
	 * Lies in chunk (75, 75), like DELAYED ten blocks east at x 1214; the oil cells reach x 1234
	 * in chunk 77, so the forced 3×2 chunk range covers every placed block.
	 */
	private static final BlockPos FURNACE = new BlockPos(1_204, 230, 1_204);
	private static final BlockPos DELAYED = FURNACE.east(10);
	/**
	 * Cleared by start and set only when the tick-480 step finishes.
	 */
	public static boolean completed;

	public static void start(MinecraftServer server, BiConsumer<Boolean, String> results) {
		completed = false;
		var world = server.overworld();
		for (var x = 75; x <= 77; x++)
			for (var z = 75; z <= 76; z++) world.setChunkForced(x, z, true);
		world.setBlockAndUpdate(FURNACE, Blocks.FURNACE.defaultBlockState());
		var furnace = (FurnaceBlockEntity) world.getBlockEntity(FURNACE);
		// Slot 0 is the furnace input and slot 1 the fuel, so the coal burns down the single oil
		// bucket.
		furnace.setItem(0, new ItemStack(Oil.BUCKET));
		furnace.setItem(1, new ItemStack(Items.COAL));

		// One stone-enclosed oil source per direction, with lava placed on that side.
		for (var dir : Direction.values()) {
			// A spacing of 6 along x keeps each cell's 3×3×3 stone shell clear of its neighbours,
			// from x 1204 for ordinal 0 to x 1234 for ordinal 5.
			var pos = new BlockPos(1_204 + dir.ordinal() * 6, 240, 1_215);
			for (var side : Direction.values()) world.setBlockAndUpdate(pos.relative(side), Blocks.STONE.defaultBlockState());
			world.setBlockAndUpdate(pos, Oil.BLOCK.defaultBlockState());
			// The lava replaces the one stone block on side dir, so each cell tests contact from
			// exactly one direction.
			world.setBlockAndUpdate(pos.relative(dir), Blocks.LAVA.defaultBlockState());
		}

		// This oil gets no lava until tick 40, which shows that oil already settled inside stone
		// still reacts when lava arrives later.
		for (var side : Direction.values()) world.setBlockAndUpdate(DELAYED.relative(side), Blocks.STONE.defaultBlockState());
		world.setBlockAndUpdate(DELAYED, Oil.BLOCK.defaultBlockState());
		var disabled = new BlockPos(1_230, 230, 1_204);
		world.setBlockAndUpdate(disabled, Oil.BLOCK.defaultBlockState());
		world.setBlockAndUpdate(disabled.east(), Blocks.LAVA.defaultBlockState());
		var oldRadius = world.getGameRules().get(GameRules.FIRE_SPREAD_RADIUS_AROUND_PLAYER);
		// Radius 0 must make reactWithLava return false and leave the still oil in place.
		world.getGameRules().set(GameRules.FIRE_SPREAD_RADIUS_AROUND_PLAYER, 0, server);
		results.accept(!OilFluid.reactWithLava(world, disabled) && world.getFluidState(disabled).is(Oil.STILL), "oil lava combustion respects disabled doFireTick");
		// The oil and lava are removed before the old radius returns, so the pair cannot react
		// under the restored rule.
		world.removeBlock(disabled, false);
		world.removeBlock(disabled.east(), false);
		world.getGameRules().set(GameRules.FIRE_SPREAD_RADIUS_AROUND_PLAYER, oldRadius, server);
	}

	public static void tick(MinecraftServer server, int tick, BiConsumer<Boolean, String> results) {
		var world = server.overworld();
		if (tick == 40) {
			results.accept(world.getFluidState(DELAYED).is(Oil.STILL), "stable contained oil remains before lava placement");
			// Replaces the east stone with lava, which the tick-100 check expects to have used up
			// the oil.
			world.setBlockAndUpdate(DELAYED.east(), Blocks.LAVA.defaultBlockState());
		}
		if (tick == 100) {
			for (var dir : Direction.values()) {
				var pos = new BlockPos(1_204 + dir.ordinal() * 6, 240, 1_215);
				results.accept(!Oil.STILL.isSame(world.getFluidState(pos).getType()), "natural oil lava contact consumes oil from " + dir);
				// Each cell passes only if its oil is gone and the lava block beside it did not
				// become obsidian.
				results.accept(!world.getBlockState(pos.relative(dir)).is(Blocks.OBSIDIAN), "oil does not turn lava into obsidian " + dir);
			}
			results.accept(!Oil.STILL.isSame(world.getFluidState(DELAYED).getType()), "lava added beside already stable oil triggers natural combustion");
		}
		if (tick == 240) {
			var furnace = (FurnaceBlockEntity) world.getBlockEntity(FURNACE);
			// One bucket in slot 0 and one processed item in slot 2 show that exactly one empty
			// bucket came back from one oil bucket.
			results.accept(furnace.getItem(0).is(Items.BUCKET) && furnace.getItem(0).getCount() == 1 && furnace.getItem(2).is(Oil.PROCESSED) && furnace.getItem(2).getCount() == 1, "natural furnace processes one oil bucket and returns exactly one empty bucket");
			furnace.setItem(0, new ItemStack(Oil.BUCKET));
			// Fills the output with 64 items so the tick-480 check can see that the refilled oil
			// bucket stays unsmelted.
			furnace.setItem(2, new ItemStack(Oil.PROCESSED, 64));
		}
		if (tick == 480) {
			var furnace = (FurnaceBlockEntity) world.getBlockEntity(FURNACE);
			results.accept(furnace.getItem(0).is(Oil.BUCKET) && furnace.getItem(2).getCount() == 64, "blocked furnace output preserves full oil bucket without duplicate containers");
			for (var x = 75; x <= 77; x++)
				for (var z = 75; z <= 76; z++) world.setChunkForced(x, z, false);
			completed = true;
		}
	}
}
