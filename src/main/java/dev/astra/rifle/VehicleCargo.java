/*
 * Owns a vehicle's item container, laid out as capacity cargo slots followed by service slots, and
 * moves its contents to and from entity save data, an item stack's container component and the
 * world. Each load path clears the container before copying in, so slots missing from the source
 * end up empty. Before items are dropped, any menu open on this vehicle is closed.
 */
package dev.astra.rifle;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class VehicleCargo {
    private final Entity vehicle;
    public final int capacity;
    public final SimpleContainer inventory;

    public VehicleCargo(Entity vehicle, int capacity, boolean service) {
        // The boolean form gives two service slots or none.
        this(vehicle, capacity, service ? 2 : 0);
    }

    public VehicleCargo(Entity vehicle, int capacity, int serviceSlots) {
        this.vehicle = vehicle;
        this.capacity = capacity;
        this.inventory = new SimpleContainer(capacity + serviceSlots);
    }

    public void write(ValueOutput view) {
        view.store("VehicleCargo", ItemContainerContents.CODEC,
                ItemContainerContents.fromItems(inventory.getItems()));
    }

    public void read(ValueInput view) {
        // If no saved data exists, the container stays empty.
        inventory.clearContent();
        view.read("VehicleCargo", ItemContainerContents.CODEC)
                .orElse(ItemContainerContents.EMPTY)
                .copyInto(inventory.getItems());
    }

    /**
     * Replaces the stack's container component with a snapshot of every slot, service slots
     * included.
     */
    public void pack(ItemStack stack) {
        stack.set(DataComponents.CONTAINER, ItemContainerContents
                .fromItems(inventory.getItems()));
    }

    /**
     * A stack without a container component leaves the cargo empty.
     */
    public void restore(ItemStack stack) {
        inventory.clearContent();
        stack.getOrDefault(DataComponents.CONTAINER,
                        ItemContainerContents.EMPTY)
                .copyInto(inventory.getItems());
    }

    public void closeViewers() {
        // Does nothing unless the vehicle's level is a ServerLevel, where open menus exist.
        if (!(vehicle.level() instanceof ServerLevel world)) return;
        for (ServerPlayer player : world.players())
            if (player.containerMenu instanceof VehicleCargoHandler handler &&
                    handler.vehicle == vehicle) player.closeContainer();
    }

    public void dropContents(ServerLevel world) {
        dropContents(world, false);
    }

    public void dropContents(ServerLevel world, boolean explicitRecovery) {
        closeViewers();
        // removeAllItems empties the container in every case, so when the entity drops rule is off
        // and explicitRecovery is false, the items are discarded.
        for (ItemStack stack : inventory.removeAllItems())
            if (explicitRecovery ||
                    world.getGameRules().get(GameRules.ENTITY_DROPS))
                vehicle.spawnAtLocation(world, stack);
    }

}
