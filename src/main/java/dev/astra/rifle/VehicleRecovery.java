package dev.astra.rifle;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Hitting a bicycle or rover with a pickaxe packs it back into its item instead of damaging it.
 * The cargo spills as loose items and the chassis drops where the vehicle stood.
 */
public final class VehicleRecovery {
    private static final double REACH_SQR = 6 * 6;

    private VehicleRecovery() {}

    /**
     * True when this attack is a recovery attempt: a non-spectator holding a pickaxe hits a vehicle.
     */
    public static boolean handles(Player player, Entity target) {
        return (target instanceof BicycleEntity || target instanceof RoverEntity) && !player.isSpectator()
                && player.getMainHandItem().is(ItemTags.PICKAXES);
    }

    /**
     * Packs the vehicle on the server. Refused for a removed vehicle, a caller without a pickaxe
     * or one out of reach; the vehicle then stays as it is.
     */
    public static boolean recover(Player player, Entity target) {
        if (!handles(player, target) || target.isRemoved() || player.distanceToSqr(target) > REACH_SQR
                || !(target.level() instanceof ServerLevel world)) return false;
        ItemStack chassis = target instanceof BicycleEntity bike ? bike.asItem() : ((RoverEntity) target).asItem();
        chassis.remove(DataComponents.CONTAINER);
        target.ejectPassengers();
        ((CargoCarrier) target).cargo().dropContents(world, true);
        ItemEntity drop = new ItemEntity(world, target.getX(), target.getY(), target.getZ(), chassis);
        drop.setDefaultPickUpDelay();
        world.addFreshEntity(drop);
        world.playSound(null, target.blockPosition(), SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.PLAYERS, 0.7F, 1.1F);
        target.discard();
        return true;
    }

    /**
     * Melee damage from a pickaxe reaches hurtServer when the attack bypassed Player.attack; it is
     * turned into a recovery. True means the hit is handled and deals no damage.
     */
    public static boolean fromDamage(Entity vehicle, DamageSource source) {
        if (!source.is(DamageTypes.PLAYER_ATTACK) || !(source.getEntity() instanceof Player player)
                || !handles(player, vehicle)) return false;
        recover(player, vehicle);
        return true;
    }
}
