/*
 * Checks the mod's crafting recipes against the live server's recipe manager and reports each
 * outcome through the check callback as a pass flag and a message. Each row names a result, which
 * is also the recipe id, followed by its ingredients. The ingredients fill a 3x3 crafting input in
 * list order and the rest is padded with empty stacks. Each recipe must accept the full input,
 * produce the expected item and count, and give vehicle items the expected saved fuel. It must
 * then reject the same grid once its first ingredient is removed.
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ItemLike;

public final class RoverRecipeTests {
    public static void run(MinecraftServer server, BiConsumer<Boolean,String> check) {
        // An id without a colon gets the "yueyue:" namespace, while one with a colon, such as
        // minecraft:iron_block, is parsed as written. No row lists more than nine ingredients.
        String[][] ids={{"gasoline","processed_oil_unit"},
            {"tank_track","rubber","rubber","rubber","rubber","rubber","rubber","rubber","rubber","minecraft:iron_block"},
            {"tank_armor","minecraft:iron_block","minecraft:iron_block","minecraft:iron_block","minecraft:iron_block","tungsten_block","tungsten_block","chromium_ingot","chromium_ingot","chromium_ingot"},
            {"tank_turret","tungsten_ingot","tungsten_ingot","tungsten_ingot","tungsten_ingot","lead_ingot","lead_ingot","minecraft:iron_block","minecraft:redstone","minecraft:dispenser"},
            {"tank_shell","minecraft:iron_ingot","minecraft:iron_ingot","minecraft:iron_ingot","minecraft:gunpowder","minecraft:gunpowder","minecraft:gunpowder","minecraft:copper_ingot"},
            {"oil_tank","tank_armor","tank_armor","tank_armor","tank_armor","tank_track","tank_track","rover_chassis","tank_turret","diesel_engine"},
            {"nuclear_tank","tank_armor","tank_armor","tank_armor","tank_armor","tank_track","tank_track","rover_chassis","tank_turret","nuclear_drive"},
            {"rover_wheel","rubber","rubber","rubber","rubber","rubber","rubber","rubber","rubber","minecraft:iron_nugget"},
            {"rover_chassis","aluminum_block","aluminum_block","aluminum_block","aluminum_block","minecraft:iron_ingot","minecraft:iron_ingot","minecraft:redstone"},
            {"diesel_engine","minecraft:iron_ingot","minecraft:iron_ingot","minecraft:iron_ingot","minecraft:iron_ingot","minecraft:copper_ingot","minecraft:copper_ingot","minecraft:redstone","minecraft:furnace","tungsten_ingot"},
            {"nuclear_drive","lead_ingot","lead_ingot","tungsten_ingot","tungsten_ingot","chromium_ingot","chromium_ingot","aluminum_block","aluminum_block","nuclear_battery"},
            {"offroad_vehicle","rover_chassis","rover_wheel","rover_wheel","rover_wheel","rover_wheel","diesel_engine","minecraft:glass","minecraft:leather","minecraft:iron_ingot"},
            {"nuclear_offroad_vehicle","rover_chassis","rover_wheel","rover_wheel","rover_wheel","rover_wheel","nuclear_drive","minecraft:glass","minecraft:leather","minecraft:iron_ingot"}};
        // Overworld serves as the level passed to every matches call.
        ServerLevel w=server.overworld();
        for(String[] row:ids){
            List<ItemStack> stacks=new ArrayList<>();
            // Starts at index 1 because index 0 is the result id, not an ingredient.
            for(int i=1;i<row.length;i++)stacks.add(new ItemStack((ItemLike)BuiltInRegistries.ITEM.getValue(Identifier.parse(row[i].contains(":")?row[i]:"yueyue:"+row[i]))));
            while(stacks.size()<9)stacks.add(ItemStack.EMPTY);
            // A missing recipe throws from orElseThrow, which stops the whole run instead of being
            // reported through check.
            CraftingInput input=CraftingInput.of(3,3,stacks); CraftingRecipe recipe=(CraftingRecipe)((RecipeHolder)server.getRecipeManager().byKey(ResourceKey.create(Registries.RECIPE,AstraRifle.id(row[0]))).orElseThrow()).value();
            check.accept(recipe.matches(input,w),"native recipe matches all materials for "+row[0]);
            ItemStack result=recipe.assemble(input);
            // Expected counts are 9 for gasoline, 4 for tank_shell and 1 for every other result.
            check.accept(result.is((Item)BuiltInRegistries.ITEM.getValue(AstraRifle.id(row[0])))&&result.getCount()==(row[0].equals("gasoline")?9:row[0].equals("tank_shell")?4:1),"native recipe returns one "+row[0]);
            // Runs only for RoverItem results: the nuclear offroad vehicle and nuclear tank must
            // carry 19200 saved fuel, which the tooltip shows as 960, and the oil-powered ones 0.
            if(result.getItem() instanceof RoverItem) check.accept(RoverEntity.savedFuel(result)==((result.is(Rovers.NUCLEAR_OFFROAD)||result.is(Rovers.NUCLEAR_TANK))?19200:0),"crafted "+row[0]+" has correct unlimited nuclear or empty oil power");
            // Reuses the same list with slot 0, the first listed ingredient, emptied. Every row
            // has at least one ingredient, so this always removes a real material.
            stacks.set(0,ItemStack.EMPTY); check.accept(!recipe.matches(CraftingInput.of(3,3,stacks),w),"native recipe rejects missing material for "+row[0]);
        }
    }
}
