/*
 * Container menu for a vehicle's cargo, laid out as rows*9 cargo slots, then service slots (fuel,
 * plus a shell slot on non-speedboats) unless rows is 3, then 27 main player slots and 9 hotbar
 * slots. The entity constructor wraps the vehicle's CargoCarrier inventory and a live
 * ContainerData read from the rover. The rows-only constructor builds an empty container of
 * matching size and a plain six-value data holder with no vehicle. The flag and fuel accessors
 * read those six synced values, and the refuel and shell-loading buttons act on the rover and then
 * broadcast the changes.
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
     * Null when built from the rows-only constructor; stillValid then always passes, and
     * clickMenuButton always returns false.
     */
    public final Entity vehicle;
    public final int rows;
    public final int capacity;
    /**
     * Cargo slots plus service slots; quickMoveStack treats indexes below this as vehicle slots
     * and those from here on as player slots.
     */
    public final int vehicleSlots;
    private final Container inventory;
    private final ContainerData properties;

    public VehicleCargoHandler(int sync, Inventory player, int rows) {
        // The size mirrors vehicleSlots: 3 rows give 27, 2 or 4 rows give one extra slot, other
        // counts give two extra; for example, 4 rows give 37.
        this(sync, player, rows, new SimpleContainer(
                        rows * 9 + (rows == 3 ? 0
                                : switch (rows) {
                                    case 2, 4 -> 1;
                                    default -> 2;
                                })), new SimpleContainerData(6),
                null);
    }

    public VehicleCargoHandler(int sync, Inventory player, Entity vehicle) {
        // Rows come from capacity / 9, so the cargo capacity must be a multiple of 9 that matches
        // an allowed row count, or the private constructor throws.
        this(sync, player, ((CargoCarrier) vehicle).cargo().capacity / 9,
                ((CargoCarrier) vehicle).cargo().inventory,
                properties(vehicle), vehicle);
    }

    private static ContainerData properties(Entity vehicle) {
        return new ContainerData() {
            public int getCount() {
                return 6;
            }

            // Any vehicle that is not a rover reports 0 for every index.
            public int get(int i) {
                if (!(vehicle instanceof RoverEntity rover)) return 0;
                return switch (i) {
                    // Fuel values are split into low 16 bits (indexes 0 and 1) and high bits
                    // (indexes 4 and 5); for example, 70000 ticks gives 4464 and 1, and fuel()
                    // rebuilds 70000.
                    case 0 -> rover.fuelTicks() & 65535;
                    case 1 -> rover.fuelCapacity() & 65535;
                    case 2 -> rover.rounds();
                    // Bit 1 marks a non-nuclear (oil-burning) rover, bit 2 a nuclear one, and bit
                    // 4 a tank; for example, a nuclear tank gives 6.
                    case 3 -> (rover.nuclear() ? 2 : 1) +
                            (rover.tank() ? 4 : 0);
                    case 4 -> rover.fuelTicks() >>> 16;
                    case 5 -> rover.fuelCapacity() >>> 16;
                    default -> 0;
                };
            }

            // Writes are ignored because every value is read live from the rover.
            public void set(int i, int value) {
            }
        };
    }

    private VehicleCargoHandler(int sync, Inventory player, int rows,
            Container inventory, ContainerData properties, Entity vehicle) {
        super(VehicleStorage.TYPE, sync);
        // Only 2, 3, 4, 6 or 8 rows are accepted.
        if (rows != 2 && rows != 3 && rows != 4 && rows != 6 && rows != 8)
            throw new IllegalArgumentException("Vehicle cargo rows");
        this.rows = rows;
        this.capacity = rows * 9;
        this.inventory = inventory;
        this.properties = properties;
        this.vehicle = vehicle;
        // 3 rows have no service slots, 2 and 4 rows (speedboats) have only a fuel slot, and 6 and
        // 8 rows have a fuel slot and a shell slot.
        this.vehicleSlots = capacity + (
                rows == 3 ? 0
                        : speedboat() ? 1 : 2);
        // Throws if the container holds fewer than vehicleSlots stacks.
        checkContainerSize(inventory, vehicleSlots);
        inventory.startOpen(player.player);
        addDataSlots(properties);
        for (int y = 0; y < rows; ++y)
            for (int x = 0; x < 9; ++x)
                addSlot(new Slot(inventory, y * 9 + x, 8 + x * 18,
                        26 + y * 18) {
                    public boolean mayPlace(ItemStack stack) {
                        // Vehicle items cannot be stored inside a vehicle's cargo.
                        return !(stack.getItem() instanceof
                                RoverItem) &&
                                !(stack.getItem() instanceof
                                        SpeedboatItem) &&
                                !(stack.getItem() instanceof
                                        BicycleItem);
                    }
                });
        if (rows != 3) {
            // Service slot 0 corresponds to inventory index capacity and slot 1 to capacity + 1,
            // which are the indexes canRefuel and clickMenuButton read.
            VehicleServiceInventory service =
                    new VehicleServiceInventory(inventory, capacity,
                            speedboat() ? 1 : 2);
            addSlot(new Slot(service, 0, 8, serviceY()) {
                public boolean mayPlace(ItemStack stack) {
                    return acceptsFuel(stack);
                }

                public int getMaxStackSize() {
                    return 64;
                }
            });
            if (!speedboat())
                addSlot(new Slot(service, 1, 98, serviceY()) {
                    public boolean mayPlace(ItemStack stack) {
                        // Shells are accepted only while the vehicle is a tank.
                        return tank() && stack.is(Rovers.SHELL);
                    }
                });
        }
        // Main inventory slots use player indexes 9 to 35, and hotbar slots 0 to 8 are drawn 58
        // pixels below the top of the main inventory.
        int y = playerY();
        for (int r = 0; r < 3; ++r)
            for (int x = 0; x < 9; ++x)
                addSlot(new Slot(player, r * 9 + x + 9,
                        8 + x * 18, y + r * 18));
        for (int x = 0; x < 9; ++x)
            addSlot(new Slot(player, x, 8 + x * 18, y + 58));
    }

    public int serviceY() {
        return 26 + rows * 18 + 8;
    }

    public boolean speedboat() {
        return rows == 2 || rows == 4;
    }

    public int playerY() {
        // For example, 6 rows give 26 + 108 + 56 = 190, and 3 rows give 26 + 54 + 18 = 98.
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

    public boolean tank() {
        return (properties.get(3) & 4) != 0;
    }

    public int fuel() {
        return (properties.get(0) & 65535) |
                   (properties.get(4) << 16);
    }

    public int fuelCapacity() {
        return (properties.get(1) & 65535) |
                   (properties.get(5) << 16);
    }

    public boolean acceptsFuel(ItemStack stack) {
        // Only non-nuclear rovers take fuel: tanks take diesel units, and other rovers take
        // processed oil.
        return oil() && stack.is(tank() ? PetroleumProducts.DIESEL_UNIT
                                        : Oil.PROCESSED);
    }

    public boolean canRefuel() {
        // Refueling is possible only when the fuel level is exactly 0 and the fuel slot holds an
        // accepted item.
        return rows != 3 && fuel() == 0 &&
                       acceptsFuel(inventory.getItem(capacity));
    }

    public int rounds() {
        return properties.get(2);
    }

    public boolean stillValid(Player p) {
        return vehicle == null || VehicleStorage.canUse(p, vehicle);
    }

    public boolean clickMenuButton(Player p, int id) {
        if (!(vehicle instanceof RoverEntity rover) ||
                (!stillValid(p) || p.isSpectator()) ||
                !(rover.level() instanceof ServerLevel world))
            return false;
        // Button 0 refuels from the reserve, and button 1 loads shells into a tank, up to 12
        // rounds.
        if (id == 0 && canRefuel()) {
            if (!rover.refuelFromReserve()) return false;
        } else if (id == 1 && tank() && rover.rounds() < 12) {
            ItemStack ammo = inventory.getItem(capacity + 1);
            if (!ammo.is(Rovers.SHELL)) return false;
            // For example, 9 rounds loaded and 5 shells in the slot move 3 shells, leaving 2 in
            // the slot.
            int n = Math.min(12 - rover.rounds(), ammo.getCount());
            ammo.shrink(n);
            rover.setRounds(rover.rounds() + n);
        } else
            return false;
        // Marks the inventory changed and plays the refuel sound at a lower pitch for loading,
        // then broadcastChanges sends the updated slots and data to the viewer.
        inventory.setChanged();
        world.playSound(null, rover.blockPosition(),
                Rovers.REFUEL_SOUND, SoundSource.PLAYERS, .8f,
                id == 1 ? .65f : 1f);
        broadcastChanges();
        return true;
    }

    public ItemStack quickMoveStack(Player p, int index) {
        if (!stillValid(p) || index < 0 || index >= slots.size())
            return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        // Moving out of the vehicle searches in reverse, so the hotbar, added last, is filled
        // before the main inventory.
        if (index < vehicleSlots) {
            if (!moveItemStackTo(original, vehicleSlots,
                    slots.size(), true))
                return ItemStack.EMPTY;
        } else {
            boolean moved = false;
            // Items from the player try the matching service slot first, and anything left over
            // goes into the cargo slots.
            if (rows != 3 && acceptsFuel(original))
                moved = moveItemStackTo(original, capacity,
                        capacity + 1, false);
            else if (rows != 3 && tank() &&
                    original.is(Rovers.SHELL))
                moved = moveItemStackTo(original, capacity + 1,
                        capacity + 2, false);
            if (!original.isEmpty())
                moved = moveItemStackTo(original, 0, capacity,
                        false) || moved;
            // Returning EMPTY when nothing moved ends the caller's repeated shift-click loop.
            if (!moved) return ItemStack.EMPTY;
        }
        if (original.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    public void removed(Player p) {
        super.removed(p);
        // Pairs with the startOpen call made in the constructor.
        inventory.stopOpen(p);
    }
}
