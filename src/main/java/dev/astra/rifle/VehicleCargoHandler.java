/*
 * Container menu for a vehicle's cargo: a grid of rows × 9 cargo slots, then up to two service
 * slots for fuel and tank shells, then the player's inventory. On the server it is built from a
 * CargoCarrier entity and reads live rover state through six data slots. On the client it is built
 * from a packed layout int, with a blank local container and data filled in by sync. The row count
 * selects the variant: 3 rows have no service slots, 2 and 4 rows (speedboat) have a fuel slot,
 * and 6 and 8 rows have fuel and shell slots. Button clicks refuel or reload on the server, and
 * shift-clicks route fuel and shells to their service slots before the cargo grid.
 */
package dev.astra.rifle;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class VehicleCargoHandler extends AbstractContainerMenu {

    /**
     * Null on the client-built menu, which stillValid and clickMenuButton treat accordingly.
     */
    public final Entity vehicle;
    /**
     * capacity is the cargo slot count, and vehicleSlots adds the service slots to it;
     * vehicleSlots is the menu index where the player inventory starts.
     */
    public final int rows, capacity, vehicleSlots;

    private final Container inventory;
    private final ContainerData properties;

    /**
     * The layout int is the menu opening data: the low 4 bits give rows, and bit 16 marks a
     * submarine; for example 24 means 8 rows, submarine.
     */
    public VehicleCargoHandler(int sync, Inventory player, int layout) {
        this(sync, player, layout & 15, clientInventory(layout & 15), clientProperties(layout), null);
    }

    private static Container clientInventory(int rows) {
        // The size must equal vehicleSlots or checkContainerSize fails: 3 rows → 27, 2 → 19, 4 →
        // 37, 6 → 56, 8 → 74.
        var amount = rows * 9 + (rows == 3 ? 0 : switch (rows) {
            case 2, 4 -> 1;
            default -> 2;
        });

        return new SimpleContainer(amount);
    }

    private static ContainerData clientProperties(int layout) {
        var properties = new SimpleContainerData(6);

        // For a submarine layout, flag slot 3 is preset before synced data arrives: 8 | 2 = 10 for
        // 4 rows, 8 | 1 = 9 otherwise.
        if ((layout & 16) != 0)
            properties.set(3, 8 | ((layout & 15) == 4 ? 2 : 1));

        return properties;
    }

    /**
     * Server side: rows come from the carrier's capacity, e.g. 54 → 6, and the menu works directly
     * on the carrier's own inventory.
     */
    public VehicleCargoHandler(int sync, Inventory player, Entity vehicle) {
        this(sync, player, ((CargoCarrier) vehicle).cargo().capacity / 9, ((CargoCarrier) vehicle).cargo().inventory,
                properties(vehicle), vehicle);
    }

    /**
     * Read-only view over the vehicle; set is a no-op because the values come from the rover. Fuel
     * and capacity are split into low halves (slots 0, 1) and high halves (slots 4, 5), which
     * fuel() and fuelCapacity() join again.
     */
    private static ContainerData properties(Entity e) {
        return new ContainerData() {

            @Override
            public int getCount() {
                return 6;
            }

            @Override
            public int get(int slot) {
                // Carriers that are not rovers report 0 in every slot, so oil() and nuclear() are
                // false and no fuel is accepted.
                if (!(e instanceof RoverEntity))
                    return 0;

                var rover = (RoverEntity) e;

                return switch (slot) {
                    case 0 -> rover.fuelTicks() & 65535;
                    case 1 -> rover.fuelCapacity() & 65535;
                    case 2 -> rover.rounds();
                    // Flag bits: 1 non-nuclear fuel, 2 nuclear, 4 tank, 8 submarine; a nuclear
                    // tank gives 2 + 4 = 6.
                    case 3 -> (rover.nuclear() ? 2 : 1) + (rover.tank() ? 4 : 0) + (rover instanceof SubmarineEntity ? 8 : 0);
                    case 4 -> rover.fuelTicks() >>> 16;
                    case 5 -> rover.fuelCapacity() >>> 16;
                    default -> 0;
                };
            }

            @Override
            public void set(int id, int value) {
            }
        };
    }

    private VehicleCargoHandler(int sync, Inventory player, int rows, Container inventory, ContainerData properties,
            Entity vehicle) {
        super(VehicleStorage.TYPE, sync);

        // Only these row counts are allowed; others would break the slot layout and sizing.
        if (rows != 2 && rows != 3 && rows != 4 && rows != 6 && rows != 8)
            throw new IllegalArgumentException("Vehicle cargo rows");

        this.rows = rows;
        capacity = rows * 9;

        this.inventory = inventory;
        this.properties = properties;
        this.vehicle = vehicle;

        // Adds 0 service slots for 3 rows, 1 for a speedboat and 2 otherwise; checkContainerSize
        // throws if the container is smaller.
        vehicleSlots = capacity + (rows == 3 ? 0 : speedboat() ? 1 : 2);
        checkContainerSize(inventory, vehicleSlots);
        // Paired with stopOpen in removed.
        inventory.startOpen(player.player);

        addDataSlots(properties);

        for (var y = 0; y < rows; y++) {
            for (var x = 0; x < 9; x++) {
                // Cargo slots are added first, so menu index equals container index for the grid,
                // on an 18-pixel pitch from (8, 26).
                addSlot(new Slot(inventory, y * 9 + x, 8 + x * 18, 26 + y * 18) {

                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        // Vehicle items can't be stored inside cargo.
                        return !(stack.getItem() instanceof RoverItem || stack.getItem() instanceof SpeedboatItem
                                || stack.getItem() instanceof BicycleItem || stack.getItem() instanceof SubmarineItem);
                    }
                });
            }
        }

        if (rows != 3) {
            // Because the service slots are added right after the grid, the fuel slot is menu
            // index capacity and the shell slot capacity + 1, which quickMoveStack relies on.
            var service = new VehicleServiceInventory(inventory, capacity, speedboat() ? 1 : 2);

            addSlot(new Slot(service, 0, 8, serviceY()) {

                @Override
                public boolean mayPlace(ItemStack s) {
                    return acceptsFuel(s);
                }

                @Override
                public int getMaxStackSize() {
                    return 64;
                }
            });

            if (!speedboat())
                addSlot(new Slot(service, 1, 98, serviceY()) {

                    @Override
                    public boolean mayPlace(ItemStack s) {
                        // Only tanks take shells in the second service slot.
                        return tank() && s.is(Rovers.SHELL);
                    }
                });
        }

        // The player's main rows use inventory indices 9–35, and the hotbar, indices 0–8, sits 58
        // pixels below their top.
        var y = playerY();

        for (var r = 0; r < 3; ++r)
            for (var x = 0; x < 9; ++x)
                addSlot(new Slot(player, r * 9 + x + 9, 8 + x * 18, y + r * 18));

        for (var x = 0; x < 9; ++x)
            addSlot(new Slot(player, x, 8 + x * 18, y + 58));
    }

    public int serviceY() {
        // Example: 6 rows → 26 + 108 + 8 = 142.
        return 26 + rows * 18 + 8;
    }

    public boolean speedboat() {
        return rows == 2 || rows == 4;
    }

    public int playerY() {
        // Example: 3 rows → 26 + 54 + 18 = 98; 6 rows → 26 + 108 + 56 = 190, and screenHeight is
        // then 272.
        return 26 + rows * 18 + (rows == 3 ? 18 : 56);
    }

    public int screenHeight() {
        return playerY() + 82;
    }

    public boolean oil() {
        return (properties.get(3) & 1) != 0;
    }

    public boolean nuclear() {
        return (properties.get(3) & 2) != 0;
    }

    public boolean submarine() {
        return (properties.get(3) & 8) != 0;
    }

    public boolean tank() {
        return (properties.get(3) & 4) != 0;
    }

    public int fuel() {
        // Joins the synced halves; 70000 travels as 4464 in slot 0 and 1 in slot 4.
        return properties.get(0) & 65535 | properties.get(4) << 16;
    }

    public int fuelCapacity() {
        return properties.get(1) & 65535 | properties.get(5) << 16;
    }

    public boolean acceptsFuel(ItemStack stack) {
        // Non-nuclear rovers that are neither tanks nor submarines take processed oil; tanks and
        // submarines take diesel units; nuclear vehicles have bit 1 clear and accept nothing.
        return oil() && stack
                .is(!tank() && !submarine() ? Oil.PROCESSED : PetroleumProducts.DIESEL_UNIT);
    }

    public boolean canRefuel() {
        // Refuelling is offered only when the tank is empty and the fuel slot (container index
        // capacity) holds acceptable fuel.
        return rows != 3 && fuel() == 0 && acceptsFuel(inventory.getItem(capacity));
    }

    public int rounds() {
        return properties.get(2);
    }

    @Override
    public boolean stillValid(Player p) {
        // A client menu with no vehicle stays valid; server menus close once canUse fails.
        return vehicle == null || VehicleStorage.canUse(p, vehicle);
    }

    @Override
    public boolean clickMenuButton(Player p, int id) {
        // Acts only on the server, for a non-spectator who can still use a rover.
        if (!(vehicle instanceof RoverEntity rover) || !stillValid(p) || p.isSpectator()
                || !(rover.level() instanceof ServerLevel world))
            return false;

        if (id == 0 && canRefuel()) {
            // Button 0 leaves the actual refuelling to the rover.
            if (!rover.refuelFromReserve())
                return false;
        } else if (id == 1 && tank()) {
            if (rover.rounds() >= 12)
                return false;

            var ammo = inventory.getItem(capacity + 1);

            if (!ammo.is(Rovers.SHELL))
                return false;

            // Button 1 loads shells up to 12 rounds; with 9 rounds and 5 shells it moves 3 and
            // leaves 2.
            var n = Math.min(12 - rover.rounds(), ammo.getCount());

            ammo.shrink(n);
            rover.setRounds(rover.rounds() + n);
        } else
            return false;

        // The change is marked and broadcast, so clients get the new stack and data values.
        inventory.setChanged();

        world.playSound(null, rover.blockPosition(), Rovers.REFUEL_SOUND, SoundSource.PLAYERS, .8f,
                id == 1 ? .65f : 1);
        broadcastChanges();

        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        if (!stillValid(p) || index < 0 || index >= slots.size())
            return ItemStack.EMPTY;

        var slot = slots.get(index);

        if (!slot.hasItem())
            return ItemStack.EMPTY;

        var original = slot.getItem();
        var copy = original.copy();

        // Vehicle slots empty into the player slots, filled from the end.
        if (index < vehicleSlots) {
            if (!moveItemStackTo(original, vehicleSlots, slots.size(), true))
                return ItemStack.EMPTY;
        } else {
            var moved = false;

            // From the player side, fuel and shells try their service slot first; any remainder,
            // and all other items, go into the cargo grid, and moved records any partial success.
            if (rows != 3 && acceptsFuel(original))
                moved = moveItemStackTo(original, capacity, capacity + 1, false);
            else if (rows != 3 && tank() && original.is(Rovers.SHELL))
                moved = moveItemStackTo(original, capacity + 1, capacity + 2, false);

            if (!original.isEmpty())
                moved = moveItemStackTo(original, 0, capacity, false) || moved;

            if (!moved)
                return ItemStack.EMPTY;
        }

        if (original.isEmpty())
            slot.setByPlayer(ItemStack.EMPTY);
        else
            slot.setChanged();

        // Returns the stack as it was before the move; EMPTY means nothing moved.
        return copy;
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        inventory.stopOpen(p);
    }
}
