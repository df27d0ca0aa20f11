/*
 * Places a speedboat on water from its item and describes that item in its tooltip. A use aimed at
 * water becomes a block use on the water block that was hit, so both paths share the same checks:
 * permissions, positioning, overlap with other entities and, on the server only, spawning, sound
 * and removing one item. The boolean given at construction picks the oil or nuclear entity type
 * and decides whether the tooltip shows a fuel gauge or an unlimited-power line.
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

public final class SpeedboatItem extends Item {
    /**
     * Fixed per item instance; it picks which entity type is spawned and which tooltip lines
     * appear.
     */
    private final boolean nuclear;

    public SpeedboatItem(Item.Properties settings, boolean nuclear) {
        super(settings);
        this.nuclear = nuclear;
    }

    @Override
    public void appendHoverText(
        ItemStack stack,
        Item.TooltipContext context,
        TooltipDisplay display,
        Consumer<Component> lines,
        TooltipFlag flag
    ) {
        lines.accept(Component.translatable(nuclear
            ? "tooltip.yueyue.nuclear_speedboat"
            : "tooltip.yueyue.oil_speedboat").withStyle(ChatFormatting.GRAY));
        lines.accept(
            Component.translatable("tooltip.yueyue.speedboat_controls")
                .withStyle(ChatFormatting.GRAY)
        );
        lines.accept(
            Component.translatable("tooltip.yueyue.vehicle_recovery")
                .withStyle(ChatFormatting.GRAY)
        );
        // Nuclear boats get an unlimited-power line in place of the gauge; oil boats get an
        // upgrade hint followed by their stored fuel.
        if (nuclear) {
            lines.accept(
                Component.translatable("message.yueyue.infinite_power")
                    .withStyle(ChatFormatting.GRAY)
            );
        } else {
            lines.accept(
                Component.translatable("tooltip.yueyue.nuclear_upgrade")
                    .withStyle(ChatFormatting.GRAY)
            );
            // Fuel is read from the stack's custom data under DriveFuel, 0 when absent, and is
            // shown in seconds against a full tank. FUEL_PER_UNIT is 108000 ticks, so 6000 stored
            // ticks show as 300 of 5400. The clamp keeps a negative or oversized value inside 0 to
            // 5400.
            int fuel = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag()
                .getIntOr("DriveFuel", 0);
            lines.accept(
                Component.translatable(
                    "tooltip.yueyue.vehicle_fuel",
                    Mth.clamp(fuel, 0, SpeedboatEntity.FUEL_PER_UNIT) / 20,
                    SpeedboatEntity.FUEL_PER_UNIT / 20
                ).withStyle(ChatFormatting.GRAY)
            );
        }
    }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        // The ray trace includes fluids so the hit can land on the water surface and not on the
        // block beneath it. A miss or a hit on anything other than water passes the use on
        // unchanged.
        BlockHitResult hit = getPlayerPOVHitResult(world, player, ClipContext.Fluid.ANY);
        if (hit.getType() != HitResult.Type.BLOCK) {
            return InteractionResult.PASS;
        }
        if (!world.getFluidState(hit.getBlockPos()).is(FluidTags.WATER)) {
            return InteractionResult.PASS;
        }
        // Reuses the block-use path with the water hit, so placement rules are kept in one place.
        return useOn(new UseOnContext(player, hand, hit));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Level world = context.getLevel();
        if (player == null || player.isSpectator()) {
            return InteractionResult.PASS;
        }
        // Either refusal fails the use instead of passing it on, and nothing is spawned.
        if (!world.mayInteract(player, context.getClickedPos()) || !player.mayUseItemAt(
            context.getClickedPos(),
            context.getClickedFace(),
            context.getItemInHand()
        )) {
            return InteractionResult.FAIL;
        }
        SpeedboatEntity boat = new SpeedboatEntity(
            nuclear ? Speedboats.NUCLEAR_ENTITY : Speedboats.OIL_ENTITY, world
        );
        // Loads the data carried by the stack into the new boat before it is positioned, so the
        // spawned entity keeps what the item stored.
        boat.restoreItem(context.getItemInHand());
        // Positioning can refuse the spot; the item is then kept.
        if (!VehiclePlacement.position(context, boat, true)) {
            return InteractionResult.FAIL;
        }
        // Rejects placement when any living, pickable entity other than the new boat overlaps its
        // box. This is what stops a second boat being dropped onto one already there.
        if (!world.getEntities(
            boat,
            boat.getBoundingBox(),
            entity -> entity.isAlive() && entity.isPickable()
        ).isEmpty()) {
            return InteractionResult.FAIL;
        }
        // Only the server spawns, plays the sound and removes one item, and the item is consumed
        // only after addFreshEntity accepts the boat. The client returns SUCCESS without spawning
        // anything.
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
