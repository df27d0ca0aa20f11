/*
 * Converts a placed small submarine into a nuclear one when a player applies a nuclear drive
 * module, on the server only. It builds a nuclear item stack that inherits the old vehicle's item
 * components and cargo. A new nuclear entity is spawned from that stack with the old entity's
 * position and flags. Riders are then moved across, the old entity is discarded and the module is
 * spent. Returns false when any precondition fails or the new entity cannot be added.
 */
package dev.astra.rifle;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public final class SubmarineUpgrade {
    private SubmarineUpgrade() {}

    public static boolean upgrade(SubmarineEntity old, Player player, ItemStack module) {
        // Already-nuclear, dead or removed submarines, spectators, any other item as the module,
        // or a client-side level all reject the upgrade.
        if (old.nuclear() || !old.isAlive() || old.isRemoved() || player.isSpectator()
                || !module.is(Rovers.NUCLEAR_DRIVE) || !(old.level() instanceof ServerLevel world)) {
            return false;
        }
        var item = new ItemStack(Submarines.NUCLEAR_ITEM);
        item.applyComponents(old.asItem().getComponents());
        // Model and name are reset to the nuclear item's defaults after copying, so the inherited
        // components don't keep the small submarine's look.
        item.set(DataComponents.ITEM_MODEL, Submarines.NUCLEAR_ITEM.components().get(DataComponents.ITEM_MODEL));
        item.set(DataComponents.ITEM_NAME, Submarines.NUCLEAR_ITEM.components().get(DataComponents.ITEM_NAME));
        // The container has 37 slots: old cargo slots 0 to 17 fill slots 0 to 17, old slot 18 goes
        // to slot 36, and slots 18 to 35 stay empty.
        var contents = NonNullList.withSize(37, ItemStack.EMPTY);
        for (int i = 0; i < 18; i++) contents.set(i, old.cargo().inventory.getItem(i).copy());
        contents.set(36, old.cargo().inventory.getItem(18).copy());
        item.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(contents));

        var next = new SubmarineEntity(Submarines.NUCLEAR, world);
        next.restoreItem(item);
        next.copyPosition(old);
        next.setYHeadRot(old.getYHeadRot()); next.setYBodyRot(old.getYRot());
        next.setDeltaMovement(old.getDeltaMovement()); next.setNoGravity(old.isNoGravity());
        next.setCustomNameVisible(old.isCustomNameVisible()); next.setSilent(old.isSilent());
        next.setPermanentlyInvulnerable(old.isPermanentlyInvulnerable()); next.setInvulnerableTime(old.getInvulnerableTime());
        next.setGlowingTag(old.hasGlowingTag());
        for (var tag : old.entityTags()) next.addTag(tag);
        // The old entity is only touched after the new one is added, so a failed spawn leaves the
        // original intact.
        if (!world.addFreshEntity(next)) return false;
        old.cargo().closeViewers();
        // Riders are copied before ejecting, because ejecting empties the passenger list, and each
        // is then mounted on the new submarine.
        var riders = List.copyOf(old.getPassengers());
        old.ejectPassengers();
        for (var rider : riders) rider.startRiding(next, true, true);
        old.discard();
        // Creative players keep the module.
        if (!player.isCreative()) module.shrink(1);
        world.playSound(null, next.blockPosition(), Rovers.NUCLEAR_SOUND, SoundSource.PLAYERS, 1.0F, 1.0F);
        player.sendOverlayMessage(Component.translatable("message.yueyue.nuclear_upgrade"));
        if (player instanceof ServerPlayer serverPlayer) {
            TechnologyAdvancements.step(serverPlayer, "marine/submarine");
            TechnologyAdvancements.step(serverPlayer, "marine/nuclear_submarine");
        }
        return true;
    }
}
