/*
 * Drives the technology advancement tree by awarding one criterion at a time. step grants the next
 * remaining criterion of a named advancement; oilExtracted and sampleRide call it as play goes on,
 * and evaluateFinal grants modern_world once four other advancements are done. initialize must run
 * once: it hooks the server tick, which samples every player's ride each tick and checks the final
 * goal every 20 ticks. It also drops ride samples on disconnect and on server stop. RIDES, keyed
 * by player UUID, is the only shared state.
 */
package dev.astra.rifle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class TechnologyAdvancements {
    /**
     * The vehicle seen on the last tick, where it was, and the distance carried forward that has
     * not yet filled a 10-block step.
     */
    private record RideSample(Entity vehicle, Vec3 position, double remainder) {}
    private static final Map<UUID, RideSample> RIDES = new HashMap<>();

    public static AdvancementHolder entry(ServerPlayer player, String path) {
        // Looks up ids under the technology/ prefix; every caller treats a null result as a
        // missing advancement and does nothing.
        return player.level().getServer().getAdvancements().get(AstraRifle.id("technology/" + path));
    }
    public static boolean done(ServerPlayer player, String path) {
        var entry = entry(player, path);
        return entry != null && player.getAdvancements().getOrStartProgress(entry).isDone();
    }
    // Awards the next remaining criterion of the technology advancement, if any.
    public static void step(ServerPlayer player, String path) {
        if (player == null || player.isSpectator()) return;
        var entry = entry(player, path); if (entry == null) return;
        var tracker = player.getAdvancements(); var progress = tracker.getOrStartProgress(entry);
        if (progress.isDone()) return;
        // Only one criterion is awarded per call, and the iteration order of the remaining
        // criteria decides which one.
        var names = progress.getRemainingCriteria().iterator(); if (names.hasNext()) tracker.award(entry, names.next());
    }

    // Each extracted unit advances the automation goal by one step, at most 64 per call.
    public static void oilExtracted(ServerPlayer owner, int count) {
        if (owner == null || count <= 0) return;
        step(owner,"root"); step(owner,"oil/pumping");
        // For example, count 100 gives at most 64 steps, and the loop stops early once
        // oil/automation is done.
        for (int i = 0; i < Math.min(64,count) && !done(owner,"oil/automation"); i++) step(owner,"oil/automation");
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(TechnologyAdvancements::tick);
        ServerPlayConnectionEvents.DISCONNECT.register((handler,server)->RIDES.remove(handler.player.getUUID()));
        ServerLifecycleEvents.SERVER_STOPPED.register(server->RIDES.clear());
    }

    public static void tick(MinecraftServer server) {
        for (var player : server.getPlayerList().getPlayers()) {
            sampleRide(player);
            // The final goal is checked every 20 server ticks rather than on every tick.
            if (server.getTickCount()%20==0) evaluateFinal(player);
        }
    }

    public static void evaluateFinal(ServerPlayer player) {
        if (!done(player,"modern_world") && done(player,"materials/all_metals") && done(player,"oil/automation")
                && done(player,"mobility/nuclear_trip") && done(player,"nuclear/power_station")) step(player,"modern_world");
    }

    // Only distance traveled while the player is an alive, current controlling
    // passenger counts. A sample that jumps more than eight blocks, or a change of
    // vehicle, resets the accumulated distance; every full 10 blocks awards a step.
    public static void sampleRide(ServerPlayer player) {
        var vehicle = player.getVehicle();
        if (player.isSpectator() || !player.isAlive() || vehicle == null || vehicle.getControllingPassenger() != player) {
            RIDES.remove(player.getUUID()); return;
        }
        String path;
        if (vehicle instanceof BicycleEntity) path = "mobility/pedal";
        else if (vehicle instanceof RoverEntity rover) {
            if (rover.nuclear()) path = "mobility/nuclear_trip";
            else if (rover.tank()) { RIDES.remove(player.getUUID()); return; } // oil tanks don't count
            else path = "mobility/road_trip";
        } else { RIDES.remove(player.getUUID()); return; }
        // Once the path's advancement is done, sampling stops and the stored sample is dropped.
        if (done(player,path)) { RIDES.remove(player.getUUID()); return; }
        var position = vehicle.position(); var old = RIDES.get(player.getUUID()); double remainder = 0;
        if (old != null && old.vehicle == vehicle) {
            // Only horizontal distance counts; a move of 3 along x and 4 along z measures 5.
            double tick = Math.hypot(position.x - old.position.x, position.z - old.position.z);
            // A non-finite distance or a jump above 8 blocks leaves remainder at 0, so the old
            // remainder is discarded.
            if (Double.isFinite(tick) && tick <= 8) remainder = old.remainder + tick;
        }
        // A remainder of 23.5 awards two steps and keeps 3.5 for the next tick.
        while (remainder >= 10) { step(player,"root"); step(player,path); remainder -= 10; }
        RIDES.put(player.getUUID(), new RideSample(vehicle, position, remainder));
    }

}
