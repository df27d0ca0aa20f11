/*
 * Turns a fuel-driven rover or speedboat into its nuclear counterpart. upgrade checks its
 * preconditions, creates the nuclear entity type and packs the old vehicle with asItem. migrate
 * then rewrites that item as the nuclear item, with its cargo re-laid for the larger capacity, and
 * the item is restored into the new entity. The new entity takes over position, motion, flags,
 * tags and passengers before the old one is discarded and the module consumed. Any failure up to
 * and including spawning returns null, with the old vehicle and the module untouched.
 */
package dev.astra.rifle;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public final class VehicleNuclearUpgrade {
    private VehicleNuclearUpgrade() { }

    /**
     * Rovers grow from 54 to 72 cargo slots; tank selects the nuclear tank item, otherwise the
     * nuclear off-road item.
     */
    public static ItemStack migrate(ItemStack original, boolean tank) {
        Item target = tank ? Rovers.NUCLEAR_TANK : Rovers.NUCLEAR_OFFROAD;
        return migrate(original, target, 54, 72);
    }

    private static ItemStack migrate(ItemStack original, Item target, int capacity, int expandedCapacity) {
        ItemStack result = new ItemStack(target);
        // getComponents includes the old item's defaults, so its model and name come across as
        // well and are reset to the target's own on the next lines.
        result.applyComponents(original.getComponents());
        result.set(DataComponents.ITEM_MODEL, target.components().get(DataComponents.ITEM_MODEL));
        result.set(DataComponents.ITEM_NAME, target.components().get(DataComponents.ITEM_NAME));
        result.setCount(1);
        // Speedboat items have one service slot and other vehicles two. For a rover, old service
        // slots 54 and 55 move to 72 and 73, and slots 54 to 71 stay empty; a speedboat's slot 18
        // moves to 36.
        int serviceSlots = original.getItem() instanceof SpeedboatItem ? 1 : 2;
        NonNullList<ItemStack> oldSlots = NonNullList.withSize(capacity + serviceSlots, ItemStack.EMPTY);
        original.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(oldSlots);
        NonNullList<ItemStack> expanded = NonNullList.withSize(expandedCapacity + serviceSlots, ItemStack.EMPTY);
        for (int slot = 0; slot < capacity; ++slot) expanded.set(slot, oldSlots.get(slot).copy());
        expanded.set(expandedCapacity, oldSlots.get(capacity).copy()); // Service slots follow the enlarged cargo area.
        if (serviceSlots == 2) expanded.set(expandedCapacity + 1, oldSlots.get(capacity + 1).copy());
        result.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(expanded));
        return result;
    }

    public static RoverEntity upgrade(RoverEntity old, Player user, ItemStack module) {
        // Vehicles that are already nuclear, removed or dead, spectator users, wrong modules and
        // non-server levels all yield null with nothing changed.
        if (old.nuclear() || old.isRemoved() || !old.isAlive() || user.isSpectator()
                || !module.is(Rovers.NUCLEAR_DRIVE) || !(old.level() instanceof ServerLevel level)) return null;
        EntityType<? extends RoverEntity> target = old instanceof SpeedboatEntity ? Speedboats.NUCLEAR_ENTITY
                : old.tank() ? Rovers.NUCLEAR_TANK_ENTITY : Rovers.NUCLEAR_OFFROAD_ENTITY;
        RoverEntity next = target.create(level, EntitySpawnReason.CONVERSION);
        if (next == null) return null;
        next.restoreItem(old instanceof SpeedboatEntity
                ? migrate(old.asItem(), Speedboats.NUCLEAR, 18, 36)
                : migrate(old.asItem(), old.tank()));
        next.copyPosition(old);
        next.setYHeadRot(old.getYHeadRot());
        next.setYBodyRot(old.getYRot());
        next.setDeltaMovement(old.getDeltaMovement());
        next.setNoGravity(old.isNoGravity());
        next.setCustomNameVisible(old.isCustomNameVisible());
        next.setSilent(old.isSilent());
        next.setPermanentlyInvulnerable(old.isPermanentlyInvulnerable());
        next.setInvulnerableTime(old.getInvulnerableTime());
        next.setGlowingTag(old.hasGlowingTag());
        for (String tag : old.entityTags()) next.addTag(tag);
        // If spawning fails, nothing has yet touched the old vehicle or the module.
        if (!level.addFreshEntity(next)) return null;
        // Open cargo menus on the old vehicle are closed before it is discarded.
        old.cargo().closeViewers();
        // Passengers are copied first, because ejecting empties the live list; they are then
        // seated on the new vehicle.
        List<Entity> rigidPassengers = List.copyOf(old.getPassengers());
        old.ejectPassengers();
        for (Entity rider : rigidPassengers) rider.startRiding(next, true, true);
        old.discard();
        // Creative users keep the module.
        if (!user.isCreative()) module.shrink(1);
        if (user instanceof ServerPlayer player) {
            TechnologyAdvancements.step(player, "root");
            TechnologyAdvancements.step(player, "mobility/nuclear");
            if (next instanceof SpeedboatEntity) {
                TechnologyAdvancements.step(player, "mobility/speedboat");
                TechnologyAdvancements.step(player, "mobility/nuclear_speedboat");
            }
        }
        // A null player in playSound excludes no one, so every nearby player hears the upgrade.
        level.playSound(null, next.blockPosition(), Rovers.NUCLEAR_SOUND, SoundSource.PLAYERS, 1.0F, 1.0F);
        user.sendOverlayMessage(Component.translatable("message.yueyue.nuclear_upgrade"));
        return next;
    }
}
