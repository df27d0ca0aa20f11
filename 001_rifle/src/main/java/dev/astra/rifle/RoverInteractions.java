/*
 * Handles right-clicks on a vehicle in a fixed order: a nuclear drive in hand upgrades a
 * non-nuclear vehicle, sneaking opens storage, shells reload a tank, gasoline refuels a
 * non-nuclear vehicle, and otherwise the player mounts a free vehicle. Only main-hand clicks by
 * non-spectators on a living vehicle are handled. State changes happen on the server; the client
 * returns its result without changing anything.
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

   static InteractionResult interact(RoverEntity vehicle, Player player, InteractionHand hand) {
      if (hand == InteractionHand.MAIN_HAND && !player.isSpectator() && vehicle.isAlive()) {
         ItemStack stack = player.getItemInHand(hand);
         if (stack.is(Rovers.NUCLEAR_DRIVE)) {
            if (vehicle.nuclear()) {
               return InteractionResult.FAIL;
            } else if (vehicle.level().isClientSide()) {
               return InteractionResult.SUCCESS;
            } else {
               // Succeeds only when the upgrade returns a result.
               return VehicleNuclearUpgrade.upgrade(vehicle, player, stack) != null ? InteractionResult.SUCCESS : InteractionResult.FAIL;
            }
         } else if (player.isShiftKeyDown()) {
            VehicleStorage.open(player, vehicle);
            return InteractionResult.SUCCESS;
         } else if (vehicle.tank() && stack.is(Rovers.SHELL)) {
            if (vehicle.rounds() == 12) {
               return InteractionResult.FAIL;
            } else {
               if (!vehicle.level().isClientSide()) {
                  // Loads as many shells as fit: with 9 loaded and a stack of 5, it loads 3 and
                  // takes 3.
                  int n = Math.min(12 - vehicle.rounds(), stack.getCount());
                  vehicle.setRounds(vehicle.rounds() + n);
                  if (!player.isCreative()) {
                     stack.shrink(n);
                  }

                  vehicle.level().playSound(null, vehicle.blockPosition(), Rovers.REFUEL_SOUND, SoundSource.PLAYERS, 0.8F, 0.65F);
               }

               return InteractionResult.SUCCESS;
            }
         } else if (!vehicle.nuclear() && stack.is(Oil.GASOLINE)) {
            // One unit of gasoline fills the tank completely.
            int supplied = vehicle.fuelCapacity();
            // A full tank refuses and keeps the item; any lower level is raised straight to
            // capacity for one item.
            if (vehicle.fuelTicks() == vehicle.fuelCapacity()) {
               if (!vehicle.level().isClientSide()) {
                  player.sendOverlayMessage(Component.translatable("message.yueyue.vehicle_tank_full"));
               }

               return InteractionResult.FAIL;
            } else {
               if (!vehicle.level().isClientSide()) {
                  vehicle.setFuelTicks(supplied);
                  if (!player.isCreative()) {
                     stack.shrink(1);
                  }

                  vehicle.level().playSound(null, vehicle.blockPosition(), Rovers.REFUEL_SOUND, SoundSource.PLAYERS, 0.8F, 1.0F);
               }

               return InteractionResult.SUCCESS;
            }
         } else if (player.isShiftKeyDown() || vehicle.isVehicle()) {
            return InteractionResult.PASS;
         } else {
            if (!vehicle.level().isClientSide()) {
               player.startRiding(vehicle);
               // Fuel is shown in seconds by dividing ticks by 20, so a full tank reads 960 of
               // 960.
               player.sendOverlayMessage(
                  vehicle.nuclear()
                     ? Component.translatable("message.yueyue.infinite_power")
                     : Component.translatable("message.yueyue.vehicle_fuel", vehicle.fuelTicks() / 20, vehicle.fuelCapacity() / 20)
               );
            }

            return InteractionResult.SUCCESS;
         }
      } else {
         return InteractionResult.PASS;
      }
   }
}
