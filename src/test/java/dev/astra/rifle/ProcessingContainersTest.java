package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import dev.astra.rifle.mixin.BlastFurnaceSlotMixin;
import java.util.List;
import java.util.UUID;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipePropertySet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProcessingContainersTest {
    @BeforeAll
    static void start() { Launch.start(); }

    /** A blast furnace menu with the packaging slot of BlastFurnaceSlotMixin, shift-clicking the way BlastFurnaceMenuMixin makes it: through FurnaceTransfers with 4 container slots. */
    static final class Blast extends BlastFurnaceSlotMixin {
        final SimpleContainer furnace;
        Blast(Inventory inventory, SimpleContainer furnace) { super(MenuType.BLAST_FURNACE, RecipePropertySet.BLAST_FURNACE_INPUT, 1, inventory, furnace, new SimpleContainerData(4)); this.furnace = furnace; }
        ItemStack shiftClick(Player player, int index) {
            return FurnaceTransfers.move(this, player, index, 4, this::canSmelt, this::isFuel, this::moveItemStackTo);
        }
    }

    static ServerPlayer player() {
        var server = new MinecraftServer();
        return new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "tester"), ClientInformation.createDefault());
    }

    @Test
    void advancedFurnaceShiftClickPutsContainersFuelAndInputInTheirSlots() {
        assertSame(ProcessingContainers.CONTAINER, BuiltInRegistries.ITEM.getValue(AstraRifle.id("processing_container")));
        assertSame(ProcessingContainers.ALLOY_CONTAINER, BuiltInRegistries.ITEM.getValue(AstraRifle.id("alloy_container")));
        var player = player();
        var furnace = new SimpleContainer(8);
        var menu = new AdvancedFurnaceMenu(1, player.getInventory(), furnace, new SimpleContainerData(4), false);
        // Outputs 2 to 6 in one column, the packaging slot 7 under the arrow, the player inventory below.
        assertEquals(List.of(44, 17, 89, 80, 53, 116), List.of(menu.slots.size(), menu.getSlot(2).y, menu.getSlot(6).y, menu.getSlot(7).x, menu.getSlot(7).y, menu.getSlot(8).y));
        // Player main inventory slots 9, 10, 11 are menu slots 8, 9, 10.
        player.getInventory().setItem(9, new ItemStack(ProcessingContainers.ALLOY_CONTAINER, 3));
        player.getInventory().setItem(10, new ItemStack(PetroleumProducts.DIESEL_UNIT, 2));
        player.getInventory().setItem(11, new ItemStack(Uranium.RAW, 4));
        assertEquals(3, menu.quickMoveStack(player, 8).getCount());
        menu.quickMoveStack(player, 9);
        menu.quickMoveStack(player, 10);
        assertSame(ProcessingContainers.ALLOY_CONTAINER, furnace.getItem(7).getItem());
        assertEquals(3, furnace.getItem(7).getCount());
        assertSame(PetroleumProducts.DIESEL_UNIT, furnace.getItem(1).getItem());
        assertSame(Uranium.RAW, furnace.getItem(0).getItem());
        assertTrue(player.getInventory().getItem(9).isEmpty());
    }

    @Test
    void blastFurnaceShiftClickMovesOutputsToTheEndAndRefusesWhenNothingMoves() {
        var player = player();
        var furnace = new SimpleContainer(4);
        var menu = new Blast(player.getInventory(), furnace);
        assertEquals(List.of(40, 80, 53), List.of(menu.slots.size(), menu.getSlot(3).x, menu.getSlot(3).y));
        // The client's menu is built on a 3-slot container; its packaging slot still takes the synchronized stack.
        new Blast(player.getInventory(), new SimpleContainer(3)).getSlot(3).set(new ItemStack(ProcessingContainers.ALLOY_CONTAINER));
        // A processing container from the player goes to the packaging slot 3.
        player.getInventory().setItem(9, new ItemStack(ProcessingContainers.CONTAINER, 5));
        menu.shiftClick(player, 4);
        assertEquals(5, furnace.getItem(3).getCount());
        // With the packaging slot full of another container, nothing moves and EMPTY comes back.
        furnace.setItem(3, new ItemStack(ProcessingContainers.ALLOY_CONTAINER, 64));
        player.getInventory().setItem(9, new ItemStack(ProcessingContainers.CONTAINER, 5));
        assertTrue(menu.shiftClick(player, 4).isEmpty());
        assertEquals(5, player.getInventory().getItem(9).getCount());
        // The output goes to the player inventory from its end (the last hotbar slot).
        furnace.setItem(2, new ItemStack(Oil.PROCESSED, 6));
        assertEquals(6, menu.shiftClick(player, 2).getCount());
        assertTrue(furnace.getItem(2).isEmpty());
        assertEquals(6, player.getInventory().getItem(8).getCount());
        // The packaging slot is not an output: it goes back from the start of the player inventory.
        menu.shiftClick(player, 3);
        assertSame(ProcessingContainers.ALLOY_CONTAINER, player.getInventory().getItem(10).getItem());
        // Anything else moves between main inventory and hotbar; bad indexes do nothing.
        player.getInventory().setItem(20, new ItemStack(Items.DIRT));
        menu.shiftClick(player, 4 + 11);
        assertSame(Items.DIRT, player.getInventory().getItem(0).getItem());
        menu.shiftClick(player, 4 + 27);
        assertSame(Items.DIRT, player.getInventory().getItem(11).getItem());
        assertTrue(menu.shiftClick(player, -1).isEmpty());
        assertTrue(menu.shiftClick(player, 40).isEmpty());
    }
}
