/*
 * Converts a non-nuclear rover into its nuclear counterpart. migrate builds the new item from the
 * old packed item: it copies the old components, takes the model and name from the target item,
 * and re-lays the stored container for the larger cargo. upgrade checks its preconditions, spawns
 * a new entity, restores it from the migrated item, and copies pose and entity flags. Only after
 * the spawn succeeds does it move the riders over, discard the old rover and consume the drive.
 * Every failure returns null before the old rover is touched.
 */
package dev.astra.rifle;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public final class VehicleNuclearUpgrade {
    private VehicleNuclearUpgrade() {
    }

    public static ItemStack migrate(ItemStack old, boolean tank) {
        Item item = tank ? Rovers.NUCLEAR_TANK : Rovers.NUCLEAR_OFFROAD;
        ItemStack copy = new ItemStack(item);
        // The old components come first. ITEM_MODEL and ITEM_NAME are then overwritten with the
        // target item's defaults so the copy does not keep the old rover's look.
        copy.applyComponents(old.getComponents());
        copy.set(DataComponents.ITEM_MODEL, (Identifier) item.components().get(DataComponents.ITEM_MODEL));
        copy.set(DataComponents.ITEM_NAME, item.components().get(DataComponents.ITEM_NAME));
        copy.setCount(1);
        // 54 cargo slots plus two service slots, moved behind the 72 nuclear cargo slots
        NonNullList<ItemStack> source = NonNullList.withSize(56, ItemStack.EMPTY);
        old.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(source);
        // Cargo slots 0 to 53 keep their index and 54 to 71 start empty. The two service slots
        // move from 54 and 55 to 72 and 73; for example, gasoline in old slot 54 ends up in slot
        // 72.
        NonNullList<ItemStack> upgraded = NonNullList.withSize(74, ItemStack.EMPTY);
        for (int i = 0; i < 54; i++) upgraded.set(i, source.get(i).copy());
        upgraded.set(72, source.get(54).copy());
        upgraded.set(73, source.get(55).copy());
        copy.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(upgraded));
        return copy;
    }

    public static RoverEntity upgrade(RoverEntity old, Player player, ItemStack drive) {
        // Already-nuclear, removed or dead rovers, spectators, a drive item other than
        // NUCLEAR_DRIVE, and non-server levels all return null without using up the drive.
        if (old.nuclear() || old.isRemoved() || !old.isAlive() || player.isSpectator()) return null;
        if (!drive.is(Rovers.NUCLEAR_DRIVE) || !(old.level() instanceof ServerLevel level)) return null;
        RoverEntity upgraded = (old.tank() ? Rovers.NUCLEAR_TANK_ENTITY : Rovers.NUCLEAR_OFFROAD_ENTITY)
                .create(level, EntitySpawnReason.CONVERSION);
        if (upgraded == null) return null;
        // Restoring from the migrated item transfers the packed state, including the re-laid
        // cargo, before the pose and flags are copied.
        upgraded.restoreItem(migrate(old.asItem(), old.tank()));
        upgraded.copyPosition(old); upgraded.setYHeadRot(old.getYHeadRot()); upgraded.setYBodyRot(old.getYRot());
        upgraded.setDeltaMovement(old.getDeltaMovement()); upgraded.setNoGravity(old.isNoGravity());
        upgraded.setCustomNameVisible(old.isCustomNameVisible()); upgraded.setSilent(old.isSilent());
        upgraded.setPermanentlyInvulnerable(old.isPermanentlyInvulnerable());
        upgraded.setInvulnerableTime(old.getInvulnerableTime()); upgraded.setGlowingTag(old.hasGlowingTag());
        for (String tag : old.entityTags()) upgraded.addTag(tag);
        // The new rover is added first. If that fails, the old rover, its riders and the drive are
        // left unchanged.
        if (!level.addFreshEntity(upgraded)) return null;
        old.cargo().closeViewers();
        // The riders are copied into a list before ejecting, because ejecting empties the
        // passenger list. Each rider is then put on the new rover.
        List<Entity> riders = List.copyOf(old.getPassengers()); old.ejectPassengers();
        for (Entity rider : riders) rider.startRiding(upgraded, true, true);
        // The drive is consumed only outside creative mode.
        old.discard(); if (!player.isCreative()) drive.shrink(1);
        // Advancement steps are granted only to server-side players.
        if (player instanceof ServerPlayer serverPlayer) {
            TechnologyAdvancements.step(serverPlayer, "root");
            TechnologyAdvancements.step(serverPlayer, "mobility/nuclear");
        }
        level.playSound(null, upgraded.blockPosition(), Rovers.NUCLEAR_SOUND, SoundSource.PLAYERS, 1f, 1f);
        player.sendOverlayMessage(Component.translatable("message.yueyue.nuclear_upgrade"));
        return upgraded;
    }
}
