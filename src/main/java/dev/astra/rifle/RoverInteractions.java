/*
 * Decides what a player's right-click on a rover does, checking in fixed priority: a held nuclear
 * drive, sneaking, shells on a tank, accepted fuel, then mounting. Each branch returns its result
 * on both sides, but rounds, fuel, item counts, sounds and messages change only on the server, so
 * the client just reports the outcome.
 */
package dev.astra.rifle;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

final class RoverInteractions {
	private RoverInteractions() {
	}

	/**
	 * Handles vehicle interactions: upgrading to nuclear, opening storage,
	 * reloading tank shells, refueling (refused while fuel is left) and mounting
	 * while seats are free.
	 */
	static InteractionResult interact(RoverEntity vehicle, Player player, InteractionHand hand) {
		if (hand != InteractionHand.MAIN_HAND || player.isSpectator() || !vehicle.isAlive()) {
			return InteractionResult.PASS;
		}

		ItemStack stack = player.getItemInHand(hand);
		// The drive check comes before sneaking, so a sneaking player holding a drive upgrades the
		// vehicle instead of opening storage, and a vehicle that is already nuclear refuses a
		// second drive.
		if (stack.is(Rovers.NUCLEAR_DRIVE)) {
			if (vehicle.nuclear()) {
				return InteractionResult.FAIL;
			}
			if (vehicle.level().isClientSide()) {
				return InteractionResult.SUCCESS;
			}
			return VehicleNuclearUpgrade.upgrade(vehicle, player, stack) != null
				? InteractionResult.SUCCESS
				: InteractionResult.FAIL;
		}

		if (player.isShiftKeyDown()) {
			VehicleStorage.open(player, vehicle);
			return InteractionResult.SUCCESS;
		}

		// Tanks take shells up to 12 rounds.
		if (vehicle.tank() && stack.is(Rovers.SHELL)) {
			if (vehicle.rounds() == 12) {
				return InteractionResult.FAIL;
			}
			if (!vehicle.level().isClientSide()) {
				// Loads only what fits and what the stack holds: at 9 rounds with 10 shells,
				// min(3, 10) = 3 are loaded and 7 shells remain, while creative players keep all
				// of theirs.
				int reload = Math.min(12 - vehicle.rounds(), stack.getCount());
				vehicle.setRounds(vehicle.rounds() + reload);
				if (!player.isCreative()) {
					stack.shrink(reload);
				}
				vehicle.level().playSound(null, vehicle.blockPosition(), Rovers.REFUEL_SOUND,
					SoundSource.PLAYERS, 0.8F, 0.65F);
			}
			return InteractionResult.SUCCESS;
		}

		// Any accepted fuel item fills the tank to full capacity for a single item, but only once
		// the tank is completely empty.
		if (vehicle.acceptsFuel(stack)) {
			int supplied = vehicle.fuelCapacity();
			if (vehicle.fuelTicks() > 0) {
				if (!vehicle.level().isClientSide()) {
					player.sendOverlayMessage(Component.translatable("message.yueyue.vehicle_fuel_remaining"));
				}
				return InteractionResult.FAIL;
			}
			if (!vehicle.level().isClientSide()) {
				vehicle.setFuelTicks(supplied);
				if (!player.isCreative()) {
					stack.shrink(1);
				}
				vehicle.level().playSound(null, vehicle.blockPosition(), Rovers.REFUEL_SOUND,
					SoundSource.PLAYERS, 0.8F, 1.0F);
			}
			return InteractionResult.SUCCESS;
		}

		if (vehicle.getPassengers().size() >= vehicle.passengerCapacity()) {
			return InteractionResult.PASS;
		}

		if (!vehicle.level().isClientSide()) {
			player.startRiding(vehicle);
			// Fuel is shown in seconds by dividing ticks by 20, so 1200 ticks left reads as 60.
			player.sendOverlayMessage(vehicle.nuclear()
				? Component.translatable("message.yueyue.infinite_power")
				: Component.translatable("message.yueyue.vehicle_fuel", vehicle.fuelTicks() / 20, vehicle.fuelCapacity() / 20));
		}
		return InteractionResult.SUCCESS;
	}
}
