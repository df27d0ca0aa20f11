/*
 * Schedules one self-check run for a headless server: it keeps a chunk force-loaded, waits 40
 * ticks, then runs the yellowcake, furnace and uranium crafting checks followed by the nuclear and
 * crushing batteries. Each check that passes adds a PASS row, and the first failure throws, which
 * skips every later check and adds a single FAIL row. The rows are written to
 * yellowcake-checks.txt in the working directory and the server is then halted. install must be
 * called before the server starts for both handlers to fire.
 */
package dev.astra.rifle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class YellowcakeChecks {
	/**
	 * Counts finished server ticks; it is touched only on the server tick thread.
	 */
	private static int ticks;

	public static void install() {
		ServerLifecycleEvents.SERVER_STARTED.register(s -> s.overworld().setChunkForced(3, 0, true));
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Runs only when the count reaches exactly 40; later ticks skip past it, so the checks
			// run at most once.
			if (++ticks != 40) return;
			var rows = new ArrayList<String>();
			try {
				var w = server.overworld(); w.setChunkForced(3, 0, true);
				BlockPos p = new BlockPos(0, 80, 0); var b = NuclearMaterials.YELLOWCAKE_BLOCK;
				require(NuclearMaterials.YELLOWCAKE instanceof BlockItem item && item.getBlock() == b, "same ID item is placeable", rows);
				require(BuiltInRegistries.ITEM.getKey(b.asItem()).equals(AstraRifle.id("yellowcake")), "legacy item ID retained", rows);
				// Stone below gives the placement a supporting face, and clearing the target lets
				// placement succeed.
				w.setBlockAndUpdate(p.below(), Blocks.STONE.defaultBlockState()); w.removeBlock(p, false);
				var stack = new ItemStack(NuclearMaterials.YELLOWCAKE, 2);
				// The player is null, and the empty anonymous body makes this a subclass so that
				// this protected constructor can be used from outside its class.
				var context = new UseOnContext(w, null, InteractionHand.MAIN_HAND, stack,
					new BlockHitResult(new Vec3(.5, 80, .5), Direction.UP, p.below(), false)) {};
				((BlockItem) NuclearMaterials.YELLOWCAKE).place(new BlockPlaceContext(context));
				// A stack of two dropping to one shows that placement consumed exactly one item.
				require(w.getBlockState(p).is(b) && stack.getCount() == 1, "real BlockItem placement and consumption", rows);
				var shape = w.getBlockState(p).getCollisionShape(w, p, CollisionContext.empty());
				// Only the bounding boxes are compared, not the full voxel shapes.
				require(shape.bounds().equals(Blocks.CAKE.defaultBlockState().getCollisionShape(w, p, CollisionContext.empty()).bounds()), "collision matches uneaten vanilla cake", rows);
				var drops = Block.getDrops(w.getBlockState(p), w, p, null, null, new ItemStack(Items.IRON_SHOVEL));
				require(drops.size() == 1 && drops.getFirst().is(NuclearMaterials.YELLOWCAKE) && drops.getFirst().getCount() == 1, "one yellowcake drop", rows);
				require(w.getBlockState(p).is(BlockTags.MINEABLE_WITH_SHOVEL), "shovel mining tag", rows);
				w.setBlockAndUpdate(p, AdvancedFurnaces.DIAMOND.defaultBlockState());
				var furnace = (AbstractFurnaceBlockEntity) w.getBlockEntity(p);
				// Furnace slot 0 is the input, 1 the fuel and 2 the output; the block entity is
				// then ticked 220 times by hand.
				furnace.setItem(0, drops.getFirst()); furnace.setItem(1, new ItemStack(Items.COAL));
				for (int i = 0; i < 220; i++) AbstractFurnaceBlockEntity.serverTick(w, p, w.getBlockState(p), furnace);
				require(furnace.getItem(0).isEmpty() && furnace.getItem(2).is(NuclearMaterials.NUCLEAR_FUEL) && furnace.getItem(2).getCount() == 1,
					"placed yellowcake drop cooks into fuel", rows);
				for (var furnaceBlock : List.of(Blocks.FURNACE, Blocks.BLAST_FURNACE)) {
					w.setBlockAndUpdate(p, furnaceBlock.defaultBlockState());
					var uraniumFurnace = (AbstractFurnaceBlockEntity) w.getBlockEntity(p);
					uraniumFurnace.setItem(0, new ItemStack(Uranium.RAW)); uraniumFurnace.setItem(1, new ItemStack(Items.COAL));
					for (int i = 0; i < 220; i++) AbstractFurnaceBlockEntity.serverTick(w, p, w.getBlockState(p), uraniumFurnace);
					require(uraniumFurnace.getItem(0).isEmpty() && uraniumFurnace.getItem(2).is(Uranium.INGOT) && uraniumFurnace.getItem(2).getCount() == 1,
						"raw uranium cooks into one ingot in " + furnaceBlock, rows);
				}
				for (var name : List.of("uranium_block", "uranium_ingot_from_block")) {
					// orElseThrow makes a missing recipe id fail the whole run instead of skipping
					// the check.
					var recipe = (CraftingRecipe) server.getRecipeManager().byKey(ResourceKey.create(Registries.RECIPE, AstraRifle.id(name))).orElseThrow().value();
					// Nine ingots in a 3×3 grid should give one block, and one block in a 1×1 grid
					// should give nine ingots.
					var input = name.equals("uranium_block")
						? CraftingInput.of(3, 3, IntStream.range(0, 9).mapToObj(ignored -> new ItemStack(Uranium.INGOT)).toList())
						: CraftingInput.of(1, 1, List.of(new ItemStack(Uranium.BLOCK_ITEM)));
					require(recipe.matches(input, w) && recipe.assemble(input).is(name.equals("uranium_block") ? Uranium.BLOCK_ITEM : Uranium.INGOT)
						&& recipe.assemble(input).getCount() == (name.equals("uranium_block") ? 1 : 9), "native lossless crafting " + name, rows);
				}
				// The other batteries report through the same require, so any failure in them also
				// ends the run.
				NuclearTests.battery(server, (ok, message) -> require(ok, message, rows));
				CrushingTests.run(server, (ok, message) -> require(ok, message, rows));
				rows.add("RESULT: PASS");
			} catch (Throwable e) { rows.add("RESULT: FAIL " + e); e.printStackTrace(); }
			// The file is written on both pass and fail; if the write fails, the rethrow happens
			// before halt is reached.
			try { Files.write(Path.of("yellowcake-checks.txt"), rows); } catch (Exception e) { throw new RuntimeException(e); }
			server.halt(false);
		});
	}

	private static void require(boolean ok, String name, List<String> rows) {
		// Throws AssertionError on failure, and the tick handler's catch turns it into the FAIL
		// row.
		if (!ok) throw new AssertionError(name); rows.add("PASS " + name);
	}
}
