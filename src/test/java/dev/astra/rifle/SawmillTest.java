/*
 * Tests the sawmill block, its recipe list and its menu against a MinecraftServer and overworld
 * built for each test instance. open places the block, uses it as an Opener at a set spot and
 * builds the menu from the provider the player captured. cuts turns recipes into text lines so
 * that whole lists compare as strings. The tests cover registration, which players receive a menu,
 * recipe scaling from planks to logs, cost charging, shift-click routing and menu validity.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import dev.astra.rifle.AdvancedFurnacesTest.Opener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SawmillTest {
    @BeforeAll
    static void start() { Launch.start(); }

    /**
     * JUnit's default lifecycle makes a new instance for each test method, so every test gets a
     * new server and level.
     */
    private final MinecraftServer server = new MinecraftServer();
    private final ServerLevel level = server.overworld();
    private final BlockPos pos = new BlockPos(0, 64, 0);

    /**
     * Places the sawmill, stands the player two blocks off, uses the block with no item, asserts
     * success, and then builds the menu with container id 7 from the provider stored in
     * player.opened.
     */
    private SawmillMenu open(Opener player) {
        level.setBlockAndUpdate(pos, Sawmill.BLOCK.defaultBlockState());
        player.setPos(0.5, 65, 2.5);
        var result = level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        assertEquals(InteractionResult.SUCCESS, result);
        return (SawmillMenu) player.opened.createMenu(7, player.getInventory(), player);
    }

    /**
     * Each cut becomes "path xcount for inputCount", for example "chest x1 for 8" among the plank
     * cuts.
     */
    private static List<String> cuts(Item input) {
        return Sawmill.recipes(new ItemStack(input)).stream()
                .map(c -> BuiltInRegistries.ITEM.getKey(c.output()).getPath() + " x" + c.count() + " for " + c.inputCount()).toList();
    }

    @Test
    void usingTheRegisteredSawmillOpensItsMenuForAServerPlayerOnly() {
        assertSame(Sawmill.BLOCK, BuiltInRegistries.BLOCK.getValue(AstraRifle.id("sawmill")));
        var player = new Opener(server, level);
        var menu = open(player);
        assertSame(Sawmill.TYPE, menu.getType());
        assertSame(Sawmill.TYPE, BuiltInRegistries.MENU.getValue(AstraRifle.id("sawmill")));
        // The screen-opening data sent with the menu is the block position.
        assertEquals(pos, ((ExtendedMenuProvider<?>) player.opened).getScreenOpeningData(player));
        assertTrue(menu.stillValid(player));
        // A player that is not a server player gets no menu, though the use still succeeds.
        var client = new Player(level, new GameProfile(UUID.randomUUID(), "client")) {
            MenuProvider opened;
            @Override public net.minecraft.world.level.GameType gameMode() { return net.minecraft.world.level.GameType.SURVIVAL; }
            @Override public OptionalInt openMenu(MenuProvider provider) { opened = provider; return OptionalInt.of(1); }
        };
        assertEquals(InteractionResult.SUCCESS, level.getBlockState(pos).useWithoutItem(level, client, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
        assertNull(client.opened);
    }

    @Test
    void logsCutIntoPlanksAndEveryPlankCutScaledByFourPlanksPerLog() {
        assertEquals(List.of("oak_stairs x1 for 1", "stick x2 for 1", "oak_sign x1 for 1", "crafting_table x1 for 4", "chest x1 for 8"), cuts(Items.OAK_PLANKS));
        // One log is four planks: stairs 4, sticks 8, a crafting table for one log and a chest for two.
        assertEquals(List.of("oak_planks x4 for 1", "oak_stairs x4 for 1", "stick x8 for 1", "oak_sign x4 for 1", "crafting_table x1 for 1", "chest x1 for 2"), cuts(Items.OAK_LOG));
        // A block with no wood recipe gives an empty list.
        assertTrue(cuts(Items.DIRT).isEmpty());
    }

    @Test
    void theMenuChargesTheWholeCostAndServesOnlyItsOpenerNearTheSawmill() {
        var player = new Opener(server, level);
        var menu = open(player);
        // Select the chest cut of an oak log, which costs two logs.
        int chest = 5;
        // Index 5 of the oak-log list is the chest cut, which costs 2 logs, so a single log cannot
        // make it and the result cannot be picked up.
        menu.container.setItem(0, new ItemStack(Items.OAK_LOG, 1));
        menu.setData(0, chest);
        assertEquals(2, menu.selectedInputCount());
        assertFalse(menu.canCraftSelected());
        assertFalse(menu.getSlot(1).mayPickup(player));
        // With 3 logs and a chest in the result slot, pickup is allowed.
        menu.container.setItem(0, new ItemStack(Items.OAK_LOG, 3));
        menu.getSlot(1).set(new ItemStack(Items.CHEST));
        assertSame(Items.CHEST, menu.getSlot(1).getItem().getItem());
        assertTrue(menu.getSlot(1).mayPickup(player));
        // Taking the result charges the cost beyond the one input the stonecutter slot takes itself.
        menu.getSlot(1).onTake(player, new ItemStack(Items.CHEST));
        // Calling onTake directly charges only the extra inputCount - 1 = 1 log, so 3 becomes 2.
        assertEquals(2, menu.container.getItem(0).getCount());
        // No selection means nothing can be made.
        menu.setData(0, -1);
        assertFalse(menu.canCraftSelected());

        // Shift-click sends wood to the input and other things between inventory and hotbar.
        menu.container.setItem(0, ItemStack.EMPTY);
        // Menu slots 2 and 3 reach inventory slots 9 and 10. The planks go to the input and the
        // dirt goes to hotbar slot 0.
        player.getInventory().setItem(9, new ItemStack(Items.OAK_PLANKS, 5));
        player.getInventory().setItem(10, new ItemStack(Items.DIRT));
        menu.quickMoveStack(player, 2);
        menu.quickMoveStack(player, 3);
        assertEquals(5, menu.container.getItem(0).getCount());
        assertSame(Items.DIRT, player.getInventory().getItem(0).getItem());

        // Another player, a player too far away, or a broken sawmill invalidates the menu.
        var other = new Opener(server, level);
        // A second player, close by but not the opener, fails stillValid and gets an empty stack
        // back from quickMoveStack.
        other.setPos(0.5, 65, 1.5);
        assertFalse(menu.stillValid(other));
        player.getInventory().setItem(11, new ItemStack(Items.OAK_PLANKS));
        assertTrue(menu.quickMoveStack(other, 4).isEmpty());
        // About nine blocks from the sawmill's centre, the opener is out of range. Back in range,
        // removing the block still invalidates the menu.
        player.setPos(0.5, 65, 9.5);
        assertFalse(menu.stillValid(player));
        player.setPos(0.5, 65, 2.5);
        level.removeBlock(pos, false);
        assertFalse(menu.stillValid(player));
    }
}
