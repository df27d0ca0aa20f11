/*
 * Places a rover when used on a block. The two flags choose one of four entity types, and the new
 * entity takes its saved state from the held stack. It is then positioned against the clicked
 * block and spawned on the server, costing one item. The tooltip reads the same saved fuel and
 * rounds back from the stack.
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

/**
 * The single vehicle item: the nuclear and tank flags select which vehicle
 * entity it places (off-road vehicle or tank, oil or nuclear).
 */
public final class RoverItem extends Item {
	private final boolean nuclear;
	private final boolean tank;

	/**
	 * The two-argument form builds an off-road item, with tank set to false.
	 */
	public RoverItem(Item.Properties settings, boolean nuclear) {
		this(settings, nuclear, false);
	}

	public RoverItem(Item.Properties settings, boolean nuclear, boolean tank) {
		super(settings);
		this.nuclear = nuclear;
		this.tank = tank;
	}

	public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag type) {
		// The tank flag takes precedence over nuclear for the description line, so a nuclear tank
		// is described as a tank.
		lines.accept(Component.translatable(tank ? "tooltip.yueyue.tank" : nuclear ? "tooltip.yueyue.nuclear_offroad_vehicle" : "tooltip.yueyue.offroad_vehicle").withStyle(ChatFormatting.GRAY));
		lines.accept(Component.translatable("tooltip.yueyue.vehicle_recovery").withStyle(ChatFormatting.GRAY));
		// Oil fuel is shown as saved ticks divided by 20 against a fixed 8640, which corresponds
		// to 172800 ticks in the same units.
		lines.accept((nuclear ? Component.translatable("message.yueyue.infinite_power") : Component.translatable("tooltip.yueyue.vehicle_fuel", RoverEntity.savedFuel(stack) / 20, 8640)).withStyle(ChatFormatting.GRAY));
		if (tank) {
			lines.accept(Component.translatable("tooltip.yueyue.tank_rounds", RoverEntity.savedRounds(stack)).withStyle(ChatFormatting.GRAY));
		}
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Player player = context.getPlayer();
		if (player == null || player.isSpectator()) {
			return InteractionResult.PASS;
		}

		RoverEntity rover = new RoverEntity(tank
			? nuclear ? Rovers.NUCLEAR_TANK_ENTITY : Rovers.OIL_TANK_ENTITY
			: nuclear ? Rovers.NUCLEAR_OFFROAD_ENTITY : Rovers.OFFROAD_ENTITY, context.getLevel());
		rover.restoreItem(context.getItemInHand());
		// If no valid position is found, nothing is spawned and the item is kept.
		if (!VehiclePlacement.position(context, rover, true)) {
			return InteractionResult.FAIL;
		}

		// Spawning and consuming happen only on the server; if the world refuses the entity, the
		// click fails and the item is kept.
		if (context.getLevel() instanceof ServerLevel world) {
			if (!world.addFreshEntity(rover)) {
				return InteractionResult.FAIL;
			}
			VehiclePlacement.playPlacementSound(world, rover);
			context.getItemInHand().consume(1, player);
		}
		return InteractionResult.SUCCESS;
	}
}
