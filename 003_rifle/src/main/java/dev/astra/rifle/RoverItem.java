/*
 * Places a vehicle entity when the item is used on a block, and describes that vehicle in its
 * tooltip. Two flags, nuclear and tank, pick one of four entity types and which tooltip lines
 * appear. On use, the new entity first takes its state from the stack, then VehiclePlacement
 * positions it. Only on the server is it spawned, given a sound, and one item consumed.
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

	public RoverItem(Properties settings, boolean nuclear) {
		this(settings, nuclear, false);
	}

	public RoverItem(Properties settings, boolean nuclear, boolean tank) {
		super(settings);
		this.nuclear = nuclear;
		this.tank = tank;
	}

	@Override
	public void appendHoverText(
		ItemStack stack,
		TooltipContext context,
		TooltipDisplay display,
		Consumer<Component> lines,
		TooltipFlag type
	) {
		// Tank is checked before nuclear, so a nuclear tank shows the tank line here and only
		// differs in the power line below.
		lines.accept(Component.translatable(tank ? "tooltip.yueyue.tank"
				: nuclear ? "tooltip.yueyue.nuclear_offroad_vehicle" : "tooltip.yueyue.offroad_vehicle")
			.withStyle(ChatFormatting.GRAY));
		lines.accept(Component.translatable("tooltip.yueyue.vehicle_recovery")
			.withStyle(ChatFormatting.GRAY));
		// Nuclear vehicles show no fuel figure. Others show the saved fuel divided by 20 with
		// integer division (1000 becomes 50) against the fixed 8640.
		lines.accept((nuclear ? Component.translatable("message.yueyue.infinite_power")
			: Component.translatable("tooltip.yueyue.vehicle_fuel", RoverEntity.savedFuel(stack) / 20, 8640))
			.withStyle(ChatFormatting.GRAY));
		if (tank) {
			lines.accept(Component.translatable("tooltip.yueyue.tank_rounds", RoverEntity.savedRounds(stack))
				.withStyle(ChatFormatting.GRAY));
		}
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Player player = context.getPlayer();
		if (player == null || player.isSpectator())
			return InteractionResult.PASS;
		// For example, tank true and nuclear false picks OIL_TANK_ENTITY.
		var rover = new RoverEntity(tank
				? (nuclear ? Rovers.NUCLEAR_TANK_ENTITY : Rovers.OIL_TANK_ENTITY)
				: (nuclear ? Rovers.NUCLEAR_OFFROAD_ENTITY : Rovers.OFFROAD_ENTITY), context.getLevel());
		rover.restoreItem(context.getItemInHand());
		// If positioning fails, FAIL is returned before anything is spawned or consumed.
		if (!VehiclePlacement.position(context, rover, true)) {
			return InteractionResult.FAIL;
		}
		// On the client nothing is spawned or consumed, yet SUCCESS is still returned below.
		if (context.getLevel() instanceof ServerLevel world) {
			if (!world.addFreshEntity(rover)) {
				return InteractionResult.FAIL;
			}
			VehiclePlacement.playPlacementSound(world, rover);
			// The item is used up only after the level accepted the entity, so a rejected spawn
			// keeps the stack.
			context.getItemInHand().consume(1, player);
		}
		return InteractionResult.SUCCESS;
	}
}
