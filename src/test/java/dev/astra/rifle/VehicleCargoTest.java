/*
 * Drives the vehicle cargo menu end to end on a server level from VehicleTestWorld. It covers
 * opening the menu through the registered packet receiver, shift-click moves, and the refuel and
 * shell buttons. It also covers client layouts rebuilt from one integer of opening data, and
 * saving, loading and dropping the cargo. Each test makes its own world, and Launch.start runs
 * once before them. Viewer records the provider given to openMenu, so assertions can inspect the
 * menu the server would have sent. Private fields such as the networking receiver map and a
 * screen's title are read by reflection.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import dev.astra.rifle.client.VehicleCargoClient;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VehicleCargoTest {
    /**
     * The registry lookups and the Open packet receiver used below are expected to exist once this
     * call returns.
     */
    @BeforeAll static void start() { Launch.start(); }

    /** A server player whose client is shown the menus the server opens for it. */
    static final class Viewer extends ServerPlayer {
        /**
         * The provider from the latest openMenu call, or null if none happened; the spectator test
         * checks it stays null.
         */
        MenuProvider opened;
        Viewer(VehicleTestWorld world) {
            super(world.server, world.level, new GameProfile(UUID.randomUUID(), "viewer"), ClientInformation.createDefault());
            world.level.addFreshEntity(this);
        }
        /**
         * Skips the network round trip: it records the provider, builds the server menu directly
         * with window id 1 and makes it containerMenu, so tests can cast containerMenu to
         * VehicleCargoHandler.
         */
        @Override public OptionalInt openMenu(MenuProvider provider) {
            opened = provider;
            containerMenu = provider.createMenu(1, getInventory(), this);
            return OptionalInt.of(1);
        }
    }

    /**
     * No position is set, so the tests treat the new vehicle as standing at the entity's default
     * position, the origin, when they measure reach.
     */
    private static RoverEntity rover(VehicleTestWorld world, EntityType<RoverEntity> type) {
        RoverEntity rover = type.create(world.level, EntitySpawnReason.COMMAND);
        world.level.addFreshEntity(rover);
        return rover;
    }

    @SuppressWarnings("unchecked")
    private static void receive(VehicleStorage.Open packet, MinecraftServer server, ServerPlayer player) throws Exception {
        var field = ServerPlayNetworking.class.getDeclaredField("RECEIVERS");
        field.setAccessible(true);
        var handler = (ServerPlayNetworking.PlayPayloadHandler<VehicleStorage.Open>) ((Map<?, ?>) field.get(null)).get(VehicleStorage.Open.ID);
        handler.receive(packet, new ServerPlayNetworking.Context() {
            @Override public MinecraftServer server() { return server; }
            @Override public ServerPlayer player() { return player; }
        });
    }

    @Test
    void cargoMenuOpenedByPacketFilledAndUsedToRefuelThroughTheStart() throws Exception {
        VehicleTestWorld world = new VehicleTestWorld();
        RoverEntity rover = rover(world, Rovers.OFFROAD_ENTITY);
        Viewer player = new Viewer(world);
        // At x 3 the player is within the six-block reach checked in the storage test.
        player.setPos(3, 0, 0);
        assertSame(VehicleStorage.TYPE, net.minecraft.core.registries.BuiltInRegistries.MENU.getValue(AstraRifle.id("vehicle_cargo")));
        assertNotNull(VehicleCargoClient.OPEN, "the client part registered the cargo key");

        // The packet carries only the rover's entity id; the receiver must resolve it and open the
        // menu on this Viewer.
        receive(new VehicleStorage.Open(rover.getId()), world.server, player);
        var provider = (ExtendedMenuProvider<Integer>) player.opened;
        // Opening data 6 is the full layout: per the layout test it gives 56 vehicle slots, 54
        // storage plus a fuel slot at 54 and a shell slot at 55.
        assertEquals(6, provider.getScreenOpeningData(player), "six rows, not a submarine");
        VehicleCargoHandler menu = (VehicleCargoHandler) player.containerMenu;
        assertSame(rover, menu.vehicle);
        // Window id 2 stands for a separate client copy; equal slot counts keep slot indexes the
        // same on both sides.
        VehicleCargoHandler client = new VehicleCargoHandler(2, new Inventory(player), provider.getScreenOpeningData(player));
        assertEquals(menu.slots.size(), client.slots.size(), "the client builds the same layout from the opening data");

        player.getInventory().setItem(0, new ItemStack(Oil.PROCESSED, 3));
        // The player's 36 slots come after the vehicle slots with the hotbar last, so hotbar slot
        // 0 is 56 + 36 - 9 = 83 here.
        int hotbar0 = menu.slots.size() - 9;
        menu.quickMoveStack(player, hotbar0);
        assertEquals(3, rover.cargo().inventory.getItem(54).getCount(), "fuel goes to the fuel slot");
        assertTrue(menu.canRefuel());
        // Button 0 consumes one fuel item (3 becomes 2) and sets fuelTicks to FUEL_PER_UNIT.
        assertTrue(menu.clickMenuButton(player, 0));
        assertEquals(RoverEntity.FUEL_PER_UNIT, rover.fuelTicks());
        // The message says FUEL_PER_UNIT needs more than 16 bits, so menu.fuel must report it
        // without truncation.
        assertEquals(RoverEntity.FUEL_PER_UNIT, menu.fuel(), "fuel above 16 bits reaches the menu whole");
        assertEquals(2, rover.cargo().inventory.getItem(54).getCount());
        assertFalse(menu.clickMenuButton(player, 0), "no refuelling while fuel remains");

        // An id that matches no entity must be ignored quietly; the test passes only if receive
        // returns normally.
        receive(new VehicleStorage.Open(-5), world.server, player);
        // At x 7 the player is more than six blocks from the rover, so the menu opened earlier
        // stops being valid.
        player.setPos(7, 0, 0);
        assertFalse(menu.stillValid(player));
    }

    @Test
    void slotsKeepVehiclesOutAndTakeOnlyTheRightFuelAndShells() {
        VehicleTestWorld world = new VehicleTestWorld();
        Inventory inv = new Inventory(new Viewer(world));
        VehicleCargoHandler offroad = new VehicleCargoHandler(1, inv, rover(world, Rovers.OFFROAD_ENTITY));
        VehicleCargoHandler tank = new VehicleCargoHandler(1, inv, rover(world, Rovers.OIL_TANK_ENTITY));
        VehicleCargoHandler nuclear = new VehicleCargoHandler(1, inv, rover(world, Rovers.NUCLEAR_OFFROAD_ENTITY));

        // Every vehicle item is refused by a storage slot, so vehicles cannot nest in cargo, while
        // an ordinary item is accepted.
        for (var vehicle : new net.minecraft.world.item.Item[] {AstraRifle.BICYCLE, Rovers.OFFROAD, Speedboats.OIL, Submarines.SMALL_ITEM})
            assertFalse(offroad.getSlot(0).mayPlace(new ItemStack(vehicle)), vehicle + " cannot be stored in a vehicle");
        assertTrue(offroad.getSlot(0).mayPlace(new ItemStack(Items.STICK)));

        // Slot 54 is the fuel slot and filters by vehicle: the offroad takes processed oil and the
        // oil tank takes diesel units, each refusing the other.
        assertTrue(offroad.getSlot(54).mayPlace(new ItemStack(Oil.PROCESSED)));
        assertFalse(offroad.getSlot(54).mayPlace(new ItemStack(PetroleumProducts.DIESEL_UNIT)));
        assertTrue(tank.getSlot(54).mayPlace(new ItemStack(PetroleumProducts.DIESEL_UNIT)));
        assertFalse(tank.getSlot(54).mayPlace(new ItemStack(Oil.PROCESSED)));
        assertFalse(nuclear.getSlot(72).mayPlace(new ItemStack(Oil.PROCESSED)), "nuclear vehicles take no fuel");
        // Slot 55 takes shells only in a tank's menu.
        assertTrue(tank.getSlot(55).mayPlace(new ItemStack(Rovers.SHELL)));
        assertFalse(offroad.getSlot(55).mayPlace(new ItemStack(Rovers.SHELL)), "only tanks load shells");
    }

    @Test
    void clientLayoutsFollowTheOpeningData() {
        VehicleTestWorld world = new VehicleTestWorld();
        Inventory inv = new Inventory(new Viewer(world));
        // Opening data 3 gives 27 storage slots plus the player's 36, and a 180-pixel screen with
        // no service row.
        VehicleCargoHandler bike = new VehicleCargoHandler(1, inv, 3);
        assertEquals(27, bike.vehicleSlots);
        assertEquals(27 + 36, bike.slots.size());
        assertEquals(180, bike.screenHeight(), "no service row under three rows of cargo");
        VehicleCargoHandler boat = new VehicleCargoHandler(1, inv, 2);
        assertTrue(boat.speedboat());
        // 19 is 18 storage slots plus the fuel slot.
        assertEquals(19, boat.vehicleSlots, "a speedboat has a fuel slot and no shell slot");
        // 4|16 is a nuclear submarine, while 2|16 is expected not to be nuclear.
        VehicleCargoHandler sub = new VehicleCargoHandler(1, inv, 4 | 16);
        assertTrue(sub.submarine());
        assertTrue(sub.nuclear());
        assertFalse(new VehicleCargoHandler(1, inv, 2 | 16).nuclear());
        assertEquals(56, new VehicleCargoHandler(1, inv, 6).vehicleSlots);
        // 5 maps to no layout, so the constructor rejects it.
        assertThrows(IllegalArgumentException.class, () -> new VehicleCargoHandler(1, inv, 5));
        assertEquals(272, new VehicleCargoHandler(1, inv, 6).screenHeight());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    void screenRegisteredForTheMenuTitlesSpeedboatsAndSubmarines() throws Exception {
        VehicleTestWorld world = new VehicleTestWorld();
        Inventory inv = new Inventory(new Viewer(world));
        // Fetches the screen factory registered for the cargo menu type; the raw cast lets create
        // take the handler and title directly.
        var screens = (net.minecraft.client.gui.screens.MenuScreens.ScreenConstructor) net.minecraft.client.gui.screens.MenuScreens.get(VehicleStorage.TYPE);
        var title = net.minecraft.client.gui.screens.Screen.class.getDeclaredField("title");
        title.setAccessible(true);
        var given = net.minecraft.network.chat.Component.literal("Rover");
        // Layout 6 keeps the title it is given, while speedboat (2) and submarine (2|16) layouts
        // replace it with their translation keys.
        assertEquals(given, title.get(screens.create(new VehicleCargoHandler(1, inv, 6), inv, given)));
        assertEquals(net.minecraft.network.chat.Component.translatable("container.yueyue.speedboat"),
                title.get(screens.create(new VehicleCargoHandler(1, inv, 2), inv, given)));
        assertEquals(net.minecraft.network.chat.Component.translatable("container.yueyue.submarine"),
                title.get(screens.create(new VehicleCargoHandler(1, inv, 2 | 16), inv, given)));
    }

    @Test
    void shellButtonLoadsUpToTwelveForTanksOnly() {
        VehicleTestWorld world = new VehicleTestWorld();
        Viewer player = new Viewer(world);
        RoverEntity tank = rover(world, Rovers.OIL_TANK_ENTITY);
        VehicleCargoHandler menu = new VehicleCargoHandler(1, player.getInventory(), tank);
        // Starting from 9 rounds with 5 shells in slot 55, loading stops at 12 rounds, using 3
        // shells and leaving 2.
        tank.setRounds(9);
        tank.cargo().inventory.setItem(55, new ItemStack(Rovers.SHELL, 5));
        // A spectator's button press is refused, and nothing changes before the survival attempt.
        player.setGameMode(GameType.SPECTATOR);
        assertFalse(menu.clickMenuButton(player, 1));
        player.setGameMode(GameType.SURVIVAL);
        assertTrue(menu.clickMenuButton(player, 1));
        assertEquals(12, tank.rounds());
        assertEquals(2, tank.cargo().inventory.getItem(55).getCount());
        // At 12 rounds the button reports false, since there is nothing to load.
        assertFalse(menu.clickMenuButton(player, 1), "already full");

        RoverEntity rover = rover(world, Rovers.OFFROAD_ENTITY);
        rover.cargo().inventory.setItem(55, new ItemStack(Rovers.SHELL, 5));
        // An offroad refuses to load even with shells in slot 55, and its rounds stay 0.
        assertFalse(new VehicleCargoHandler(1, player.getInventory(), rover).clickMenuButton(player, 1));
        assertEquals(0, rover.rounds());
        // A bicycle's menu refuses the refuel button.
        assertFalse(new VehicleCargoHandler(1, player.getInventory(), new BicycleEntity(AstraRifle.BICYCLE_ENTITY, world.level)).clickMenuButton(player, 0));
    }

    @Test
    void quickMoveSendsCargoToThePlayerAndPlayerItemsToServiceThenCargo() {
        VehicleTestWorld world = new VehicleTestWorld();
        Viewer player = new Viewer(world);
        RoverEntity tank = rover(world, Rovers.OIL_TANK_ENTITY);
        VehicleCargoHandler menu = new VehicleCargoHandler(1, player.getInventory(), tank);
        int hotbar0 = menu.slots.size() - 9;
        // With 62 shells in slot 55, 2 of the 5 moved shells top it up to 64. The other 3 go to
        // cargo slot 0, so service slots are tried before cargo.
        tank.cargo().inventory.setItem(55, new ItemStack(Rovers.SHELL, 62));
        player.getInventory().setItem(0, new ItemStack(Rovers.SHELL, 5));
        menu.quickMoveStack(player, hotbar0);
        assertEquals(64, tank.cargo().inventory.getItem(55).getCount());
        assertEquals(3, tank.cargo().inventory.getItem(0).getCount(), "what the shell slot cannot hold goes to the cargo");

        tank.cargo().inventory.setItem(3, new ItemStack(Items.STICK, 7));
        // For storage slots the menu index equals the cargo index, so menu slot 3 is cargo slot 3.
        menu.quickMoveStack(player, 3);
        assertTrue(tank.cargo().inventory.getItem(3).isEmpty());
        // Moved items land in player slot 8, the last hotbar slot, because the player's range is
        // filled from its end.
        assertEquals(7, player.getInventory().getItem(8).getCount(), "the player inventory fills from the end");
    }

    @Test
    void serviceWindowStaysInsideItsSlots() {
        SimpleContainer source = new SimpleContainer(5);
        // 4 + 2 runs past the five source slots; the window from 0 with three slots is also
        // expected to be rejected.
        assertThrows(IllegalArgumentException.class, () -> new VehicleServiceInventory(source, 4, 2));
        assertThrows(IllegalArgumentException.class, () -> new VehicleServiceInventory(source, 0, 3));
        // The two-argument window starting at 3 covers source slots 3 and 4, so window index 1 is
        // source 4 and index 2 is out of range.
        VehicleServiceInventory window = new VehicleServiceInventory(source, 3);
        assertThrows(IndexOutOfBoundsException.class, () -> window.getItem(2));
        window.setItem(1, new ItemStack(Items.STICK));
        assertEquals(Items.STICK, source.getItem(4).getItem());
        source.setItem(2, new ItemStack(Items.IRON_INGOT));
        // clearContent empties only the window's own source slots.
        window.clearContent();
        assertTrue(window.isEmpty());
        assertFalse(source.getItem(2).isEmpty(), "slots outside the window are left alone");
    }

    @Test
    void storageIsUsableWithinSixBlocksOrWhileRiding() {
        VehicleTestWorld world = new VehicleTestWorld();
        RoverEntity rover = rover(world, Rovers.OFFROAD_ENTITY);
        Viewer player = new Viewer(world);
        // Reach is inclusive: exactly 6 blocks is allowed, while 6.01 is refused.
        player.setPos(6, 0, 0);
        assertTrue(VehicleStorage.canUse(player, rover));
        player.setPos(6.01, 0, 0);
        assertFalse(VehicleStorage.canUse(player, rover));
        // Riding lifts the distance limit, even 50 blocks away.
        player.startRiding(rover);
        player.setPos(50, 0, 0);
        assertTrue(VehicleStorage.canUse(player, rover), "the rider may always use it");
        assertFalse(VehicleStorage.canUse(player, player), "not a cargo carrier");
        RoverEntity wreck = rover(world, Rovers.OFFROAD_ENTITY);
        player.stopRiding();
        player.setPos(1, 0, 0);
        // A discarded vehicle is refused even from one block away.
        wreck.discard();
        assertFalse(VehicleStorage.canUse(player, wreck), "a removed vehicle");

        // Spectators never get the menu opened for them.
        Viewer spectator = new Viewer(world);
        spectator.setGameMode(GameType.SPECTATOR);
        VehicleStorage.open(spectator, rover(world, Rovers.OFFROAD_ENTITY));
        assertNull(spectator.opened);
    }

    @Test
    void cargoIsSavedAndDroppedOnlyWhenDropsAreOnOrRecovered() {
        VehicleTestWorld world = new VehicleTestWorld();
        RoverEntity rover = rover(world, Rovers.OFFROAD_ENTITY);
        rover.cargo().inventory.setItem(40, new ItemStack(Items.IRON_INGOT, 11));
        // No registry lookup is passed; plain items are written and read without one.
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, null);
        rover.cargo().write(out);
        RoverEntity loaded = rover(world, Rovers.OFFROAD_ENTITY);
        // The stick in slot 1 is absent from the save, so reading must clear slots the save does
        // not list rather than merge.
        loaded.cargo().inventory.setItem(1, new ItemStack(Items.STICK));
        loaded.cargo().read(TagValueInput.create(ProblemReporter.DISCARDING, null, out.buildResult()));
        assertEquals(11, loaded.cargo().inventory.getItem(40).getCount());
        assertTrue(loaded.cargo().inventory.getItem(1).isEmpty(), "slots missing from the save end up empty");

        Viewer viewer = new Viewer(world);
        VehicleStorage.open(viewer, rover);
        // With ENTITY_DROPS off, dropContents still empties the inventory and closes the viewer's
        // menu but spawns no item entities.
        world.level.getGameRules().set(GameRules.ENTITY_DROPS, false, world.server);
        rover.cargo().dropContents(world.level);
        assertSame(viewer.inventoryMenu, viewer.containerMenu, "open menus are closed first");
        assertTrue(rover.cargo().inventory.isEmpty());
        assertTrue(world.drops().isEmpty(), "with entity drops off the cargo is discarded");
        // Passing true drops the loaded rover's 11 ingots as the only item entity, despite the
        // rule.
        loaded.cargo().dropContents(world.level, true);
        assertEquals(11, world.drops().getFirst().getCount(), "an explicit recovery still drops it");
    }
}
