/*
 * Places a rover vehicle from an item and shows that item's saved vehicle state in its tooltip.
 * The two constructor flags pick one of four entity types, and they also decide which tooltip
 * lines appear. Use builds the entity, copies the held stack's saved state into it with
 * restoreItem, positions it through VehiclePlacement, and then adds it on the server. The tooltip
 * reads the same saved fuel and rounds back from the stack through RoverEntity.
 */
package dev.astra.rifle;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;

public final class RoverItem extends Item {
    private final boolean nuclear;
    private final boolean tank;
    /**
     * Leaves tank false, so items built this way are the wheeled kinds.
     */
    public RoverItem(Properties settings, boolean nuclear) { this(settings,nuclear,false); }
    public RoverItem(Properties settings, boolean nuclear, boolean tank) { super(settings); this.nuclear = nuclear; this.tank = tank; }
    /**
     * Fuel is shown as savedFuel divided by 20 in integer math against a fixed 960, so a saved
     * 19200 reads 960 of 960. Nuclear items show an infinite-power line instead of fuel, and only
     * tank items add a rounds line.
     */
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag type) { lines.accept(Component.translatable(tank?"tooltip.yueyue.tank":nuclear?"tooltip.yueyue.nuclear_offroad_vehicle":"tooltip.yueyue.offroad_vehicle").withStyle(ChatFormatting.GRAY)); lines.accept(Component.translatable("tooltip.yueyue.vehicle_recovery").withStyle(ChatFormatting.GRAY)); lines.accept((nuclear?Component.translatable("message.yueyue.infinite_power"):Component.translatable("tooltip.yueyue.vehicle_fuel", RoverEntity.savedFuel(stack)/20, 960)).withStyle(ChatFormatting.GRAY)); if(tank) lines.accept(Component.translatable("tooltip.yueyue.tank_rounds", RoverEntity.savedRounds(stack)).withStyle(ChatFormatting.GRAY)); }
    /**
     * Placement failure returns FAIL before any entity is added. The stack is consumed only after
     * addFreshEntity succeeds on a ServerLevel. On a non-server level the result is SUCCESS with
     * nothing spawned or consumed.
     */
    public InteractionResult useOn(UseOnContext context) { Player player=context.getPlayer(); if(player==null||player.isSpectator()) return InteractionResult.PASS; RoverEntity rover=new RoverEntity(tank?nuclear?Rovers.NUCLEAR_TANK_ENTITY:Rovers.OIL_TANK_ENTITY:nuclear?Rovers.NUCLEAR_OFFROAD_ENTITY:Rovers.OFFROAD_ENTITY,context.getLevel()); rover.restoreItem(context.getItemInHand()); if(!VehiclePlacement.position(context,rover,true)) return InteractionResult.FAIL; if(context.getLevel() instanceof ServerLevel world) { if(!world.addFreshEntity(rover)) return InteractionResult.FAIL; context.getItemInHand().consume(1,player); } return InteractionResult.SUCCESS; }
}
