/*
 * Verifies each rover-related crafting recipe in the server's recipe manager against a table of
 * expected ingredients, reporting every outcome through the check callback as a pass flag and a
 * message. For each entry it fills a 3x3 grid in order and confirms the recipe matches. It then
 * confirms the result item and count, and the saved fuel on vehicle results. Finally it empties
 * the first slot and confirms the recipe no longer matches. A listed id with no registered recipe
 * throws instead of being reported.
 */
package dev.astra.rifle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;

/// Checks the crafting recipes of gasoline, the vehicle parts and the vehicles.
public final class RoverRecipeTests {
	public static void run(MinecraftServer server, BiConsumer<Boolean, String> check) {
		// Each row names the recipe first, which is also the expected result id except for
		// gasoline. Its ingredients follow in grid order from the top-left slot, and rows with
		// fewer than nine ingredients, such as tank_shell with seven, leave the last slots empty.
		String[][] recipes = {
			{"gasoline","gasoline","gasoline","gasoline","gasoline","gasoline","gasoline","gasoline","gasoline","gasoline"},
			{"tank_track","rubber","rubber","rubber","rubber","rubber","rubber","rubber","rubber","minecraft:iron_block"},
			{"tank_armor","minecraft:iron_block","minecraft:iron_block","minecraft:iron_block","minecraft:iron_block","tungsten_block","tungsten_block","chromium_ingot","chromium_ingot","chromium_ingot"},{"tank_turret","tungsten_ingot","tungsten_ingot","tungsten_ingot","tungsten_ingot","lead_ingot","lead_ingot","minecraft:iron_block","minecraft:redstone","minecraft:dispenser"},
			{"tank_shell","minecraft:iron_ingot","minecraft:iron_ingot","minecraft:iron_ingot","minecraft:gunpowder","minecraft:gunpowder","minecraft:gunpowder","minecraft:copper_ingot"},
			{"oil_tank","tank_armor","tank_armor","tank_armor","tank_armor","tank_track","tank_track","rover_chassis","tank_turret","diesel_engine"},
			{"nuclear_tank","tank_armor","tank_armor","tank_armor","tank_armor","tank_track","tank_track","rover_chassis","tank_turret","nuclear_drive"},
			{"rover_wheel","rubber","rubber","rubber","rubber","rubber","rubber","rubber","rubber","minecraft:iron_nugget"},
			{"rover_chassis","aluminum_block","aluminum_block","aluminum_block","aluminum_block","minecraft:iron_ingot","minecraft:iron_ingot","minecraft:redstone"},
			{"diesel_engine","minecraft:iron_ingot","minecraft:iron_ingot","minecraft:iron_ingot","minecraft:iron_ingot","minecraft:copper_ingot","minecraft:copper_ingot","minecraft:redstone","minecraft:furnace","tungsten_ingot"},
			{"nuclear_drive","lead_ingot","lead_ingot","tungsten_ingot","tungsten_ingot","chromium_ingot","chromium_ingot","aluminum_block","aluminum_block","nuclear_battery"},
			{"offroad_vehicle","rover_chassis","rover_wheel","rover_wheel","rover_wheel","rover_wheel","diesel_engine","minecraft:glass","minecraft:leather","minecraft:iron_ingot"},
			{"nuclear_offroad_vehicle","rover_chassis","rover_wheel","rover_wheel","rover_wheel","rover_wheel","nuclear_drive","minecraft:glass","minecraft:leather","minecraft:iron_ingot"}
		};
		var level = server.overworld();
		for (String[] definition : recipes) {
			List<ItemStack> grid = new ArrayList<>();
			for (int index = 1; index < definition.length; index++) {
				// Ids without a namespace are taken from this mod's namespace, so rubber becomes
				// yueyue:rubber while minecraft:iron_block is used as given.
				grid.add(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(definition[index].contains(":") ? definition[index] : "yueyue:" + definition[index]))));
			}
			while (grid.size() < 9) {
				grid.add(ItemStack.EMPTY);
			}
			var crafting = CraftingInput.of(3, 3, grid);
			// The cast assumes every listed id refers to a crafting recipe.
			var recipe = (CraftingRecipe) server.getRecipeManager()
				.byKey(ResourceKey.create(Registries.RECIPE, AstraRifle.id(definition[0])))
				.orElseThrow()
				.value();
			check.accept(recipe.matches(crafting, level), "native recipe matches all materials for " + definition[0]);
			var result = recipe.assemble(crafting);
			// Gasoline must produce the processed oil item and tank_shell must produce four items;
			// every other recipe must give exactly one of the item with its own id.
			check.accept(result.is(definition[0].equals("gasoline") ? Oil.PROCESSED : BuiltInRegistries.ITEM.getValue(AstraRifle.id(definition[0]))) && result.getCount() == (definition[0].equals("tank_shell") ? 4 : 1), "native recipe returns one " + definition[0]);
			if (result.getItem() instanceof RoverItem) {
				// Crafted nuclear vehicles must already hold 172800 fuel ticks, and oil vehicles
				// none.
				check.accept(RoverEntity.savedFuel(result) == (result.is(Rovers.NUCLEAR_OFFROAD) || result.is(Rovers.NUCLEAR_TANK) ? 172800 : 0), "crafted " + definition[0] + " has correct unlimited nuclear or empty oil power");
			}
			// Clearing slot 0 removes the first listed ingredient, and the test expects the recipe
			// to reject a grid with that ingredient missing.
			grid.set(0, ItemStack.EMPTY);
			check.accept(!recipe.matches(CraftingInput.of(3, 3, grid), level), "native recipe rejects missing material for " + definition[0]);
		}
	}
}
