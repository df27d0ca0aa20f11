/*
 * Runs an in-game acceptance pass once, 20 server ticks after startup, then writes the results to
 * a file and halts the server. `run` drives furnaces and blocks directly at a fixed height above
 * the origin, using `place` to get a fresh block entity and `ticks` to step it by hand. Every
 * assertion goes through the `require` callback, which throws on the first false condition, so one
 * failure ends the pass. The pass covers the advanced furnace slots, blocking, save/load, menus
 * and drops, the vanilla furnace output, fuel durations, and asphalt curing and support. It then
 * hands off to `VehicleFuelChecks` with the same callback.
 */
package dev.astra.rifle;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.FurnaceResultSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public final class PetroleumChecks {
    private static final BlockPos POS = new BlockPos(0, 200, 0);

    /**
     * Calls the furnace's static server tick directly, so progress advances by exactly `count`
     * steps, whatever the world's own ticking does.
     */
    private static void ticks(ServerLevel world, AbstractFurnaceBlockEntity furnace, int count) {
        for (int i = 0; i < count; i++) {
            AbstractFurnaceBlockEntity.serverTick(world, furnace.getBlockPos(), furnace.getBlockState(), furnace);
        }
    }

    private static AbstractFurnaceBlockEntity place(ServerLevel world, Block block) {
        // Removing first makes sure a new block entity is created even when the same block is
        // placed twice, because setting an identical state would keep the old entity and its
        // inventory.
        world.removeBlock(POS, false);
        world.setBlockAndUpdate(POS, block.defaultBlockState());
        return (AbstractFurnaceBlockEntity) world.getBlockEntity(POS);
    }

    public static void run(MinecraftServer server, BiConsumer<Boolean, String> require) {
        var world = server.overworld();
        // Loads chunk (0, 0) so that the block and block entity at `POS` exist.
        world.getChunk(0, 0);
        // A detached player with a packet listener, used to open the furnace menu and receive
        // shift-clicked items.
        var player = new ServerPlayer(server, world, new GameProfile(UUID.randomUUID(), "PetroleumAcceptance"), ClientInformation.createDefault());
        player.connection = new ServerGamePacketListenerImpl(server,
                new Connection(PacketFlow.SERVERBOUND),
                player,
                new CommonListenerCookie(player.getGameProfile(), 0, ClientInformation.createDefault(), false));

        for (var block : List.of(AdvancedFurnaces.DIAMOND, AdvancedFurnaces.NETHERITE)) {
            // Integer division of the vanilla 200-tick cook time; for example a speed of 4 gives
            // 50 ticks per cycle.
            int cookTime = 200 / block.speed();
            for (var input : List.of(OilTransport.RAW, Oil.BUCKET)) {
                var furnace = place(world, block);
                furnace.setItem(0, new ItemStack(input));
                furnace.setItem(1, new ItemStack(Items.COAL));
                // In the slot layout these checks expect, slot 0 is input, 1 is fuel, 2 to 6 are
                // the five products and 7 holds the containers.
                furnace.setItem(7, new ItemStack(ProcessingContainers.CONTAINER, 64));
                // One tick short of a full cycle must leave the outputs empty, and the next tick
                // must fill all five at once.
                ticks(world, furnace, cookTime - 1);
                require.accept(furnace.getItem(2).isEmpty(), "fractionation not early " + block + " " + input);
                ticks(world, furnace, 1);
                for (int i = 0; i < 5; i++) {
                    require.accept(ItemStack.matches(furnace.getItem(i + 2), OilFractionation.output(i)),
                            "fixed output " + i + " " + block + " " + input);
                }
                // A bucket of oil must leave an empty bucket in the input slot, while raw oil
                // leaves the slot empty.
                require.accept(input == Oil.BUCKET ? furnace.getItem(0).is(Items.BUCKET) : furnace.getItem(0).isEmpty(),
                        "input and bucket conservation " + block + " " + input);
                // The bottom face lists products first, then fuel, then input, so hoppers drain
                // outputs before anything else.
                require.accept(Arrays.equals(furnace.getSlotsForFace(Direction.DOWN), new int[] { 2, 3, 4, 5, 6, 1, 0 }),
                        "all products exposed to bottom hoppers " + block);
                require.accept(furnace.canTakeItemThroughFace(0, new ItemStack(Items.BUCKET), Direction.DOWN)
                                && !furnace.canTakeItemThroughFace(0, new ItemStack(OilTransport.RAW), Direction.DOWN),
                        "hopper recovers empty bucket but never unprocessed oil " + block);
                for (int i = 2; i < 7; i++) {
                    require.accept(!furnace.canPlaceItem(i, new ItemStack(Items.DIRT)), "output insertion rejected " + i + " " + block);
                }

                // A full save and reload must restore all eight slots exactly, item by item.
                CompoundTag data = furnace.saveWithFullMetadata(world.registryAccess());
                var loaded = (AdvancedFurnaceBlockEntity) BlockEntity.loadStatic(POS, furnace.getBlockState(), data, world.registryAccess());
                require.accept(loaded != null && loaded.getContainerSize() == 8, "eight-slot save/load " + block);
                for (int i = 0; i < 8; i++) {
                    require.accept(ItemStack.matches(furnace.getItem(i), loaded.getItem(i)), "saved inventory exact " + i + " " + block);
                }
            }

            // Each output slot in turn is filled with a full stack of its own product before two
            // cycles' worth of ticks.
            for (int blocked = 2; blocked < 7; blocked++) {
                var furnace = place(world, block);
                furnace.setItem(0, new ItemStack(OilTransport.RAW, 2));
                furnace.setItem(1, new ItemStack(Items.COAL));
                furnace.setItem(7, new ItemStack(ProcessingContainers.CONTAINER, 64));
                furnace.setItem(blocked, OilFractionation.output(blocked - 2).copyWithCount(64));
                ticks(world, furnace, cookTime * 2);
                // With one output full, neither the input nor the single coal may be used, and no
                // other output may receive anything.
                require.accept(furnace.getItem(0).getCount() == 2 && furnace.getItem(1).getCount() == 1,
                        "full output atomically blocks input and new fuel " + blocked + " " + block);
                for (int i = 2; i < 7; i++) {
                    require.accept(i == blocked || furnace.getItem(i).isEmpty(),
                            "blocked cycle produces no partial output " + i + " " + block);
                }

                // A foreign item in an output slot must also block the cycle.
                furnace.setItem(blocked, new ItemStack(Items.COBBLESTONE));
                ticks(world, furnace, cookTime);
                require.accept(furnace.getItem(0).getCount() == 2 && furnace.getItem(1).getCount() == 1,
                        "incompatible output blocks atomically " + blocked + " " + block);
                furnace.setItem(blocked, ItemStack.EMPTY);
                // Clearing the slot allows exactly one cycle: input 2 becomes 1 and slot 6 holds a
                // single item, even when slot 6 was the blocked one.
                ticks(world, furnace, cookTime);
                require.accept(furnace.getItem(0).getCount() == 1 && furnace.getItem(6).getCount() == 1,
                        "removing blocked output resumes once " + blocked + " " + block);
            }

            var furnace = place(world, block);
            furnace.setItem(0, new ItemStack(Items.SAND, 2));
            furnace.setItem(1, new ItemStack(Items.COAL));
            furnace.setItem(7, new ItemStack(ProcessingContainers.CONTAINER, 64));
            // Sand is cooked for 11 ticks, saved and reloaded, then given the remaining `cookTime
            // - 11` ticks; one glass appears only if the loaded entity kept its progress.
            ticks(world, furnace, 11);
            var old = furnace.saveWithFullMetadata(world.registryAccess());
            var loaded = (AdvancedFurnaceBlockEntity) BlockEntity.loadStatic(POS, furnace.getBlockState(), old, world.registryAccess());
            // The loaded entity replaces the old one so that later menu and drop checks act on it.
            world.setBlockEntity(loaded);
            ticks(world, loaded, cookTime - 11);
            require.accept(loaded.getItem(2).is(Items.GLASS) && loaded.getItem(2).getCount() == 1,
                    "legacy three-used-slot cooking state resumes " + block);

            var menu = (AdvancedFurnaceMenu) loaded.createMenu(31, player.getInventory(), player);
            // 44 slots are the eight furnace slots followed by 36 player slots; slot 8 is the
            // first player slot at y 116 and slot 43 the last hotbar slot at y 174.
            require.accept(menu.slots.size() == 44 && menu.getSlot(8).y == 116 && menu.getSlot(43).y == 174,
                    "server menu and player inventory layout " + block);
            for (int i = 2; i < 7; i++) {
                // The result slots form a column at x 116 spaced 18 apart, from y 17 for slot 2
                // down to y 89 for slot 6.
                require.accept(menu.getSlot(i) instanceof FurnaceResultSlot
                                && menu.getSlot(i).x == 116 && menu.getSlot(i).y == 17 + (i - 2) * 18,
                        "vertical result slot " + i + " " + block);
            }
            menu.quickMoveStack(player, 2);
            require.accept(loaded.getItem(2).isEmpty() && player.getInventory().contains(new ItemStack(Items.GLASS)),
                    "output shift-click enters player inventory " + block);
            loaded.setItem(0, ItemStack.EMPTY);
            // Player inventory index 9 is the first main-inventory slot, which appears as menu
            // slot 8.
            player.getInventory().setItem(9, new ItemStack(Items.PORKCHOP, 4));
            menu.quickMoveStack(player, 8);
            require.accept(loaded.getItem(0).is(Items.PORKCHOP) && loaded.getItem(0).getCount() == 4,
                    "new player index shift-click enters input " + block);
            for (int i = 2; i < 7; i++) {
                loaded.setItem(i, OilFractionation.output(i - 2));
            }
            for (int i = 2; i < 7; i++) {
                menu.quickMoveStack(player, i);
            }
            require.accept(IntStream.range(2, 7).allMatch(i -> loaded.getItem(i).isEmpty()),
                    "all five products shift-click out " + block);
            // Clears the player so that later checks start from an empty inventory.
            player.getInventory().clearContent();

            loaded.setItem(0, ItemStack.EMPTY);
            loaded.setItem(1, ItemStack.EMPTY);
            for (int i = 2; i < 7; i++) {
                loaded.setItem(i, OilFractionation.output(i - 2));
            }
            // Item entities that already exist nearby are recorded so that only items dropped by
            // breaking the furnace are counted.
            var before = world.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(3.0));
            world.destroyBlock(POS, true);
            var drops = world.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(3.0),
                    item -> !before.contains(item));
            for (int i = 0; i < 5; i++) {
                Item item = OilFractionation.output(i).getItem();
                // Each product was placed as one item, so each must drop exactly once in total.
                require.accept(drops.stream().filter(entity -> entity.getItem().is(item))
                                .mapToInt(entity -> entity.getItem().getCount()).sum() == 1,
                        "breaking furnace drops product " + i + " " + block);
            }
            // Removes the drops so they are not counted by later checks near `POS`.
            drops.forEach(Entity::discard);
        }

        for (var block : List.of(Blocks.FURNACE, Blocks.BLAST_FURNACE)) {
            var furnace = place(world, block);
            furnace.setItem(0, new ItemStack(OilTransport.RAW));
            furnace.setItem(1, new ItemStack(Items.COAL));
            // The vanilla furnace gets 200 ticks and the blast furnace 100, each one full cycle
            // for a single item.
            ticks(world, furnace, block == Blocks.FURNACE ? 200 : 100);
            require.accept(furnace.getContainerSize() == 3 && furnace.getItem(2).is(Oil.PROCESSED) && furnace.getItem(2).getCount() == 1,
                    "lower furnace only produces gasoline " + block);
        }

        var probe = place(world, AdvancedFurnaces.DIAMOND);
        var fuels = List.of(
                PetroleumProducts.NATURAL_GAS_UNIT,
                Oil.PROCESSED,
                PetroleumProducts.DIESEL_UNIT,
                PetroleumProducts.HEAVY_OIL_BLOCK.asItem()
        );
        for (int i = 0; i < fuels.size(); i++) {
            // Durations double with each step: 6400, 12800, 25600 and 51200 ticks for the four
            // fuels in this order.
            require.accept(AdvancedFurnaces.fuelTime(world, new ItemStack(fuels.get(i)), probe) == 6400 << i,
                    "normal-furnace petroleum fuel duration " + fuels.get(i));
        }

        var material = POS.offset(6, 0, 0);
        // Stone below gives the carpet-shaped asphalt the support it needs to stay placed.
        world.setBlockAndUpdate(material.below(), Blocks.STONE.defaultBlockState());
        for (var state : List.of(PetroleumProducts.HEAVY_OIL_BLOCK, PetroleumProducts.ASPHALT_BLOCK, PetroleumProducts.ASPHALT)) {
            world.setBlockAndUpdate(material, state.defaultBlockState());
            boolean scheduled = state != PetroleumProducts.HEAVY_OIL_BLOCK;
            require.accept(world.getBlockTicks().hasScheduledTick(material, state) == scheduled,
                    "only asphalt schedules curing " + state);
            if (scheduled) {
                // Runs the scheduled tick at once instead of waiting, so the block must dry in a
                // single tick call.
                world.getBlockState(material).tick(world, material, world.getRandom());
                // Carpet asphalt dries to carpet dry asphalt, and the full asphalt block dries to
                // the full dry block.
                var dry = state == PetroleumProducts.ASPHALT
                        ? PetroleumProducts.DRY_ASPHALT
                        : PetroleumProducts.DRY_ASPHALT_BLOCK;
                require.accept(world.getBlockState(material).is(dry), "scheduled tick produces correct dry form " + state);
            }
        }
        for (var state : List.of(PetroleumProducts.ASPHALT, PetroleumProducts.DRY_ASPHALT)) {
            world.setBlockAndUpdate(material, state.defaultBlockState());
            // 0.0625 is one sixteenth of a block, the carpet height.
            require.accept(world.getBlockState(material).getShape(world, material).max(Direction.Axis.Y) == 0.0625D,
                    "asphalt uses carpet height " + state);
            // Removing the stone below must break the carpet through the neighbour update, and the
            // stone is then put back for the next block.
            world.removeBlock(material.below(), false);
            require.accept(world.getBlockState(material).isAir(), "carpet loses support normally " + state);
            world.setBlockAndUpdate(material.below(), Blocks.STONE.defaultBlockState());
        }

        VehicleFuelChecks.run(server, require);
    }

    public static void install() {
        // A one-element array lets the tick lambda change the counter, since a captured local must
        // be effectively final.
        int[] delay = {0};
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The body runs only on the 20th tick; later ticks push the counter past 20, and the
            // server halts right after the first run anyway.
            if (++delay[0] != 20) {
                return;
            }
            var lines = new ArrayList<String>();
            try {
                run(server, (ok, name) -> {
                    if (!ok) {
                        // Throwing ends `run` at the first failed check, so the file lists passes
                        // only up to that point, followed by a FAIL line.
                        throw new AssertionError(name);
                    }
                    lines.add("PASS " + name);
                });
                lines.add("RESULT: PASS");
            } catch (Throwable failure) {
                failure.printStackTrace();
                lines.add("RESULT: FAIL " + failure);
            }
            try {
                // Writes to a file relative to the server's working directory; a write error is
                // rethrown rather than passed over.
                Files.write(Path.of("petroleum-checks.txt"), lines);
            } catch (Exception failure) {
                throw new RuntimeException(failure);
            }
            server.halt(false);
        });
    }
}
