/*
 * In-game self-test for the advanced furnaces, run once inside a live server. install hooks the
 * server tick, and on the 20th tick run drives real block entities at a fixed position through
 * cooking, fuel, rejection, crafting, save/load, hopper and menu cases. Each case calls check,
 * which appends a PASS row or throws. The rows are then written to a text file and the server
 * halts. All cases share one position, so place must replace the previous block before each case.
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
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** In-server checks for the furnaces; results go to a file and the server then halts. */
public final class AdvancedFurnaceChecks {
    /**
     * Shared across every case, in run order; on failure it holds the PASS rows reached so far
     * plus one FAIL row.
     */
    private static final List<String> rows = new ArrayList<>();
    private static final BlockPos POS = new BlockPos(0, 200, 0);

    /**
     * Throws on the first failed condition, so no later case runs and no PASS row is added for it.
     */
    private static void check(boolean condition, String label) {
        if (!condition) {
            throw new AssertionError(label);
        }
        rows.add("PASS " + label);
    }

    /**
     * Removing first means the block entity is always a fresh one, even when the same block type
     * was already there. The cast assumes the block creates a furnace block entity.
     */
    private static AbstractFurnaceBlockEntity place(ServerLevel level, Block block) {
        level.removeBlock(POS, false);
        level.setBlockAndUpdate(POS, block.defaultBlockState());
        return (AbstractFurnaceBlockEntity) level.getBlockEntity(POS);
    }

    /**
     * Calls the furnace server tick directly, count times, using the current block state, so the
     * test does not wait for world ticks.
     */
    private static void tick(ServerLevel level, AbstractFurnaceBlockEntity entity, int count) {
        for (int i = 0; i < count; i++) {
            AbstractFurnaceBlockEntity.serverTick(level, POS, level.getBlockState(POS), entity);
        }
    }

    /**
     * Loads two inputs so that exactly one result is expected after the cook time. For example,
     * with expected 40 it ticks 39 times and requires an empty output, then ticks once more and
     * requires exactly one output item.
     */
    private static void duration(ServerLevel level, Block block, Item input, Item output, int expected) {
        AbstractFurnaceBlockEntity entity = place(level, block);
        entity.setItem(0, new ItemStack(input, 2));
        entity.setItem(1, new ItemStack(Items.COAL));
        tick(level, entity, expected - 1);
        check(entity.getItem(2).isEmpty(), block + " " + input + " not completed early at " + (expected - 1) + " ticks");
        tick(level, entity, 1);
        check(entity.getItem(2).is(output) && entity.getItem(2).getCount() == 1,
                block + " " + input + " completes at " + expected + " ticks");
    }

    /**
     * Runs 1601 ticks with one coal, refilling sand and draining the output each tick. The
     * expected totals match cook times of 200, 100, 40 and 20 ticks over 1600 ticks: 1600 / 20 =
     * 80 for netherite. The fuel slot must also be empty at the end.
     */
    private static void coal(ServerLevel level, Block block, int expectedOutput) {
        AbstractFurnaceBlockEntity entity = place(level, block);
        entity.setItem(0, new ItemStack(Items.SAND, 64));
        entity.setItem(1, new ItemStack(Items.COAL));
        int produced = 0;
        for (int i = 0; i < 1601; i++) {
            tick(level, entity, 1);
            if (!entity.getItem(2).isEmpty()) {
                check(entity.getItem(2).is(Items.GLASS), block + " output type at tick " + i);
                produced += entity.removeItem(2, 64).getCount();
            }
            if (entity.getItem(0).isEmpty()) {
                entity.setItem(0, new ItemStack(Items.SAND, 64));
            }
        }
        check(produced == expectedOutput && entity.getItem(1).isEmpty(),
                block + " one coal produces exactly " + expectedOutput + " items (actual " + produced + ")");
    }

    /**
     * With one input and one coal for 240 ticks, nothing may change: the input stays, the coal is
     * not burned and no output appears.
     */
    private static void blocked(ServerLevel level, Block block, Item input) {
        AbstractFurnaceBlockEntity entity = place(level, block);
        entity.setItem(0, new ItemStack(input));
        entity.setItem(1, new ItemStack(Items.COAL));
        tick(level, entity, 240);
        check(entity.getItem(0).is(input) && entity.getItem(1).getCount() == 1 && entity.getItem(2).isEmpty(),
                block + " rejects " + input + " without consuming input/fuel");
    }

    /**
     * Loads the shaped recipe by id and tests it through the real matcher with a 3x3 grid. Each of
     * the nine single-slot removals is tried on a fresh copy, so only one slot is blank at a time.
     */
    private static void craft(MinecraftServer server, String path, List<Item> input, Item result) {
        CraftingRecipe recipe = (CraftingRecipe) server.getRecipeManager()
                .byKey(ResourceKey.create(Registries.RECIPE, AstraRifle.id(path))).orElseThrow().value();
        CraftingInput exact = CraftingInput.of(3, 3, input.stream().map(ItemStack::new).toList());
        check(recipe.matches(exact, server.overworld()) && recipe.assemble(exact).is(result)
                && recipe.assemble(exact).getCount() == 1, "exact native shaped recipe " + path);
        for (int slot = 0; slot < 9; slot++) {
            ArrayList<ItemStack> copy = new ArrayList<>(input.stream().map(ItemStack::new).toList());
            copy.set(slot, ItemStack.EMPTY);
            check(!recipe.matches(CraftingInput.of(3, 3, copy), server.overworld()), path + " requires slot " + slot);
        }
    }

    public static void run(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // Loads the chunk at 0,0, which contains POS, before any block is placed there.
        level.getChunk(0, 0);

        // Cooking times per furnace and recipe.
        duration(level, Blocks.FURNACE, Items.SAND, Items.GLASS, 200);
        duration(level, Blocks.BLAST_FURNACE, Items.SAND, Items.GLASS, 100);
        duration(level, AdvancedFurnaces.DIAMOND, Items.SAND, Items.GLASS, 40);
        duration(level, AdvancedFurnaces.NETHERITE, Items.SAND, Items.GLASS, 20);
        for (Block block : List.of(Blocks.BLAST_FURNACE, AdvancedFurnaces.DIAMOND, AdvancedFurnaces.NETHERITE)) {
            // Vanilla blast furnace is not an AdvancedFurnaceBlock, so it gets 2; for example 200
            // / 2 gives 100 ticks for raw iron there.
            int speed = block instanceof AdvancedFurnaceBlock advanced ? advanced.speed() : 2;
            duration(level, block, Items.RAW_IRON, Items.IRON_INGOT, 200 / speed);
            duration(level, block, Items.PORKCHOP, Items.COOKED_PORKCHOP, 200 / speed);
            duration(level, block, IndustrialResources.RAW_RUBBER, IndustrialResources.RUBBER, 200 / speed);
        }

        // One coal: furnace 8, blast furnace 16, diamond 40, netherite 80.
        coal(level, Blocks.FURNACE, 8);
        coal(level, Blocks.BLAST_FURNACE, 16);
        coal(level, AdvancedFurnaces.DIAMOND, 40);
        coal(level, AdvancedFurnaces.NETHERITE, 80);
        for (Block block : List.of(Blocks.FURNACE, Blocks.BLAST_FURNACE, Blocks.SMOKER)) {
            blocked(level, block, NuclearMaterials.YELLOWCAKE);
        }
        for (Block block : List.of(Blocks.FURNACE, Blocks.BLAST_FURNACE, Blocks.SMOKER, AdvancedFurnaces.DIAMOND)) {
            blocked(level, block, ThermonuclearTechnology.HEAVY_WATER_BUCKET);
        }

        // Yellowcake cooks in both advanced furnaces; netherite turns heavy water into deuterium
        // without returning the bucket.
        duration(level, AdvancedFurnaces.DIAMOND, NuclearMaterials.YELLOWCAKE,
                NuclearMaterials.NUCLEAR_FUEL, 40);
        duration(level, AdvancedFurnaces.NETHERITE, NuclearMaterials.YELLOWCAKE,
                NuclearMaterials.NUCLEAR_FUEL, 20);
        // Fresh netherite furnace with one heavy water bucket; after 20 ticks the input slot must
        // be empty, not holding an iron bucket.
        AbstractFurnaceBlockEntity entity = place(level, AdvancedFurnaces.NETHERITE);
        entity.setItem(0, new ItemStack(ThermonuclearTechnology.HEAVY_WATER_BUCKET));
        entity.setItem(1, new ItemStack(Items.COAL));
        tick(level, entity, 20);
        check(entity.getItem(0).isEmpty() && entity.getItem(2).is(ThermonuclearTechnology.DEUTERIUM)
                && entity.getItem(2).getCount() == 1,
                "netherite deuterium consumes bucket without returning iron bucket");

        // Crafting must use the real crafting matcher and enforce every exact slot.
        Item d = Items.DIAMOND;
        Item n = Items.NETHERITE_INGOT;
        Item rod = Items.BLAZE_ROD;
        craft(server, "diamond_furnace", List.of(d, IndustrialResources.TUNGSTEN.ingot(), d,
                d, Items.BLAST_FURNACE, d, d, IndustrialResources.TUNGSTEN.ingot(), d),
                AdvancedFurnaces.DIAMOND_ITEM);
        craft(server, "netherite_furnace", List.of(n, n, n, n, AdvancedFurnaces.DIAMOND_ITEM,
                n, rod, NuclearMaterials.NUCLEAR_FUEL, rod), AdvancedFurnaces.NETHERITE_ITEM);

        // Detached server player, used only as the owner of the menus and inventory below.
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "FurnaceTest"),
                ClientInformation.createDefault());
        for (Block block : List.of(AdvancedFurnaces.DIAMOND, AdvancedFurnaces.NETHERITE)) {
            entity = place(level, block);
            entity.setItem(0, new ItemStack(Items.SAND, 4));
            entity.setItem(1, new ItemStack(Items.COAL));
            // Stops 11 ticks into the cook, saves with full metadata and loads a new entity from
            // the tag. The remaining 29 (diamond) or 9 (netherite) ticks must then yield exactly
            // one item, so the progress must survive the round trip.
            tick(level, entity, 11);
            CompoundTag tag = entity.saveWithFullMetadata(level.registryAccess());
            BlockEntity loaded = BlockEntity.loadStatic(POS, level.getBlockState(POS), tag, level.registryAccess());
            check(loaded instanceof AdvancedFurnaceBlockEntity && loaded.getType() == AdvancedFurnaces.ENTITY,
                    "save/load retains correct block entity " + block);
            // The loaded entity replaces the old one in the level, so the later ticks act on what
            // was loaded.
            level.setBlockEntity(loaded);
            entity = (AbstractFurnaceBlockEntity) loaded;
            tick(level, entity, (block == AdvancedFurnaces.DIAMOND ? 40 : 20) - 11);
            check(entity.getItem(2).getCount() == 1, "save/load resumes exact cooking progress " + block);

            // Top face must lead to the input slot 0 and the bottom face to the output slot 2.
            check(entity.getSlotsForFace(Direction.UP)[0] == 0
                    && entity.getSlotsForFace(Direction.DOWN)[0] == 2,
                    "native hopper sided inventory " + block);
            check(entity.canPlaceItemThroughFace(0, new ItemStack(Items.SAND), Direction.UP)
                    && !entity.canPlaceItemThroughFace(2, new ItemStack(Items.SAND), Direction.UP),
                    "hopper accepts input and rejects output insertion " + block);

            // Menu slot 3 is the first player inventory slot in the furnace menu layout, which is
            // player inventory index 9. Shift-clicking it must move all four porkchops into input
            // slot 0.
            AbstractContainerMenu menu = entity.createMenu(71, player.getInventory(), player);
            check(menu instanceof AdvancedFurnaceMenu && menu.getType()
                    == (block == AdvancedFurnaces.DIAMOND ? AdvancedFurnaces.DIAMOND_MENU
                            : AdvancedFurnaces.NETHERITE_MENU), "native server menu identity " + block);
            entity.setItem(0, ItemStack.EMPTY);
            player.getInventory().setItem(9, new ItemStack(Items.PORKCHOP, 4));
            menu.quickMoveStack(player, 3);
            check(entity.getItem(0).is(Items.PORKCHOP) && entity.getItem(0).getCount() == 4,
                    "shift-click food enters input " + block);

            entity.setItem(0, new ItemStack(Items.SAND));
            // A full output stack of a different item must stop cooking for 200 ticks without
            // using sand or coal.
            entity.setItem(2, new ItemStack(Items.COBBLESTONE, 64));
            entity.setItem(1, new ItemStack(Items.COAL));
            tick(level, entity, 200);
            check(entity.getItem(0).is(Items.SAND) && entity.getItem(1).getCount() == 1
                    && entity.getItem(2).getCount() == 64, "blocked output preserves materials " + block);

            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockState state = block.defaultBlockState().setValue(AbstractFurnaceBlock.FACING, direction);
                check(((EntityBlock) block).newBlockEntity(POS, state) != null,
                        "block entity supports facing " + direction + " " + block);
            }
        }
        // Added only when every case above has passed.
        rows.add("RESULT: PASS");
    }

    public static void install() {
        // A one-element array lets the lambda keep and change the tick counter.
        int[] ticks = {0};
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Only the 20th end-of-tick runs the checks; later ticks count past 20, so they never
            // match again.
            if (++ticks[0] != 20) {
                return;
            }
            try {
                run(server);
            } catch (Throwable error) {
                rows.add("RESULT: FAIL " + error);
                error.printStackTrace();
            }
            try {
                // Written to the server's working directory. A write error is rethrown as
                // RuntimeException, so halt is not reached in that case.
                Files.write(Path.of("advanced-furnace-checks.txt"), rows);
            } catch (Exception error) {
                throw new RuntimeException(error);
            }
            server.halt(false);
        });
    }
}
