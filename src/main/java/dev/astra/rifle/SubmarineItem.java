/*
 * Places a small or nuclear submarine entity from the held item and describes it in the tooltip.
 * Right-clicking in the air ray-casts through fluids, and when the ray lands on a water block it
 * runs the same placement path as clicking a block directly. Placement builds the entity, copies
 * the stack's state into it and positions it. It rejects the spot if any live pickable entity
 * overlaps, and only on the server spawns the entity and consumes the item. The nuclear flag
 * chosen at construction selects the entity type, the tooltip text and whether fuel is shown.
 */
package dev.astra.rifle;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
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

public final class SubmarineItem extends Item {
    /**
     * Fixed at construction; it decides which entity type useOn spawns and which tooltip lines
     * appear.
     */
    private final boolean nuclear;

    public SubmarineItem(Properties settings, boolean nuclear) {
        super(settings);
        this.nuclear = nuclear;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag type) {
        lines.accept(Component.translatable(nuclear ? "tooltip.yueyue.nuclear_submarine" : "tooltip.yueyue.small_submarine").withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("tooltip.yueyue.submarine_controls").withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("tooltip.yueyue.vehicle_recovery").withStyle(ChatFormatting.GRAY));
        if (nuclear) {
            lines.accept(Component.translatable("message.yueyue.infinite_power").withStyle(ChatFormatting.GRAY));
        } else {
            // Fuel is read from the stack's custom data tag; a stack without custom data or
            // without the DriveFuel key reads as 0.
            int fuel = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr("DriveFuel", 0);
            // Fuel is kept in ticks and capped at 108000, so dividing by 20 shows seconds out of a
            // fixed 5400; for example 36000 ticks shows 1800, and a negative stored value shows 0.
            lines.accept(Component.translatable("tooltip.yueyue.vehicle_fuel", Mth.clamp(fuel, 0, 108000) / 20, 5400).withStyle(ChatFormatting.GRAY));
            lines.accept(Component.translatable("tooltip.yueyue.nuclear_upgrade").withStyle(ChatFormatting.GRAY));
        }
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Fluid.ANY makes the ray stop at the water surface instead of passing through it, so
        // aiming at open water yields a block hit.
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.ANY);
        // Only a water fluid at the hit block counts; a miss or any other block returns PASS.
        return hit.getType() == HitResult.Type.BLOCK && level.getFluidState(hit.getBlockPos()).is(FluidTags.WATER)
                ? useOn(new UseOnContext(player, hand, hit))
                : InteractionResult.PASS;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        var player = context.getPlayer();
        var level = context.getLevel();
        // A context without a player, or a spectator, yields PASS rather than FAIL.
        if (player == null || player.isSpectator()) return InteractionResult.PASS;
        // Both the level's interaction rule and the player's build permission for that face must
        // allow use, otherwise FAIL.
        if (!level.mayInteract(player, context.getClickedPos()) || !player.mayUseItemAt(context.getClickedPos(), context.getClickedFace(), context.getItemInHand())) {
            return InteractionResult.FAIL;
        }

        var submarine = new SubmarineEntity(nuclear ? Submarines.NUCLEAR : Submarines.SMALL, level);
        // The stack's state is copied into the new entity before it is positioned or spawned.
        submarine.restoreItem(context.getItemInHand());
        // A false result from VehiclePlacement means no valid spot, so nothing is spawned.
        if (!VehiclePlacement.position(context, submarine, true)) return InteractionResult.FAIL;
        // The overlap test uses the box at the placed position and excludes the submarine itself;
        // any live pickable entity blocks placement.
        var occupied = level.getEntities(submarine, submarine.getBoundingBox(), entity -> entity.isAlive() && entity.isPickable());
        if (!occupied.isEmpty()) return InteractionResult.FAIL;

        // Spawning, sound and item use happen only on the server; the client just reports SUCCESS
        // after passing the same checks.
        if (level instanceof ServerLevel server) {
            if (!server.addFreshEntity(submarine)) return InteractionResult.FAIL;
            VehiclePlacement.playPlacementSound(server, submarine);
            // The item is used up only after a successful spawn, so a rejected addFreshEntity
            // keeps it.
            context.getItemInHand().consume(1, player);
        }
        return InteractionResult.SUCCESS;
    }
}
