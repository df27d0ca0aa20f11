/*
 * Keeps a vehicle's cargo in a SimpleContainer and copies it to and from saved entity data under
 * the "VehicleCargo" key, or an item stack's container component. When service is true the
 * container has two extra slots after the cargo slots. read and restore clear the container before
 * copying, so any slot absent from the source ends up empty. dropContents closes every menu open
 * on this vehicle before it empties the container.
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
        this.vehicle = vehicle;
        this.capacity = capacity;
        // A service vehicle with capacity 54 gets 56 slots; VehicleCargoHandler reads indices
        // capacity and capacity+1 as the fuel and shell slots.
        this.inventory = new SimpleContainer(capacity + (service ? 2 : 0));
    }

    public void write(ValueOutput view) {
        view.store("VehicleCargo", ItemContainerContents.CODEC, ItemContainerContents.fromItems(inventory.getItems()));
    }

    public void read(ValueInput view) {
        inventory.clearContent();
        view.read("VehicleCargo", ItemContainerContents.CODEC).orElse(ItemContainerContents.EMPTY).copyInto(inventory.getItems());
    }

    public void pack(ItemStack stack) {
        stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(inventory.getItems()));
    }

    public void restore(ItemStack stack) {
        inventory.clearContent();
        stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(inventory.getItems());
    }

    public void closeViewers() {
        // Only acts on the server, and closes only menus whose handler points at this exact
        // entity.
        if (vehicle.level() instanceof ServerLevel w) for (ServerPlayer player : w.players())
            if (player.containerMenu instanceof VehicleCargoHandler handler && handler.vehicle == vehicle) player.closeContainer();
    }

    public void dropContents(ServerLevel w) { dropContents(w, false); }

    public void dropContents(ServerLevel w, boolean explicitRecovery) {
        closeViewers();
        // removeAllItems empties the container whatever the game rule says; with ENTITY_DROPS
        // false and no explicit recovery, the removed stacks are not spawned.
        for (ItemStack stack : inventory.removeAllItems()) if (explicitRecovery || (Boolean) w.getGameRules().get(GameRules.ENTITY_DROPS)) vehicle.spawnAtLocation(w, stack);
    }
}
