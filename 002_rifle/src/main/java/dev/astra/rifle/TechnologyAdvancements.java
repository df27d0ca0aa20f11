/*
 * Tracks the mod's "technology/" advancements and grants them one criterion per step call, so an
 * advancement with several criteria works as a counter. Gameplay hooks feed those steps:
 * oilExtracted for oil pumping, and sampleRide, which turns horizontal vehicle travel into one
 * step for every 10 blocks. initialize registers a tick handler that samples every player's ride
 * each tick and checks the final modern_world advancement every 20 ticks. RIDES holds each
 * player's last ride sample between ticks and is cleared on disconnect and when the server stops.
 */
package dev.astra.rifle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class TechnologyAdvancements {
    /**
     * remainder is travelled distance not yet turned into a step; after each sample it lies in [0,
     * 10).
     */
    private record RideSample(Entity vehicle, Vec3 position, double remainder) {
    }

    /**
     * Keyed by player UUID; sampleRide removes a player's entry whenever they stop qualifying for
     * distance, so the next valid tick starts from zero.
     */
    private static final Map<UUID, RideSample> RIDES = new HashMap<>();

    /**
     * Yields null when no advancement with this id is loaded, and every caller here checks for
     * that.
     */
    public static AdvancementHolder entry(ServerPlayer player, String path) {
        return player.level().getServer().getAdvancements()
                .get(AstraRifle.id("technology/" + path));
    }

    public static boolean done(ServerPlayer player, String path) {
        AdvancementHolder entry = entry(player, path);
        return entry != null && player.getAdvancements()
                .getOrStartProgress(entry).isDone();
    }

    /**
     * Does nothing for a null player, a spectator, a missing advancement or one already done.
     */
    public static void step(ServerPlayer player, String path) {
        if (player == null || player.isSpectator()) return;
        AdvancementHolder entry = entry(player, path);
        if (entry == null) return;
        PlayerAdvancements advancements = player.getAdvancements();
        AdvancementProgress progress =
                advancements.getOrStartProgress(entry);
        if (progress.isDone()) return;
        Iterator<String> remaining = progress.getRemainingCriteria()
                .iterator();
        // Only the first remaining criterion the iterator returns is awarded, so N open criteria
        // need N calls to complete.
        if (remaining.hasNext())
            advancements.award(entry, remaining.next());
    }

    public static void oilExtracted(ServerPlayer owner, int count) {
        if (owner == null || count <= 0) return;
        step(owner, "root");
        step(owner, "oil/pumping");
        // At most 64 steps per call, and the loop stops as soon as automation is done; for
        // example, count 100 with 10 criteria left gives 10 steps.
        for (int awarded = 0; awarded < Math.min(64, count)
                && !done(owner, "oil/automation"); ++awarded)
            step(owner, "oil/automation");
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK
                .register(TechnologyAdvancements::tick);
        // Dropping the sample means a player who reconnects starts measuring from zero.
        ServerPlayConnectionEvents.DISCONNECT
                .register((handler, server) -> RIDES
                        .remove(handler.player.getUUID()));
        ServerLifecycleEvents.SERVER_STOPPED
                .register(server -> RIDES.clear());
    }

    public static void tick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sampleRide(player);
            // The tick count modulo 20 limits the five advancement lookups in evaluateFinal to one
            // tick in twenty.
            if ((server.getTickCount() % 20) == 0)
                evaluateFinal(player);
        }
    }

    public static void evaluateFinal(ServerPlayer player) {
        // Grants modern_world only when it is still open and all four prerequisite advancements
        // are done.
        if (done(player, "modern_world") ||
                !done(player, "materials/all_metals") ||
                !done(player, "oil/automation") ||
                !done(player, "mobility/nuclear_trip") ||
                !done(player, "nuclear/power_station"))
            return;
        step(player, "modern_world");
    }

    public static void sampleRide(ServerPlayer player) {
        Entity vehicle = player.getVehicle();
        if (player.isSpectator() || !player.isAlive() || vehicle == null) {
            RIDES.remove(player.getUUID());
            return;
        }
        // Only the passenger controlling the vehicle earns distance.
        if (vehicle.getControllingPassenger() != player) {
            RIDES.remove(player.getUUID());
            return;
        }
        String path;
        if (vehicle instanceof BicycleEntity)
            path = "mobility/pedal";
        else if (vehicle instanceof RoverEntity rover) {
            // The nuclear check comes first, so any nuclear rover counts toward nuclear_trip,
            // while a non-nuclear tank maps to null and earns nothing.
            path = rover.nuclear() ? "mobility/nuclear_trip"
                    : (rover instanceof SpeedboatEntity
                            ? "mobility/water_trip"
                            : rover.tank() ? null
                                    : "mobility/road_trip");
            if (path == null) {
                RIDES.remove(player.getUUID());
                return;
            }
        } else {
            RIDES.remove(player.getUUID());
            return;
        }
        // Once the target advancement is done, sampling stops and the stored state is dropped.
        if (done(player, path)) {
            RIDES.remove(player.getUUID());
            return;
        }
        Vec3 position = vehicle.position();
        RideSample previous = RIDES.get(player.getUUID());
        double remainder = 0.0D;
        // Distance carries over only when the same vehicle instance was sampled on the previous
        // tick; a new vehicle starts again from 0.
        if (previous != null && previous.vehicle == vehicle) {
            double moved = Math.hypot(position.x - previous.position.x,
                    position.z - previous.position.z);
            // A jump of more than 8 blocks in one tick, or a non-finite distance, is discarded,
            // and the remainder already built up is also lost, because remainder stays 0.
            if (Double.isFinite(moved) && moved <= 8.0D)
                remainder = previous.remainder + moved;
        }
        // For example, a remainder of 9.5 plus 0.7 moved gives 10.2, which awards one root step
        // and one path step and carries 0.2 forward.
        while (remainder >= 10.0D) {
            remainder -= 10.0D;
            step(player, "root");
            step(player, path);
        }
        // The stored position becomes the baseline for measuring the next tick's movement.
        RIDES.put(player.getUUID(),
                new RideSample(vehicle, position, remainder));
    }

}
