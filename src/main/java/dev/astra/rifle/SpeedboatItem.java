/*
 * Item that places a speedboat entity on water and describes its variant in the tooltip.
 * Right-clicking in the air ray-casts through fluids. When the targeted block holds water, the
 * click goes through the same block-click path in useOn, which checks permissions, builds and
 * positions the entity, rejects overlaps and spawns it only on the server. The nuclear flag picks
 * both the entity type and the tooltip lines.
 */
package dev.astra.rifle;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class SpeedboatItem extends Item {
    private final boolean nuclear;

    public SpeedboatItem(Properties settings, boolean nuclear) {
        super(settings);
        this.nuclear = nuclear;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag type) {
        tooltip.accept(Component.translatable(nuclear ? "tooltip.yueyue.nuclear_speedboat"
                : "tooltip.yueyue.oil_speedboat").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("tooltip.yueyue.speedboat_controls").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("tooltip.yueyue.vehicle_recovery").withStyle(ChatFormatting.GRAY));
        if (nuclear) {
            tooltip.accept(Component.translatable("message.yueyue.infinite_power").withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.accept(Component.translatable("tooltip.yueyue.nuclear_upgrade").withStyle(ChatFormatting.GRAY));
            // Oil variant only: fuel is read from the stack's custom data under DriveFuel,
            // defaulting to 0 when the key is absent, then clamped to 0..108000 and divided by 20.
            // So 30000 shows as 1500 against the fixed maximum of 5400, which equals 108000 / 20.
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            int fuel = tag.getIntOr("DriveFuel", 0);
            tooltip.accept(Component.translatable("tooltip.yueyue.vehicle_fuel",
                    Mth.clamp(fuel, 0, 108000) / 20,
                    5400).withStyle(ChatFormatting.GRAY));
        }
    }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        // Fluid.ANY lets the ray stop on a water surface instead of passing through to the bed
        // below, so a click in the air over open water still finds a target.
        BlockHitResult hit = getPlayerPOVHitResult(world, player, ClipContext.Fluid.ANY);
        if (hit.getType() != HitResult.Type.BLOCK) {
            return InteractionResult.PASS;
        }
        // Only water at the hit position continues. A UseOnContext is built from the hit so that
        // the placement rules in useOn apply to both ways of using the item.
        return world.getFluidState(hit.getBlockPos()).is(FluidTags.WATER)
                ? useOn(new UseOnContext(player, hand, hit)) : InteractionResult.PASS;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Level world = context.getLevel();
        if (player == null || player.isSpectator()) {
            return InteractionResult.PASS;
        }
        // A denied position or face returns FAIL, while a missing or spectating player above only
        // returns PASS.
        if (!world.mayInteract(player, context.getClickedPos())
                || !player.mayUseItemAt(context.getClickedPos(), context.getClickedFace(), context.getItemInHand())) {
            return InteractionResult.FAIL;
        }

        SpeedboatEntity boat = new SpeedboatEntity(nuclear ? Speedboats.NUCLEAR_ENTITY : Speedboats.OIL_ENTITY, world);
        // The held stack is handed to the new entity before positioning, so whatever restoreItem
        // takes from the item is already set when the entity is placed and spawned.
        boat.restoreItem(context.getItemInHand());
        // Positioning comes before the overlap test because the bounding box queried below only
        // describes the real spot once the entity has been moved there.
        if (!VehiclePlacement.position(context, boat, true)) {
            return InteractionResult.FAIL;
        }
        // Any living, pickable entity inside the boat's box blocks placement; the boat itself is
        // excluded from the query.
        if (!world.getEntities(boat, boat.getBoundingBox(), entity -> entity.isAlive() && entity.isPickable()).isEmpty()) {
            return InteractionResult.FAIL;
        }
        // Spawning, the sound and item consumption happen only on the server, and the stack
        // shrinks by one only after addFreshEntity accepted the boat. The client just reports
        // SUCCESS.
        if (world instanceof ServerLevel server) {
            if (!server.addFreshEntity(boat)) {
                return InteractionResult.FAIL;
            }
            VehiclePlacement.playPlacementSound(server, boat);
            context.getItemInHand().consume(1, player);
        }
        return InteractionResult.SUCCESS;
    }
}
