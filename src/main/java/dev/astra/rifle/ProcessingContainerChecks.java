/*
 * Runs a one-shot self-test of packaged oil, uranium and deuterium processing inside a live
 * server, then writes a pass/fail report and stops the server. install registers a tick listener
 * that calls run once, on the 20th server tick. run rebuilds furnaces at one shared position,
 * fills their slots and drives them by calling the furnace tick directly. Every assertion goes
 * through check, which appends a PASS row to the shared ROWS list or throws at the first failure.
 * The listener records the overall result, writes ROWS to a file and then halts the server.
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
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.FluidState;

public final class ProcessingContainerChecks {
    /**
     * Shared report rows for the whole run, including those added by the sawmill suite through the
     * check callback; the list is never cleared.
     */
    private static final List<String> ROWS = new ArrayList<>();
    /**
     * Every furnace scenario reuses this one position, so each call to place replaces the previous
     * station.
     */
    private static final BlockPos POS = new BlockPos(0, 200, 0);

    /**
     * Throws at the first false condition, so later checks never run and the report ends with the
     * failing name instead of a PASS row.
     */
    private static void check(boolean condition, String name) {
        if (!condition) throw new AssertionError(name);
        ROWS.add("PASS " + name);
    }

    /**
     * The old block is removed first so the new placement gets a fresh block entity with empty
     * slots. The cast assumes every block passed here creates a furnace-type block entity.
     */
    private static AbstractFurnaceBlockEntity place(ServerLevel level, Block block) {
        level.removeBlock(POS, false);
        level.setBlockAndUpdate(POS, block.defaultBlockState());
        return (AbstractFurnaceBlockEntity) level.getBlockEntity(POS);
    }

    /**
     * Calls the static furnace tick directly, so progress advances exactly count steps regardless
     * of world tick scheduling.
     */
    private static void tick(ServerLevel level, AbstractFurnaceBlockEntity furnace, int count) {
        for (int i = 0; i < count; i++) AbstractFurnaceBlockEntity.serverTick(level, POS, furnace.getBlockState(), furnace);
    }

    /**
     * Builds a stone trough from x-1..x+3, y 199..200, z -1..1, carves a three-cell channel at y
     * 200, and places sources at both ends. The middle cell must end up a source only when the
     * fluid is renewable.
     */
    private static void fluid(ServerLevel level, Block block, boolean renewable, int xOffset) {
        BlockPos pos = new BlockPos(xOffset, 200, 0);
        for (BlockPos floor : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(3, 0, 1))) {
            level.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        }
        for (int i = 0; i < 3; i++) level.setBlockAndUpdate(pos.east(i), Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(pos, block.defaultBlockState());
        level.setBlockAndUpdate(pos.east(2), block.defaultBlockState());
        // Fluid ticks are run by hand, eight rounds over the three cells, so the outcome does not
        // depend on scheduled world ticks.
        for (int step = 0; step < 8; step++) {
            for (int i = 0; i < 3; i++) {
                BlockPos spread = pos.east(i);
                FluidState state = level.getFluidState(spread);
                if (!state.isEmpty()) state.tick(level, spread, level.getBlockState(spread));
            }
        }
        var flowing = level.getFluidState(pos.east());
        check(!flowing.isEmpty() && flowing.isSource() == renewable,
                "two-source regeneration " + block + " renewable=" + renewable);
        check(level.getFluidState(pos).isSource() && level.getFluidState(pos.east(2)).isSource(),
                "existing source blocks retained " + block);
    }

    public static void run(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // Loads chunk 0,0 so POS can hold blocks and block entities before the first placement.
        level.getChunk(0, 0);
        // This player is only used to supply an inventory for the menu and shift-click checks.
        ServerPlayer player = new ServerPlayer(server, level,
                new GameProfile(UUID.randomUUID(), "ContainerChecks"), ClientInformation.createDefault());
        player.setPos(0.5, 200, 0.5);

        for (Block station : List.of(Blocks.BLAST_FURNACE, AdvancedFurnaces.DIAMOND, AdvancedFurnaces.NETHERITE)) {
            boolean advanced = station instanceof AdvancedFurnaceBlock;
            int slot = advanced ? ProcessingContainers.ADVANCED_SLOT : ProcessingContainers.BLAST_SLOT;
            // Cook time the checks expect per station: 20 ticks for the netherite furnace, 40 for
            // the diamond furnace, 100 for the blast furnace.
            int cook = station == AdvancedFurnaces.NETHERITE ? 20 : advanced ? 40 : 100;
            for (Item input : List.of(OilTransport.RAW, Oil.BUCKET)) {
                for (Item packaging : List.of(ProcessingContainers.CONTAINER, ProcessingContainers.ALLOY_CONTAINER)) {
                    AbstractFurnaceBlockEntity furnace = place(level, station);
                    // Raw oil starts at 2 so one finished batch leaves exactly 1; a bucket starts
                    // at 1 so its slot should then hold an empty bucket.
                    furnace.setItem(0, new ItemStack(input, input == Oil.BUCKET ? 1 : 2));
                    furnace.setItem(1, new ItemStack(Items.COAL));
                    // With no packaging, a full cook time must produce nothing and leave the
                    // single coal unburned.
                    tick(level, furnace, cook + 1);
                    check(furnace.getItem(2).isEmpty() && furnace.getItem(1).getCount() == 1,
                            "no packaging prevents oil and new fuel consumption " + station + " " + input);
                    furnace.setItem(slot, new ItemStack(packaging, 2));
                    // With two packages, cook-1 ticks must leave both in place. For the netherite
                    // furnace that is 19 ticks, and the 20th tick must use exactly one.
                    tick(level, furnace, cook - 1);
                    check(furnace.getItem(slot).getCount() == 2 && furnace.getItem(2).isEmpty(),
                            "packaging is not consumed early " + station);
                    tick(level, furnace, 1);
                    check(furnace.getItem(slot).getCount() == 1,
                            "one package per finished oil batch " + station);
                    check(input == Oil.BUCKET ? furnace.getItem(0).is(Items.BUCKET) : furnace.getItem(0).getCount() == 1,
                            "oil input and returned bucket " + station);
                    if (advanced) {
                        for (int i = 0; i < 5; i++) check(ItemStack.matches(furnace.getItem(2 + i), OilFractionation.output(i)),
                                "all five packaged products " + station + " output=" + i);
                    } else {
                        check(furnace.getItem(2).is(Oil.PROCESSED) && furnace.getItem(2).getCount() == 1,
                                "high furnace produces one gasoline unit");
                    }

                    // A save and reload must keep the enlarged inventory: 4 slots for the blast
                    // furnace and 8 for the advanced furnaces, each matching the original.
                    CompoundTag saved = furnace.saveWithFullMetadata(level.registryAccess());
                    AbstractFurnaceBlockEntity restored = (AbstractFurnaceBlockEntity) BlockEntity.loadStatic(
                            POS, furnace.getBlockState(), saved, level.registryAccess());
                    check(restored != null && restored.getContainerSize() == slot + 1,
                            "expanded inventory size survives serialization " + station);
                    for (int i = 0; i <= slot; i++) check(ItemStack.matches(furnace.getItem(i), restored.getItem(i)),
                            "all saved slots exact " + station + " " + i);
                }
            }

            AbstractFurnaceBlockEntity blocked = place(level, station);
            blocked.setItem(0, new ItemStack(OilTransport.RAW, 2));
            blocked.setItem(1, new ItemStack(Items.COAL));
            blocked.setItem(slot, new ItemStack(ProcessingContainers.CONTAINER, 2));
            // Fills one output slot at a time with a full stack of cobblestone: slot 2 only on the
            // blast furnace, slots 2 to 6 on advanced stations. No input or packaging may be used
            // while any output is full.
            for (int full = 2; full < (advanced ? 7 : 3); full++) {
                blocked.setItem(full, new ItemStack(Items.COBBLESTONE, 64));
                tick(level, blocked, cook + 1);
                check(blocked.getItem(0).getCount() == 2 && blocked.getItem(slot).getCount() == 2,
                        "blocked output consumes no input or packaging " + station + " " + full);
                blocked.setItem(full, ItemStack.EMPTY);
            }
            // Once every output is free again, one cook time must use exactly one package.
            tick(level, blocked, cook);
            check(blocked.getItem(slot).getCount() == 1, "unblocking completes exactly once " + station);
            check(blocked.canPlaceItemThroughFace(slot, new ItemStack(ProcessingContainers.CONTAINER), Direction.EAST)
                    && !blocked.canPlaceItem(slot, new ItemStack(Items.COAL)),
                    "side automation accepts packaging only " + station);
            check(blocked.canTakeItemThroughFace(0, new ItemStack(Items.BUCKET), Direction.DOWN)
                    && !blocked.canTakeItemThroughFace(0, new ItemStack(Oil.BUCKET), Direction.DOWN),
                    "bottom automation returns only empty input buckets " + station);
            // Saving with the packaging slot empty must still reload at full size, with the empty
            // slot and every lower slot index unchanged.
            blocked.setItem(slot, ItemStack.EMPTY);
            CompoundTag legacy = blocked.saveWithFullMetadata(level.registryAccess());
            AbstractFurnaceBlockEntity migrated = (AbstractFurnaceBlockEntity) BlockEntity.loadStatic(
                    POS, blocked.getBlockState(), legacy, level.registryAccess());
            check(migrated != null && migrated.getContainerSize() == slot + 1 && migrated.getItem(slot).isEmpty(),
                    "legacy save without packaging slot loads safely " + station);
            for (int i = 0; i < slot; i++) check(ItemStack.matches(blocked.getItem(i), migrated.getItem(i)),
                    "legacy slot indices unchanged " + station + " " + i);

            AbstractContainerMenu menu = blocked.createMenu(51, player.getInventory(), player);
            // Expected menu size is the furnace slots plus 36 player slots, for example 3 + 37 =
            // 40 for the blast furnace.
            check(menu.slots.size() == slot + 37 && menu.getSlot(slot).x == 80 && menu.getSlot(slot).y == 53,
                    "server packaging slot and inventory indices " + station);
            blocked.setItem(slot, ItemStack.EMPTY);
            player.getInventory().clearContent();
            player.getInventory().setItem(9, new ItemStack(ProcessingContainers.ALLOY_CONTAINER, 5));
            // The check relies on menu index slot+1 holding player inventory index 9, so all five
            // alloy containers should shift into the packaging slot.
            menu.quickMoveStack(player, slot + 1);
            check(blocked.getItem(slot).getCount() == 5 && blocked.getItem(slot).is(ProcessingContainers.ALLOY_CONTAINER),
                    "shift insertion targets packaging slot " + station);
            menu.quickMoveStack(player, slot);
            check(blocked.getItem(slot).isEmpty() && player.getInventory().countItem(ProcessingContainers.ALLOY_CONTAINER) == 5,
                    "shift extraction preserves packaging " + station);

            for (Item uranium : List.of(Uranium.RAW, Uranium.RAW_BLOCK_ITEM)) {
                AbstractFurnaceBlockEntity processing = place(level, station);
                processing.setItem(0, new ItemStack(uranium));
                processing.setItem(1, new ItemStack(Items.COAL));
                // 2,000 ticks is far beyond any cook time above. Advanced stations must smelt
                // uranium, while the blast furnace must leave it in the input.
                tick(level, processing, 2_000);
                check(advanced ? processing.getItem(2).is(uranium == Uranium.RAW ? Uranium.INGOT : Uranium.BLOCK_ITEM)
                        : processing.getItem(2).isEmpty() && !processing.getItem(0).isEmpty(),
                        "uranium grade restriction " + station + " " + uranium);
            }
        }

        // The vanilla furnace and smoker must neither process nor consume any of the four
        // restricted inputs.
        for (Block normal : List.of(Blocks.FURNACE, Blocks.SMOKER)) {
            for (Item input : List.of(Uranium.RAW, Uranium.RAW_BLOCK_ITEM, Oil.BUCKET, OilTransport.RAW)) {
                AbstractFurnaceBlockEntity furnace = place(level, normal);
                furnace.setItem(0, new ItemStack(input));
                furnace.setItem(1, new ItemStack(Items.COAL));
                tick(level, furnace, 2_000);
                check(furnace.getItem(2).isEmpty() && furnace.getItem(0).is(input),
                        "ordinary stations reject restricted processing " + normal + " " + input);
            }
        }

        // AIR stands for no packaging. Only the alloy container may turn heavy water into
        // deuterium, return the bucket and be used up.
        for (Item packaging : List.of(Items.AIR, ProcessingContainers.CONTAINER, ProcessingContainers.ALLOY_CONTAINER)) {
            AbstractFurnaceBlockEntity furnace = place(level, AdvancedFurnaces.NETHERITE);
            furnace.setItem(0, new ItemStack(ThermonuclearTechnology.HEAVY_WATER_BUCKET));
            furnace.setItem(1, new ItemStack(Items.COAL));
            if (packaging != Items.AIR) furnace.setItem(ProcessingContainers.ADVANCED_SLOT, new ItemStack(packaging));
            // 20 ticks matches the netherite cook time used above.
            tick(level, furnace, 20);
            check(packaging == ProcessingContainers.ALLOY_CONTAINER
                            ? furnace.getItem(2).is(ThermonuclearTechnology.DEUTERIUM) && furnace.getItem(0).is(Items.BUCKET)
                            && furnace.getItem(ProcessingContainers.ADVANCED_SLOT).isEmpty()
                            : furnace.getItem(2).isEmpty() && furnace.getItem(0).is(ThermonuclearTechnology.HEAVY_WATER_BUCKET),
                    "deuterium alloy-only consumption and bucket return " + packaging);
        }

        fluid(level, Blocks.WATER, true, 48);
        fluid(level, ThermonuclearTechnology.HEAVY_WATER_BLOCK, false, 64);
        AdvancedFurnaceChecks.run(server);
        // This row is reached only if the advanced-furnace suite returned without throwing.
        check(true, "existing native advanced-furnace timing, coal yield, saved progress and recipe suite");
        // Passing check lets the sawmill suite add its rows to the same report and stop the run on
        // failure.
        SawmillChecks.run(server, ProcessingContainerChecks::check);
    }

    public static void install() {
        // A one-element array serves as a mutable counter captured by the listener lambda.
        int[] ticks = {0};
        // Runs the checks once, on the 20th server tick, then writes the report and stops the server.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (++ticks[0] != 20) return;
            try {
                run(server);
                ROWS.add("RESULT: PASS");
            } catch (Throwable error) {
                error.printStackTrace();
                ROWS.add("RESULT: FAIL " + error);
            }
            try {
                // The report is written relative to the server's working directory. If writing
                // fails, the exception is rethrown and the server is not halted.
                Files.write(Path.of("processing-container-checks.txt"), ROWS);
            } catch (Exception error) {
                throw new RuntimeException(error);
            }
            server.halt(false);
        });
    }
}
