/*
 * Container menu for a vehicle's cargo: 3, 6 or 8 rows of nine slots, then two service slots
 * (fuel, shells) for 6 or 8 rows, then 27 player inventory slots and 9 hotbar slots. The client
 * constructor builds an empty container and four plain data slots. The server constructor wraps
 * the vehicle's cargo container with values read live from a RoverEntity. Those four synced values
 * feed the flag and fuel getters. The getters decide what the service slots accept, where
 * shift-clicks go, and whether clickMenuButton may consume a service item to refuel or rearm.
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
    public final Entity vehicle;
    public final int rows, capacity, vehicleSlots;
    private final Container inventory;
    private final ContainerData properties;

    public VehicleCargoHandler(int sync, Inventory player, int rows) {
        // Sizes the client container like the server one, so the slot counts agree: 3 rows give 27
        // slots, 6 rows give 54+2=56.
        this(sync, player, rows, new SimpleContainer(rows * 9 + (rows == 3 ? 0 : 2)), new SimpleContainerData(4), null);
    }

    public VehicleCargoHandler(int sync, Inventory player, Entity vehicle) {
        // Rows come from the cargo capacity, so capacity 72 gives 8 rows; a capacity giving any
        // row count other than 3, 6 or 8 makes the constructor throw.
        this(sync, player, ((CargoCarrier) vehicle).cargo().capacity / 9, ((CargoCarrier) vehicle).cargo().inventory, properties(vehicle), vehicle);
    }

    /**
     * Read-only view: set ignores writes, each get recomputes from the rover, and an entity that
     * is not a RoverEntity reports 0 for every index.
     */
    private static ContainerData properties(Entity e) {
        return new ContainerData() {
            public int getCount() { return 4; }
            public void set(int i, int value) { }
            @Override
            public int get(int i) {
                if (!(e instanceof RoverEntity r)) return 0;
                return switch (i) {
                    case 0 -> r.fuelTicks();
                    case 1 -> r.fuelCapacity();
                    case 2 -> r.rounds();
                    // flags: 1 = oil engine, 2 = nuclear engine, 4 = tank turret
                    case 3 -> (r.nuclear() ? 2 : 1) | (r.tank() ? 4 : 0);
                    default -> 0;
                };
            }
        };
    }

    private VehicleCargoHandler(int sync, Inventory player, int rows, Container inventory, ContainerData properties, Entity vehicle) {
        super(VehicleStorage.TYPE, sync);
        if (rows != 3 && rows != 6 && rows != 8) throw new IllegalArgumentException("Vehicle cargo rows");
        this.rows = rows;
        capacity = rows * 9;
        this.inventory = inventory;
        this.properties = properties;
        this.vehicle = vehicle;
        vehicleSlots = capacity + (rows == 3 ? 0 : 2);
        // Throws if the supplied container has fewer than vehicleSlots slots.
        checkContainerSize(inventory, vehicleSlots);
        inventory.startOpen(player.player);
        addDataSlots(properties);
        for (int y = 0; y < rows; y++) for (int x = 0; x < 9; x++)
            addSlot(new Slot(inventory, y * 9 + x, 8 + x * 18, 26 + y * 18) {
                // Keeps rover and bicycle items out of the cargo rows.
                public boolean mayPlace(ItemStack s) { return !(s.getItem() instanceof RoverItem || s.getItem() instanceof BicycleItem); }
            });
        if (rows != 3) {
            VehicleServiceInventory service = new VehicleServiceInventory(inventory, capacity);
            // Because the cargo slots are added first, these two end up at menu indices capacity
            // and capacity+1, which quickMoveStack relies on.
            addSlot(new Slot(service, 0, 8, serviceY()) {
                public boolean mayPlace(ItemStack s) { return oil() && s.is(Oil.GASOLINE); }
            });
            addSlot(new Slot(service, 1, 98, serviceY()) {
                public boolean mayPlace(ItemStack s) { return tank() && s.is(Rovers.SHELL); }
            });
        }
        int y = playerY();
        for (int r = 0; r < 3; r++) for (int x = 0; x < 9; x++) addSlot(new Slot(player, r * 9 + x + 9, 8 + x * 18, y + r * 18));
        // The hotbar sits 58 pixels below the top of the main inventory: three 18-pixel rows plus
        // a 4-pixel gap.
        for (int x = 0; x < 9; x++) addSlot(new Slot(player, x, 8 + x * 18, y + 58));
    }

    /**
     * For 6 rows: serviceY 142, playerY 190, screenHeight 272; for 3 rows playerY is 98 and there
     * is no service strip.
     */
    public int serviceY() { return 26 + rows * 18 + 8; }
    public int playerY() { return 26 + rows * 18 + (rows == 3 ? 18 : 56); }
    public int screenHeight() { return playerY() + 82; }
    public boolean oil() { return (properties.get(3) & 1) != 0; }
    public boolean nuclear() { return (properties.get(3) & 2) != 0; }
    public boolean tank() { return (properties.get(3) & 4) != 0; }
    public int fuel() { return properties.get(0); }
    public int fuelCapacity() { return properties.get(1); }
    public int rounds() { return properties.get(2); }

    /**
     * The client-side menu has no vehicle and always stays valid.
     */
    public boolean stillValid(Player p) { return vehicle == null || VehicleStorage.canUse(p, vehicle); }

    public boolean clickMenuButton(Player p, int id) {
        // Button presses only take effect on the server, from a non-spectator, on a rover.
        if (!(vehicle instanceof RoverEntity r) || !stillValid(p) || p.isSpectator() || !(r.level() instanceof ServerLevel world)) return false;
        // Button 0 uses one gasoline item to fill the tank completely, whatever the current level.
        if (id == 0 && oil() && r.fuelTicks() < r.fuelCapacity()) {
            ItemStack fuel = inventory.getItem(capacity);
            if (!fuel.is(Oil.GASOLINE)) return false;
            fuel.shrink(1);
            r.setFuelTicks(r.fuelCapacity());
        } else if (id == 1 && tank() && r.rounds() < 12) {
            ItemStack ammo = inventory.getItem(capacity + 1);
            if (!ammo.is(Rovers.SHELL)) return false;
            // With 9 rounds loaded and 5 shells in the slot, n is 3: rounds become 12 and 2 shells
            // stay behind.
            int n = Math.min(12 - r.rounds(), ammo.getCount());
            ammo.shrink(n);
            r.setRounds(r.rounds() + n);
        } else return false;
        // Marks the cargo dirty and pushes slot and data changes to clients right away; rearming
        // plays the sound at a lower pitch.
        inventory.setChanged();
        world.playSound(null, r.blockPosition(), Rovers.REFUEL_SOUND, SoundSource.PLAYERS, .8f, id == 1 ? .65f : 1f);
        broadcastChanges();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        if (!stillValid(p) || index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack original = slot.getItem(), copy = original.copy();
        if (index < vehicleSlots) {
            // Vehicle to player: fills the player slots from the end, so the hotbar is tried
            // first.
            if (!moveItemStackTo(original, vehicleSlots, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            boolean moved = false;
            // Player to vehicle: a matching service slot is tried first, then any remainder goes
            // into the cargo rows; moved is true if either step placed something.
            if (rows != 3 && oil() && original.is(Oil.GASOLINE)) moved = moveItemStackTo(original, capacity, capacity + 1, false);
            else if (rows != 3 && tank() && original.is(Rovers.SHELL)) moved = moveItemStackTo(original, capacity + 1, capacity + 2, false);
            if (!original.isEmpty()) moved = moveItemStackTo(original, 0, capacity, false) || moved;
            if (!moved) return ItemStack.EMPTY;
        }
        if (original.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        // Pairs with startOpen in the constructor.
        inventory.stopOpen(p);
    }
}
