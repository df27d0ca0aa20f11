/*
 * Runs a one-shot battery of in-world assertions against vertical slabs and the sawmill, reporting
 * each outcome through the supplied check callback with a pass flag and a label. It needs at least
 * one connected player, because the first player's position and inventory drive every interaction.
 * The slab checks read shapes, loot, recipes, fluid state and the copper maps for each mapped
 * slab, then place a real block two blocks east of the player. The sawmill checks reuse that
 * position and one menu instance, clearing the inventory between steps so that counts from one
 * case never leak into the next.
 */
package dev.astra.rifle;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.HoneycombItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class WoodworkTests {
	public static void run(MinecraftServer server, BiConsumer<Boolean, String> check) {
		var world = server.overworld();
		// getFirst throws if no player is online, which ends the run before any check is reported.
		var p = server.getPlayerList().getPlayers().getFirst();
		var pos = p.blockPosition().offset(2, 0, 0);

		// Compares the number of mapped slabs with the number of registry entries that are
		// SlabBlock instances in the minecraft namespace, so extra or missing mappings both fail.
		check.accept(VerticalSlabs.BLOCKS.size() == BuiltInRegistries.BLOCK.stream()
			.filter(b -> b instanceof SlabBlock && BuiltInRegistries.BLOCK.getKey(b).getNamespace().equals("minecraft"))
			.count(), "all actual vanilla slab blocks have vertical equivalents");
		for (var entry : VerticalSlabs.BLOCKS.entrySet()) {
			var original = entry.getKey(); var block = entry.getValue();
			var name = BuiltInRegistries.BLOCK.getKey(original).toString();
			boolean shape = true;
			for (var facing : Direction.Plane.HORIZONTAL) {
				var s = block.defaultBlockState().setValue(VerticalSlabBlock.FACING, facing);
				var box = s.getShape(world, pos, CollisionContext.empty()).bounds();
				// A horizontal half-block has sides 1 × 1 × 0.5, so a volume of 0.5 with full
				// height leaves only the side checks below to pin down which half is filled.
				shape &= Math.abs(box.getXsize() * box.getYsize() * box.getZsize() - 0.5) < 1e-6
					&& box.minY == 0 && box.maxY == 1 && switch (facing) {
						case NORTH -> box.minZ == 0 && box.maxZ == 0.5;
						case SOUTH -> box.minZ == 0.5 && box.maxZ == 1;
						case WEST -> box.minX == 0 && box.maxX == 0.5;
						// The default branch covers EAST, the only horizontal direction left.
						default -> box.minX == 0.5 && box.maxX == 1;
					};
			}
			check.accept(shape, name + " native four-direction half-block collision");
			// Drops are computed with a netherite pickaxe so that tool requirements never empty
			// the loot; the double state is expected to give two slabs and the single state one.
			var normal = Block.getDrops(block.defaultBlockState(), world, pos, null, p,
				new net.minecraft.world.item.ItemStack(Items.NETHERITE_PICKAXE));
			var full = Block.getDrops(block.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.DOUBLE),
				world, pos, null, p, new net.minecraft.world.item.ItemStack(Items.NETHERITE_PICKAXE));
			// Prints diagnostics only when a drop list is empty or its first stack has an
			// unexpected count; the assertion below still decides the result.
			if (normal.isEmpty() || full.isEmpty() || normal.getFirst().getCount() != 1 || full.getFirst().getCount() != 2)
				System.out.println("SLAB LOOT DEBUG " + name + " table=" + block.getLootTable() + " normal=" + normal + " double=" + full);
			check.accept(normal.stream().mapToInt(net.minecraft.world.item.ItemStack::getCount).sum() == 1
				&& full.stream().mapToInt(net.minecraft.world.item.ItemStack::getCount).sum() == 2
				&& normal.getFirst().is(block.asItem()) && full.getFirst().is(block.asItem()),
				name + " single/double native loot conserves slabs");
			// The forward pass feeds the original slab and expects the vertical one; the reverse
			// pass swaps them, and each direction needs exactly one stonecutter recipe that yields
			// one item.
			for (var back : new boolean[] { false, true }) {
				var input = new SingleRecipeInput(new net.minecraft.world.item.ItemStack(back ? block.asItem() : original.asItem()));
				var expected = back ? original.asItem() : block.asItem();
				long matches = server.getRecipeManager().getRecipes().stream()
					.map(h -> h.value())
					.filter(r -> r instanceof StonecutterRecipe recipe && recipe.matches(input, world)
						&& recipe.assemble(input).is(expected) && recipe.assemble(input).getCount() == 1)
					.count();
				check.accept(matches == 1, name + " native unique " + (back ? "reverse" : "forward") + " stonecutting recipe");
			}
			var wet = block.defaultBlockState().setValue(SlabBlock.WATERLOGGED, true);
			// A waterlogged single slab must report water, while the double state must not be a
			// fluid source.
			check.accept(wet.getFluidState().getType() == Fluids.WATER
				&& !block.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.DOUBLE).getFluidState().isSource(),
				name + " waterlogged single / dry double");
		}

		var vertical = VerticalSlabs.BLOCKS.get(Blocks.OAK_SLAB);
		// Places a waterlogged north-facing vertical oak slab, then clicks its south face with two
		// more in hand through the real item use path.
		world.setBlock(pos, vertical.defaultBlockState().setValue(VerticalSlabBlock.FACING, Direction.NORTH)
			.setValue(SlabBlock.WATERLOGGED, true), 3);
		p.setItemInHand(InteractionHand.MAIN_HAND, new net.minecraft.world.item.ItemStack(vertical.asItem(), 2));
		var hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5),
			Direction.SOUTH, pos, false);
		p.getMainHandItem().useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, hit));
		// Passing needs the clicked block to become a double slab and its water to be gone.
		check.accept(world.getBlockState(pos).getValue(SlabBlock.TYPE) == net.minecraft.world.level.block.state.properties.SlabType.DOUBLE
			&& !world.getBlockState(pos).getValue(SlabBlock.WATERLOGGED),
			"real BlockItem use merges opposite half and removes water");

		var copper = VerticalSlabs.BLOCKS.get(BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("minecraft", "cut_copper_slab")));
		var exposed = VerticalSlabs.BLOCKS.get(BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("minecraft", "exposed_cut_copper_slab")));
		// The vertical cut copper must weather into the vertical exposed variant, and its
		// honeycomb wax target must be the vertical waxed variant.
		check.accept(WeatheringCopper.getNext(copper).orElse(null) == exposed, "vertical copper is registered in native weathering chain");
		check.accept(copper.defaultBlockState().isRandomlyTicking(), "unwaxed vertical copper native state schedules oxidation ticks");
		check.accept(HoneycombItem.WAXABLES.get().get(copper) == VerticalSlabs.BLOCKS.get(BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("minecraft", "waxed_cut_copper_slab"))),
			"vertical copper native wax/scrape map");

		world.setBlock(pos, Sawmill.BLOCK.defaultBlockState(), 3);
		p.getInventory().clearContent();
		var menu = new SawmillMenu(67, p.getInventory(), pos);
		for (var entry : Sawmill.CUTS.entrySet()) {
			var material = entry.getKey(); var list = entry.getValue();
			check.accept(list.size() == list.stream().map(Sawmill.Cut::output).distinct().count(),
				"sawmill unique outputs " + BuiltInRegistries.ITEM.getKey(material));
			for (int i = 0; i < list.size(); i++) {
				p.getInventory().clearContent();
				// Each cut starts from six inputs, and pressing button i selects the i-th cut in
				// the material's list.
				menu.container.setItem(0, new net.minecraft.world.item.ItemStack(material, 6));
				menu.clickMenuButton(p, i);
				// Selecting a cut only previews it: the input stays at six and the result slot
				// holds one cut's output count.
				check.accept(menu.container.getItem(0).getCount() == 6 && menu.getSlot(1).getItem().getCount() == list.get(i).count(),
					"sawmill preview consumes nothing " + BuiltInRegistries.ITEM.getKey(material)
					+ " -> " + BuiltInRegistries.ITEM.getKey(list.get(i).output()));
				// Six shift-clicks on the result slot must use up all six inputs; a cut giving 4
				// items should leave 24 in the inventory.
				for (int n = 0; n < 6; n++) menu.quickMoveStack(p, 1);
				check.accept(menu.container.getItem(0).isEmpty()
					&& p.getInventory().countItem(list.get(i).output()) == 6 * list.get(i).count(),
					"sawmill native six-input conservation " + BuiltInRegistries.ITEM.getKey(material)
					+ " -> " + BuiltInRegistries.ITEM.getKey(list.get(i).output()));
			}
		}
		p.getInventory().clearContent();
		menu.container.setItem(0, new net.minecraft.world.item.ItemStack(Items.OAK_LOG, 6));
		// find the button index of the oak stairs cut
		int stairs = 0; while (Sawmill.recipes(menu.container.getItem(0)).get(stairs).output() != Items.OAK_STAIRS) stairs++;
		menu.clickMenuButton(p, stairs);
		check.accept(menu.getSlot(1).getItem().is(Items.OAK_STAIRS) && menu.getSlot(1).getItem().getCount() == 4,
			"raw log directly previews four stairs");
		// Fills all 36 main inventory slots with full stone stacks, so a shift-click has nowhere
		// to put the output.
		for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new net.minecraft.world.item.ItemStack(Items.STONE, 64));
		check.accept(menu.quickMoveStack(p, 1).isEmpty() && menu.container.getItem(0).getCount() == 6,
			"full inventory never consumes raw wood or loses output");
		p.getInventory().clearContent();
		menu.container.setItem(0, new net.minecraft.world.item.ItemStack(Items.BIRCH_PLANKS, 6));
		// Swapping the input for birch planks must reset the selected index to -1 and empty the
		// preview.
		check.accept(menu.getSelectedRecipeIndex() == -1 && menu.getSlot(1).getItem().isEmpty(),
			"changing wood clears stale selection and result preview");
		check.accept(!menu.clickMenuButton(p, -99) && !menu.clickMenuButton(p, 100) && !menu.clickMenuButton(p, 101)
			&& !menu.clickMenuButton(p, 999999), "sawmill rejects invalid and removed action button ids");
		// Selects a cut before closing, so the check below shows that closing hands back only the
		// six planks and none of the previewed output.
		menu.clickMenuButton(p, 0); menu.removed(p);
		check.accept(p.getInventory().countItem(Items.BIRCH_PLANKS) == 6
			&& p.getInventory().countItem(Items.BIRCH_STAIRS) == 0,
			"closing returns unconsumed input and never grants the preview");

		var vanilla = new StonecutterMenu(68, p.getInventory());
		vanilla.container.setItem(0, new net.minecraft.world.item.ItemStack(Items.OAK_LOG));
		// An oak log in a vanilla stonecutter must show no recipes, which keeps wood conversions
		// inside the sawmill.
		check.accept(vanilla.getNumberOfVisibleRecipes() == 0, "wood conversions do not enter the vanilla stonecutter recipe list");
		// Grid rows are three iron ingots; an empty slot, oak planks, an empty slot; then birch,
		// bamboo and crimson planks, so one recipe has to accept mixed wood types.
		var input = CraftingInput.of(3, 3, List.of(
			new net.minecraft.world.item.ItemStack(Items.IRON_INGOT), new net.minecraft.world.item.ItemStack(Items.IRON_INGOT),
			new net.minecraft.world.item.ItemStack(Items.IRON_INGOT), net.minecraft.world.item.ItemStack.EMPTY,
			new net.minecraft.world.item.ItemStack(Items.OAK_PLANKS), net.minecraft.world.item.ItemStack.EMPTY,
			new net.minecraft.world.item.ItemStack(Items.BIRCH_PLANKS), new net.minecraft.world.item.ItemStack(Items.BAMBOO_PLANKS),
			new net.minecraft.world.item.ItemStack(Items.CRIMSON_PLANKS)));
		var matched = server.getRecipeManager().getRecipes().stream().map(h -> h.value())
			.filter(r -> r instanceof CraftingRecipe recipe && recipe.matches(input, world)).toList();
		check.accept(matched.size() == 1 && ((CraftingRecipe) matched.getFirst()).assemble(input).is(Sawmill.ITEM),
			"sawmill mixed-wood crafting has exactly one full-pack recipe match");

		// Removes the test block so that the shared position is left empty.
		world.removeBlock(pos, false);
	}
}
