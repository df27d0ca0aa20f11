package dev.astra.rifle;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Server-side shot presentation: muzzle particles and shooter feedback packets. */
public final class GunEffects {
    private GunEffects() {
    }

    /**
     * Shooter feedback — kind 0 fire / 1 bayonet strike / 2 throw — sent to everyone tracking
     * {@code player} and to {@code player} itself.
     */
    public static void feedback(ServerPlayer player, int kind) {
        GunPackets.Effect effect = new GunPackets.Effect(player.getId(), kind);
        for (ServerPlayer observer : PlayerLookup.tracking(player)) {
            // Clients that never registered the effect channel are skipped.
            if (ServerPlayNetworking.canSend(observer, GunPackets.Effect.ID)) {
                ServerPlayNetworking.send(observer, effect);
            }
        }
        // The shooter is sent the effect separately, and is skipped when it has no network
        // connection.
        if (player.connection != null && ServerPlayNetworking.canSend(player, GunPackets.Effect.ID)) {
            ServerPlayNetworking.send(player, effect);
        }
    }

    /** Muzzle effects in front of {@code player}'s eye, along the look direction. */
    public static void muzzle(ServerPlayer player, boolean boost) {
        ServerLevel world = player.level();
        Vec3 look = player.getViewVector(1.0f);
        // One block ahead of the eye, a little below it.
        Vec3 at = player.getEyePosition().add(look.scale(1.0)).add(0.0, -0.2, 0.0);
        muzzleAt(player, at, look, boost);
    }

    /**
     * The muzzle effects at an explicit point and facing — the shared core of {@link #muzzle}.
     */
    public static void muzzleAt(ServerPlayer player, Vec3 at, Vec3 look, boolean boost) {
        ServerLevel world = player.level();

        // Boosted shots emit 5 flames and 7 smoke particles instead of 1 and 2. They also eject no
        // casing.
        world.sendParticles(ParticleTypes.SMALL_FLAME, at.x, at.y, at.z,
                boost ? 5 : 1, 0.025, 0.025, 0.025, 0.02); // close flash
        world.sendParticles(ParticleTypes.SMOKE, at.x, at.y, at.z, boost ? 7 : 2, 0.04, 0.04, 0.04, 0.03);
        if (!boost) {
            // The casing ejects behind the muzzle, off to the right-hand side.
            Vec3 right = new Vec3(-look.z, 0.0, look.x).normalize();
            Vec3 chamber = at.subtract(look.scale(0.5)).add(right.scale(0.3));
            // With no known weapon spec, the casing shows the plain bullet item.
            WeaponSpec spec = Magazines.spec(Magazines.weapon(player));
            world.sendParticles(new ItemParticleOption(ParticleTypes.ITEM,
                            spec != null ? spec.ammunition() : AstraRifle.BULLET),
                    chamber.x, chamber.y, chamber.z, 1, 0.03, 0.03, 0.03, 0.06);
        }
        // Every muzzle effect also sends fire feedback, kind 0.
        feedback(player, 0);
    }

}
