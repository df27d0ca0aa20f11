package dev.astra.rifle;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The single place deciding what an attack does: tank cannon, mounted gun, grenade throw, bayonet
 * strike or rifle shot.
 */
public final class GunActions {
    /** Bayonet reach, in blocks. */
    public static final double BAYONET_REACH = 3.0;

    /** True while the dispatched attack is the bayonet melee strike itself; per thread. */
    private static final ThreadLocal<Boolean> MELEE = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private GunActions() {}

    /** True while the dispatched attack is bayonet melee (see {@link #MELEE}). */
    public static boolean isMeleeDispatch() {
        // True only inside the player.attack call in attack(). Elsewhere it is false.
        return MELEE.get();
    }

    /** Whether attacks by {@code player} are handled here rather than by vanilla. */
    public static boolean handles(Player player) {
        // Must cover the same cases attack() dispatches on, or those attacks would fall through to
        // vanilla handling.
        return (player.getVehicle() instanceof RoverEntity rover && rover.tank())
                || (player instanceof ServerPlayer sp && MountedGuns.gun(sp) != null)
                || player.getMainHandItem().getItem() instanceof RifleItem
                || player.getMainHandItem().is(AstraRifle.GRENADE);
    }

    /**
     * The nearest alive, pickable entity along the player's look within bayonet reach and not behind
     * a block, or null if there is none.
     */
    public static Entity nearbyTarget(Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f);
        BlockHitResult hit = player.level().clip(new ClipContext(eye, eye.add(look.scale(BAYONET_REACH)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // On a miss, the limit is just past reach squared, so an entity exactly at reach still
        // counts. Otherwise entities behind the first block hit are ignored.
        double blocked = hit.getType() == HitResult.Type.MISS ? BAYONET_REACH * BAYONET_REACH + 1.0E-6
                : eye.distanceToSqr(hit.getLocation());
        Entity nearest = null;
        for (Entity entity : player.level().getEntities(player,
                new AABB(eye, eye.add(look.scale(BAYONET_REACH))).inflate(0.1),
                e -> e.isAlive() && !e.isSpectator() && e.isPickable())) {
            if (entity.is(player)) continue;
            AABB box = entity.getBoundingBox();
            // An entity whose box already contains the eye counts as distance 0 and wins.
            Optional<Vec3> clip = box.contains(eye) ? Optional.of(eye) : box.clip(eye, eye.add(look.scale(BAYONET_REACH)));
            // The strict comparison keeps the first entity found on ties. Each hit narrows the
            // limit for the rest.
            if (clip.isPresent() && eye.distanceToSqr(clip.get()) < blocked) {
                blocked = eye.distanceToSqr(clip.get());
                nearest = entity;
            }
        }
        return nearest;
    }

    /** Performs an attack for {@code player}. Returns whether anything was fired, thrown or struck. */
    public static boolean attack(ServerPlayer player) {
        // Priority order is tank, mounted gun, grenade, then rifle. The first match takes the
        // attack.
        if (!player.isAlive() || player.isSpectator()) return false;
        if (player.getVehicle() instanceof RoverEntity rover && rover.tank()) return rover.fire(player);
        MachineGunBlockEntity gun = MountedGuns.gun(player);
        if (gun != null) return Ballistics.fireMounted(player, gun);
        if (player.getMainHandItem().is(AstraRifle.GRENADE)) return GrenadeItem.throwGrenade(player);
        if (!(player.getMainHandItem().getItem() instanceof RifleItem rifle)) return false;
        Entity target = rifle.hasBayonet() ? nearbyTarget(player) : null;
        if (target != null) {
            // With a target in reach but the swing not recharged, nothing happens. The rifle does
            // not fire instead.
            if (player.getAttackStrengthScale(0.0f) < 0.9f) return false;
            MELEE.set(true);
            try {
                player.attack(target);
            } finally {
                // Cleared in finally, so an exception inside attack cannot leave the flag set on
                // this thread.
                MELEE.remove();
            }
            player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
            GunEffects.feedback(player, 1);
            return true;
        }
        // Without a bayonet, or with no target in reach, the rifle shoots.
        return Ballistics.tryFire(player);
    }

}
