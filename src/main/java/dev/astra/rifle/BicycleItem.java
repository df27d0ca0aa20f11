/*
 * Places a bicycle when the item is used on a block. It builds the entity, restores cargo, health
 * and name from the held stack, and lets VehiclePlacement position it. The client returns SUCCESS
 * without spawning anything. The server adds the entity, plays the placement sound and consumes
 * one item.
 */
package dev.astra.rifle;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;

public final class BicycleItem extends Item {
    public BicycleItem(Properties settings) { super(settings); }
    @Override public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) { tooltip.accept(Component.translatable("tooltip.yueyue.bicycle").withStyle(ChatFormatting.GRAY)); tooltip.accept(Component.translatable("tooltip.yueyue.vehicle_recovery").withStyle(ChatFormatting.GRAY)); }
    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Uses without a player, or by a spectator, do nothing.
        if (context.getPlayer() == null || context.getPlayer().isSpectator()) return InteractionResult.PASS;
        BicycleEntity bike = new BicycleEntity(AstraRifle.BICYCLE_ENTITY, context.getLevel());
        bike.restoreItem(context.getItemInHand());
        // A position that VehiclePlacement rejects fails on both sides before anything is spawned.
        if (!VehiclePlacement.position(context, bike, false)) return InteractionResult.FAIL;
        if (context.getLevel() instanceof ServerLevel world) {
            // If the world refuses the entity, the stack is left untouched.
            if (!world.addFreshEntity(bike)) return InteractionResult.FAIL;
            VehiclePlacement.playPlacementSound(world, bike);
            // The item is consumed only after the spawn succeeds, so a failed placement never
            // loses the bike.
            context.getItemInHand().consume(1, context.getPlayer());
        }
        return InteractionResult.SUCCESS;
    }
}
