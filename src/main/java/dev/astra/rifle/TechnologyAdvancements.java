/*
 * Drives a chain of technology advancements by granting criteria one at a time from gameplay
 * events. step grants the next unmet criterion of an advancement, so an advancement with several
 * criteria works as a counter. A server tick handler samples each player's ride every tick and,
 * once per second, checks nearby sea creatures and the final goal. Ride samples live in a map
 * keyed by player UUID. The map drops a player's sample on disconnect, when they are not driving a
 * qualifying vehicle, or when the ride's advancement is done, and is cleared when the server
 * stops.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class TechnologyAdvancements {
    /**
     * The last sampled vehicle and position, plus the distance carried toward the next ten-block
     * step.
     */
    private record RideSample(Entity vehicle, Vec3 position, double remainder) {}

    /**
     * Entries hold ride progress between ticks; a missing entry means the next sample starts from
     * zero.
     */
    private static final Map<UUID, RideSample> RIDES = new HashMap<>();

    /**
     * Advancement ids sit under technology/; a null result means no such advancement is loaded,
     * which done treats as not done and step ignores.
     */
    public static AdvancementHolder entry(ServerPlayer player, String path) {
        return player.level().getServer().getAdvancements().get(AstraRifle.id("technology/" + path));
    }

    public static boolean done(ServerPlayer player, String path) {
        AdvancementHolder advancement = entry(player, path);
        return advancement != null && player.getAdvancements().getOrStartProgress(advancement).isDone();
    }

    public static void step(ServerPlayer player, String path) {
        if (player == null || player.isSpectator()) return;
        AdvancementHolder advancement = entry(player, path);
        if (advancement == null) return;
        PlayerAdvancements advancements = player.getAdvancements();
        AdvancementProgress progress = advancements.getOrStartProgress(advancement);
        if (progress.isDone()) return;
        // Grants exactly one remaining criterion per call, in the set's iteration order, so an
        // advancement with N criteria needs N calls.
        Iterator<String> criteria = progress.getRemainingCriteria().iterator();
        if (criteria.hasNext()) advancements.award(advancement, criteria.next());
    }

    public static void oilExtracted(ServerPlayer owner, int drops) {
        if (owner == null || drops <= 0) return;
        step(owner, "root");
        step(owner, "oil/pumping");
        // At most 64 steps per call, stopping early once the advancement completes; for example
        // 100 drops on a fresh player grant up to 64 criteria.
        for (int index = 0; index < Math.min(64, drops) && !done(owner, "oil/automation"); index++) {
            step(owner, "oil/automation");
        }
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(TechnologyAdvancements::tick);
        // Dropping the sample on disconnect stops a reconnect from measuring distance against an
        // old entry.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> RIDES.remove(handler.player.getUUID()));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> RIDES.clear());
    }

    /** Samples rides every tick and scans each player's surroundings once per second. */
    public static void tick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sampleRide(player);
            // Uses the global tick counter, so every player is scanned on the same tick, once each
            // 20 ticks.
            if (server.getTickCount() % 20 == 0) {
                observeMarineLife(player);
                evaluateFinal(player);
            }
        }
    }

    /** Awards the final goal only when every earlier branch has been completed. */
    public static void evaluateFinal(ServerPlayer player) {
        if (done(player, "modern_world")
                || !done(player, "materials/all_metals")
                || !done(player, "oil/automation")
                || !done(player, "mobility/nuclear_trip")
                || !done(player, "nuclear/power_station")) return;
        step(player, "modern_world");
    }

    public static void observeMarineLife(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator()) return;
        // The search box reaches 32 blocks each way, and the filter narrows it to a 32-block
        // sphere, since 1024 is 32 squared.
        for (WhaleEntity whale : player.level().getEntitiesOfClass(WhaleEntity.class, player.getBoundingBox().inflate(32.0),
                entity -> entity.isAlive() && player.distanceToSqr(entity) <= 1024.0)) {
            // Only whales the player has line of sight to count.
            if (!player.hasLineOfSight(whale)) continue;
            step(player, "root");
            step(player, "marine/encounter");
            // The enum switch has no default, so every whale kind needs a case for this to
            // compile.
            String species = switch (whale.getKind()) {
                case BLUE -> "blue_whale";
                case ORCA -> "orca";
                case SPERM -> "sperm_whale";
                case HUMPBACK -> "humpback_whale";
            };
            step(player, "marine/" + species);
        }
        // Checked on every scan even with no whale nearby, so all_whales is granted once all four
        // species are done.
        if (done(player, "marine/blue_whale") && done(player, "marine/orca")
                && done(player, "marine/sperm_whale") && done(player, "marine/humpback_whale")) {
            step(player, "marine/all_whales");
        }
        for (LivingEntity creature : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(32.0), entity -> (entity instanceof GiantSquidEntity
                        || entity instanceof WhiteSharkEntity) && entity.isAlive()
                        && player.distanceToSqr(entity) <= 1024.0)) {
            if (!player.hasLineOfSight(creature)) continue;
            step(player, "root");
            step(player, "marine/encounter");
            // Any creature passing the filter that is not a giant squid is a white shark.
            step(player, creature instanceof GiantSquidEntity ? "marine/giant_squid" : "marine/white_shark");
        }
    }

    /** Samples horizontal vehicle motion and advances the ride goal once per ten blocks. */
    public static void sampleRide(ServerPlayer player) {
        Entity vehicle = player.getVehicle();
        // Passengers who are not the controlling rider get no progress and lose any sample.
        if (player.isSpectator() || !player.isAlive() || vehicle == null || vehicle.getControllingPassenger() != player) {
            RIDES.remove(player.getUUID());
            return;
        }
        String path;
        if (vehicle instanceof SubmarineEntity submarine) {
            // Submarine distance only counts while the hull is wet.
            if (!submarine.hullWet()) {
                RIDES.remove(player.getUUID());
                return;
            }
            path = submarine.nuclear() ? "marine/nuclear_voyage" : "marine/submerged_voyage";
            // A deep dive counts at 20 or more blocks below sea level; with sea level 63 the
            // submarine must be at Y 43 or lower.
            if (submarine.getY() <= player.level().getSeaLevel() - 20) step(player, "marine/deep_dive");
        } else if (vehicle instanceof BicycleEntity) {
            path = "mobility/pedal";
        } else if (vehicle instanceof RoverEntity rover) {
            // The order of checks matters: a nuclear rover counts toward the nuclear trip even if
            // it is also a speedboat or a tank.
            if (rover.nuclear()) path = "mobility/nuclear_trip";
            else if (rover instanceof SpeedboatEntity) path = "mobility/water_trip";
            else if (rover.tank()) {
                // Tanks earn no ride progress.
                RIDES.remove(player.getUUID());
                return;
            }
            else path = "mobility/road_trip";
        } else {
            RIDES.remove(player.getUUID());
            return;
        }
        // Once the path's advancement is done, sampling stops for that ride.
        if (done(player, path)) {
            RIDES.remove(player.getUUID());
            return;
        }

        Vec3 current = vehicle.position();
        RideSample previous = RIDES.get(player.getUUID());
        double remainder = 0.0;
        // Distance only builds up against the same vehicle instance; a first sample or a changed
        // vehicle starts from zero.
        if (previous != null && previous.vehicle == vehicle) {
            double walked = Math.hypot(current.x - previous.position.x, current.z - previous.position.z);
            // More than 8 blocks of horizontal movement in one tick, or a non-finite value, is not
            // counted and also discards the carried remainder.
            if (Double.isFinite(walked) && walked <= 8.0) remainder = previous.remainder + walked;
        }
        // Each full ten blocks grants one criterion; for example a remainder of 9.5 plus 0.7 gives
        // 10.2, so one step is granted and 0.2 carries over.
        while (remainder >= 10.0) {
            step(player, "root");
            step(player, path);
            remainder -= 10.0;
        }
        RIDES.put(player.getUUID(), new RideSample(vehicle, current, remainder));
    }
}
