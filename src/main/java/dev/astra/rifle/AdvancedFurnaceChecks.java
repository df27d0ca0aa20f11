/*
 * Self-test run inside a live server. install registers a tick handler that, on the 20th server
 * tick, calls run once. It then writes every recorded row to advanced-furnace-checks.txt and halts
 * the server. run places blocks one after another at a single fixed position in the overworld and
 * drives furnace ticks by hand. It checks cook durations, fuel yield, rejected inputs, container
 * processing, crafting recipes, save and load, hopper faces, menus and blocked output. check
 * throws on the first failed assertion. Any failure therefore ends run early, and the handler
 * records it as a FAIL row.
 */
package dev.astra.rifle;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class AdvancedFurnaceChecks {
    /**
     * Shared by check, run and install. It holds PASS lines in order and ends with a RESULT line.
     */
    private static final List<String> rows = new ArrayList<>();
    /**
     * The single spot reused by every test. run loads chunk (0,0) before anything is placed here.
     */
    private static final BlockPos POS = new BlockPos(0, 200, 0);
    private static void check(boolean ok, String message) {
        // Throwing stops the whole sequence, so later checks never run after a failure.
        if (!ok) throw new AssertionError(message);
        rows.add("PASS " + message);
    }
    private static AbstractFurnaceBlockEntity place(ServerLevel level, Block block) {
        // Removing first means the next block always gets a fresh, empty block entity, even when
        // the same block was placed last.
        level.removeBlock(POS, false);
        level.setBlockAndUpdate(POS, block.defaultBlockState());
        return (AbstractFurnaceBlockEntity) level.getBlockEntity(POS);
    }
    private static void tick(ServerLevel level, AbstractFurnaceBlockEntity entity, int count) {
        // Calls the furnace tick directly, so the count gives an exact number of cooking ticks
        // without relying on the level's own ticking.
        for (int i = 0; i < count; i++) AbstractFurnaceBlockEntity.serverTick(level, POS, level.getBlockState(POS), entity);
    }
    /**
     * Loads two inputs so cooking continues after the first result. Output must still be empty at
     * time−1 ticks and hold exactly one item at time ticks. For example, a furnace with sand must
     * be empty after 199 ticks and hold one glass at 200.
     */
    private static void duration(ServerLevel level, Block block, Item input, Item output, int time) {
        AbstractFurnaceBlockEntity entity = place(level, block);
        entity.setItem(0, new ItemStack(input, 2));
        entity.setItem(1, new ItemStack(Items.COAL));
        tick(level, entity, time - 1);
        check(entity.getItem(2).isEmpty(), block + " " + input + " not completed early at " + (time - 1) + " ticks");
        tick(level, entity, 1);
        check(entity.getItem(2).is(output) && entity.getItem(2).getCount() == 1, block + " " + input + " completes at " + time + " ticks");
    }
    private static void coal(ServerLevel level, Block block, int expected) {
        AbstractFurnaceBlockEntity entity = place(level, block);
        entity.setItem(0, new ItemStack(Items.SAND, 64));
        entity.setItem(1, new ItemStack(Items.COAL));
        int produced = 0;
        // One coal burns for 1600 ticks. Output is drained every tick and sand is refilled, so the
        // fuel alone limits production. Expected totals: 1600/200 = 8 for the furnace, 16 at 100
        // ticks, 40 at 40 ticks and 80 at 20 ticks. The fuel slot must also end empty.
        for (int i = 0; i < 1601; i++) {
            tick(level, entity, 1);
            if (!entity.getItem(2).isEmpty()) {
                check(entity.getItem(2).is(Items.GLASS), block + " output type at tick " + i);
                produced += entity.removeItem(2, 64).getCount();
            }
            if (entity.getItem(0).isEmpty()) entity.setItem(0, new ItemStack(Items.SAND, 64));
        }
        check(produced == expected && entity.getItem(1).isEmpty(), block + " one coal produces exactly " + expected + " items (actual " + produced + ")");
    }
    private static void blocked(ServerLevel level, Block block, Item input) {
        AbstractFurnaceBlockEntity entity = place(level, block);
        entity.setItem(0, new ItemStack(input));
        entity.setItem(1, new ItemStack(Items.COAL));
        // After 240 ticks with no usable recipe, input, coal and output must all be untouched,
        // which shows that the fuel was never lit.
        tick(level, entity, 240);
        check(entity.getItem(0).is(input) && entity.getItem(1).getCount() == 1 && entity.getItem(2).isEmpty(), block + " rejects " + input + " without consuming input/fuel");
    }
    private static void craft(MinecraftServer server, String id, List<Item> items, Item result) {
        // Fetches the recipe from the server recipe manager by id; orElseThrow makes a missing
        // recipe fail the run.
        CraftingRecipe recipe = (CraftingRecipe) ((RecipeHolder<?>) server.getRecipeManager().byKey(ResourceKey.create(Registries.RECIPE, AstraRifle.id(id))).orElseThrow()).value();
        CraftingInput input = CraftingInput.of(3, 3, items.stream().map(ItemStack::new).toList());
        check(recipe.matches(input, server.overworld()) && recipe.assemble(input).is(result) && recipe.assemble(input).getCount() == 1, "exact native shaped recipe " + id);
        // Blanking any single one of the nine cells must break the match, which proves that every
        // cell of the shape is required.
        for (int slot = 0; slot < 9; slot++) {
            ArrayList<ItemStack> wrong = new ArrayList<>(items.stream().map(ItemStack::new).toList());
            wrong.set(slot, ItemStack.EMPTY);
            check(!recipe.matches(CraftingInput.of(3, 3, wrong), server.overworld()), id + " requires slot " + slot);
        }
    }
    public static void run(MinecraftServer server) {
        ServerLevel level = server.overworld();
        level.getChunk(0, 0);
        duration(level, Blocks.FURNACE, Items.SAND, Items.GLASS, 200);
        duration(level, Blocks.BLAST_FURNACE, Items.SAND, Items.GLASS, 100);
        duration(level, AdvancedFurnaces.DIAMOND, Items.SAND, Items.GLASS, 40);
        duration(level, AdvancedFurnaces.NETHERITE, Items.SAND, Items.GLASS, 20);
        for (Block block : List.of(Blocks.BLAST_FURNACE, AdvancedFurnaces.DIAMOND, AdvancedFurnaces.NETHERITE)) {
            // The vanilla blast furnace counts as speed 2 (200/2 = 100 ticks); the advanced blocks
            // supply their own speed().
            int speed = block instanceof AdvancedFurnaceBlock furnace ? furnace.speed() : 2;
            duration(level, block, Items.RAW_IRON, Items.IRON_INGOT, 200 / speed);
            duration(level, block, Items.PORKCHOP, Items.COOKED_PORKCHOP, 200 / speed);
            duration(level, block, IndustrialResources.RAW_RUBBER, IndustrialResources.RUBBER, 200 / speed);
        }
        coal(level, Blocks.FURNACE, 8);
        coal(level, Blocks.BLAST_FURNACE, 16);
        coal(level, AdvancedFurnaces.DIAMOND, 40);
        coal(level, AdvancedFurnaces.NETHERITE, 80);
        // Vanilla furnaces must refuse yellowcake. The heavy water bucket is refused even by the
        // diamond tier, which leaves only the netherite tier to process it below.
        for (Block block : List.of(Blocks.FURNACE, Blocks.BLAST_FURNACE, Blocks.SMOKER)) blocked(level, block, NuclearMaterials.YELLOWCAKE);
        for (Block block : List.of(Blocks.FURNACE, Blocks.BLAST_FURNACE, Blocks.SMOKER, AdvancedFurnaces.DIAMOND)) blocked(level, block, ThermonuclearTechnology.HEAVY_WATER_BUCKET);
        duration(level, AdvancedFurnaces.DIAMOND, NuclearMaterials.YELLOWCAKE, NuclearMaterials.NUCLEAR_FUEL, 40);
        duration(level, AdvancedFurnaces.NETHERITE, NuclearMaterials.YELLOWCAKE, NuclearMaterials.NUCLEAR_FUEL, 20);
        AbstractFurnaceBlockEntity entity = place(level, AdvancedFurnaces.NETHERITE);
        entity.setItem(0, new ItemStack(ThermonuclearTechnology.HEAVY_WATER_BUCKET));
        entity.setItem(7, new ItemStack(ProcessingContainers.ALLOY_CONTAINER));
        entity.setItem(1, new ItemStack(Items.COAL));
        tick(level, entity, 20);
        // After 20 ticks the netherite furnace must have used up the alloy container in slot 7,
        // left an empty bucket in the input slot and produced one deuterium.
        check(entity.getItem(0).is(Items.BUCKET) && entity.getItem(7).isEmpty() && entity.getItem(2).is(ThermonuclearTechnology.DEUTERIUM) && entity.getItem(2).getCount() == 1, "netherite deuterium consumes alloy packaging and returns the bucket");
        Item diamond = Items.DIAMOND;
        Item netheriteIngot = Items.NETHERITE_INGOT;
        Item blazeRod = Items.BLAZE_ROD;
        craft(server, "diamond_furnace", List.of(diamond, IndustrialResources.TUNGSTEN.ingot(), diamond, diamond, Items.BLAST_FURNACE, diamond, diamond, IndustrialResources.TUNGSTEN.ingot(), diamond), AdvancedFurnaces.DIAMOND_ITEM);
        craft(server, "netherite_furnace", List.of(netheriteIngot, netheriteIngot, netheriteIngot, netheriteIngot, AdvancedFurnaces.DIAMOND_ITEM, netheriteIngot, blazeRod, NuclearMaterials.NUCLEAR_FUEL, blazeRod), AdvancedFurnaces.NETHERITE_ITEM);
        // A throwaway player supplies the inventory for building menus and for the shift-click
        // test.
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "FurnaceTest"), ClientInformation.createDefault());
        for (Block block : List.of(AdvancedFurnaces.DIAMOND, AdvancedFurnaces.NETHERITE)) {
            entity = place(level, block);
            entity.setItem(0, new ItemStack(Items.SAND, 4));
            entity.setItem(1, new ItemStack(Items.COAL));
            // Cooks for 11 ticks, saves with full metadata and reloads through loadStatic. The
            // remaining 29 ticks (diamond) or 9 ticks (netherite) must then finish exactly one
            // item, which shows that cooking progress survived.
            tick(level, entity, 11);
            CompoundTag saved = entity.saveWithFullMetadata(level.registryAccess());
            BlockEntity loaded = BlockEntity.loadStatic(POS, level.getBlockState(POS), saved, level.registryAccess());
            check(loaded instanceof AdvancedFurnaceBlockEntity && loaded.getType() == AdvancedFurnaces.ENTITY, "save/load retains correct block entity " + block);
            // Installs the reloaded instance in the level so the later ticks and menus act on it,
            // not on the stale entity.
            level.setBlockEntity(loaded);
            entity = (AbstractFurnaceBlockEntity) loaded;
            tick(level, entity, (block == AdvancedFurnaces.DIAMOND ? 40 : 20) - 11);
            check(entity.getItem(2).getCount() == 1, "save/load resumes exact cooking progress " + block);
            check(entity.getSlotsForFace(Direction.UP)[0] == 0 && entity.getSlotsForFace(Direction.DOWN)[0] == 2, "native hopper sided inventory " + block);
            check(entity.canPlaceItemThroughFace(0, new ItemStack(Items.SAND), Direction.UP) && !entity.canPlaceItemThroughFace(2, new ItemStack(Items.SAND), Direction.UP), "hopper accepts input and rejects output insertion " + block);
            AbstractContainerMenu menu = entity.createMenu(71, player.getInventory(), player);
            check(menu instanceof AdvancedFurnaceMenu && menu.getType() == (block == AdvancedFurnaces.DIAMOND ? AdvancedFurnaces.DIAMOND_MENU : AdvancedFurnaces.NETHERITE_MENU), "native server menu identity " + block);
            entity.setItem(0, ItemStack.EMPTY);
            player.getInventory().setItem(9, new ItemStack(Items.PORKCHOP, 4));
            // The test expects menu slot 8 to refer to player inventory slot 9, where the
            // porkchops were put; a shift-click must send all four into the input slot.
            menu.quickMoveStack(player, 8);
            check(entity.getItem(0).is(Items.PORKCHOP) && entity.getItem(0).getCount() == 4, "shift-click food enters input " + block);
            entity.setItem(0, new ItemStack(Items.SAND));
            // A full stack of unrelated output leaves no room for glass, so 200 ticks must consume
            // neither sand nor coal.
            entity.setItem(2, new ItemStack(Items.COBBLESTONE, 64));
            entity.setItem(1, new ItemStack(Items.COAL));
            tick(level, entity, 200);
            check(entity.getItem(0).is(Items.SAND) && entity.getItem(1).getCount() == 1 && entity.getItem(2).getCount() == 64, "blocked output preserves materials " + block);
            for (Direction facing : Direction.Plane.HORIZONTAL) {
                BlockState state = block.defaultBlockState().setValue(AbstractFurnaceBlock.FACING, facing);
                check(((EntityBlock) block).newBlockEntity(POS, state) != null, "block entity supports facing " + facing + " " + block);
            }
        }
        // Reached only when every check above has passed.
        rows.add("RESULT: PASS");
    }
    public static void install() {
        // A one-element array serves as a mutable counter the lambda can change.
        int[] ticks = {0};
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Every tick except the 20th returns at once, so run fires a single time.
            if (++ticks[0] != 20) return;
            // Catching Throwable also captures the AssertionError from check, so the failure is
            // written to the file instead of being lost.
            try { run(server); } catch (Throwable error) { rows.add("RESULT: FAIL " + error); error.printStackTrace(); }
            try { Files.write(Path.of("advanced-furnace-checks.txt"), rows); } catch (Exception error) { throw new RuntimeException(error); }
            // The server halts whether the run passed or failed.
            server.halt(false);
        });
    }
}
