/*
 * Drives client-side thrust visuals and sounds for players wearing the fusion chestplate. A
 * network receiver records, per entity id, the tick of the latest state packet and its strength in
 * a shared Effect map. On each client tick, players that have an entry are processed nearest
 * first. Their energy and boost ease toward targets, start and stop sounds and spark bursts play
 * on transitions, a looping thrust sound follows each nearby flyer, and exhaust particles are
 * drawn from a shared per-tick budget. The renderer then reads the interpolated values through
 * animate to spread the wings, and debug reports the counters.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.FusionFlight;
import dev.astra.rifle.FusionFlightSounds;
import dev.astra.rifle.FusionFlightVisualState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.Vec3;

public final class FusionFlightEffects {
    /**
     * Keyed by entity id. It is only touched on the client thread, because the receiver defers its
     * work through execute.
     */
    private static final Map<Integer, Effect> STATES = new HashMap<>();
    /**
     * The level seen on the previous tick; a change to it resets all state.
     */
    private static ClientLevel world;
    /**
     * Client tick counter. It advances only while a level and a player exist, and it is the clock
     * behind the seen timestamps.
     */
    private static int age;
    /**
     * Counters from here down are read only by debug.
     */
    private static int packets;
    private static int startBursts;
    private static int particles;
    private static int loopsStarted;
    private static int loopsStopped;
    private static int renderedWings;
    private static float lastRenderedSpread;

    private static final DustParticleOptions CYAN = new DustParticleOptions(0x54E9FF, 0.85f);
    private static final DustParticleOptions PALE = new DustParticleOptions(0xE9FDFF, 1.1f);

    private FusionFlightEffects() {}

    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(FusionFlightVisualState.State.ID, (payload, context) ->
            context.client().execute(() -> {
                // Packets that arrive while no level is loaded are dropped.
                if (context.client().level == null) return;
                Effect state = STATES.computeIfAbsent(payload.entityId(), ignored -> new Effect());
                state.seen = age;
                // Strength is clamped to 0..255. Zero keeps the effect off even while packets keep
                // arriving.
                state.authority = Math.clamp(payload.strength(), 0, 255);
                packets++;
            }));
        ClientTickEvents.END_CLIENT_TICK.register(FusionFlightEffects::tick);
    }

    /**
     * Ends every running loop before dropping the states, so no thrust sound outlives its entry.
     */
    private static void clear() {
        for (var state : STATES.values()) if (state.loop != null) state.loop.end();
        STATES.clear();
    }

    private static void tick(Minecraft client) {
        // Any level change, including to null on disconnect, clears all entries; age keeps
        // counting.
        if (client.level != world) { clear(); world = client.level; }
        if (world == null || client.player == null) return;
        age++;
        // Up to 48 particles per tick are shared across all players, and up to 8 loops may play.
        // Sorting nearest first gives both to the closest players.
        int budget = 48, audibles = 0;
        var actors = new ArrayList<>(world.players());
        actors.sort(Comparator.comparingDouble(player -> player.distanceToSqr(client.player)));
        for (var actor : actors) {
            var state = STATES.get(actor.getId());
            if (state == null) continue;
            boolean equipped = actor.isAlive() && !actor.isSpectator()
                && actor.getItemBySlot(EquipmentSlot.CHEST).is(FusionFlight.CHESTPLATE)
                && !actor.getItemBySlot(EquipmentSlot.CHEST).isBroken();
            // Active only with an unbroken chestplate, a packet within the last 35 ticks and
            // positive authority. The local player must also be flying with flight allowed.
            boolean on = equipped && age - state.seen < 35 && state.authority > 0;
            if (actor == client.player) on &= actor.getAbilities().flying && actor.getAbilities().mayfly;
            // The previous values are saved before easing so animate can interpolate between
            // ticks.
            state.previousEnergy = state.energy;
            state.previousBoost = state.boost;
            // Energy moves 0.125 per tick, so it takes 8 ticks from 0 to 1. Boost maps authority
            // 1..255 onto 0..1; for example, 128 gives 127/254 = 0.5.
            state.energy = approach(state.energy, on ? 1 : 0, 0.125f);
            float boost = on ? Math.clamp((state.authority - 1) / 254f, 0, 1) : 0;
            state.boost = approach(state.boost, boost, 0.09f);
            // back is the horizontal direction opposite the player's yaw, and side is
            // perpendicular to it. The center sits 1.12 above the feet and 0.95 behind.
            var back = Vec3.directionFromRotation(0, actor.getYRot()).scale(-1);
            var side = new Vec3(-back.z, 0, back.x);
            var center = actor.position().add(0, 1.12, 0).add(back.scale(0.95));
            // Compared squared, so nearby means within 48 blocks (2304).
            boolean nearby = actor.distanceToSqr(client.player) < 48 * 48;
            // On the rising edge, 8 sparks are spaced 45 degrees apart on a ring of radius 0.28 in
            // the side and vertical plane. Each spark uses up budget.
            if (on && !state.active && nearby) {
                startBursts++;
                client.getSoundManager().play(new SimpleSoundInstance(FusionFlightSounds.START, SoundSource.PLAYERS, 0.22f, 1.7f, actor.getRandom(), center.x, center.y, center.z));
                for (int i = 0; i < 8 && budget > 0; i++, budget--) {
                    double theta = i * Math.PI / 4;
                    emit(world, ParticleTypes.ELECTRIC_SPARK, center.add(side.scale(Math.cos(theta) * 0.28)).add(0, Math.sin(theta) * 0.28, 0), back.scale(0.04));
                }
            }
            if (!on && state.active && nearby) client.getSoundManager().play(new SimpleSoundInstance(FusionFlightSounds.STOP, SoundSource.PLAYERS, 0.07f, 1.8f, actor.getRandom(), center.x, center.y, center.z));
            state.active = on;
            // audibles increments only after the first two tests pass, so it counts audible
            // candidates only. The ninth candidate sees 8 and falls into the else branch, which
            // ends its loop.
            if (nearby && state.energy > 0.01f && audibles++ < 8) {
                if (state.loop == null || state.loop.isStopped()) {
                    state.loop = new EngineLoop(actor.getId(), state);
                    // lastLoop outlives the cleared loop field so debug can still ask the sound
                    // manager about it.
                    state.lastLoop = state.loop;
                    client.getSoundManager().play(state.loop);
                    loopsStarted++;
                }
            } else if (state.loop != null) {
                state.loop.end();
                state.loop = null;
            }
            if (!nearby || state.energy < 0.02f || budget <= 0) continue;
            // Exhaust is emitted every tick above 0.2 boost, otherwise every third tick.
            int interval = state.boost > 0.2f ? 1 : 3;
            if (age % interval != 0) continue;
            for (int side_sign : new int[] {-1, 1}) {
                // Each of the two nozzles sits 0.4 to 0.56 to the side as energy rises.
                var nozzle = center.add(side.scale(side_sign * (0.4 + 0.16 * state.energy)));
                // Backward speed grows from 0.025 to 0.225 with boost, and downward drift shrinks
                // from 0.095 to 0.035. Three quarters of the player's own motion is added.
                var exhaust = back.scale(0.025 + 0.20 * state.boost).add(0, -0.035 - 0.06 * (1 - state.boost), 0).add(actor.getDeltaMovement().scale(0.75));
                if (budget-- > 0) emit(world, CYAN, nozzle, exhaust);
                // The second particle flies 1.5 times faster and becomes an end rod above 0.5
                // boost. The budget is tested before each decrement, so it may end the tick below
                // zero.
                if (budget-- > 0) emit(world, state.boost > 0.5f ? ParticleTypes.END_ROD : PALE, nozzle, exhaust.scale(1.5));
            }
        }
        // An entry is dropped only when its entity is gone from the level and no packet came for
        // 40 ticks. Its loop is ended first.
        STATES.entrySet().removeIf(entry -> {
            if (world.getEntity(entry.getKey()) != null || age - entry.getValue().seen < 40) return false;
            if (entry.getValue().loop != null) entry.getValue().loop.end();
            return true;
        });
    }

    /**
     * Steps toward target without overshooting; for example, 0.95 toward 1 by 0.125 gives 1.
     */
    private static float approach(float current, float target, float step) {
        return current < target ? Math.min(target, current + step) : Math.max(target, current - step);
    }

    private static void emit(ClientLevel level, ParticleOptions type, Vec3 position, Vec3 velocity) {
        level.addParticle(type, position.x, position.y, position.z, velocity.x, velocity.y, velocity.z);
        particles++;
    }

    /**
     * Only runs for chest equipment that is the chestplate. Without an entry, energy and boost are
     * 0, which gives the resting pose. At full energy and boost, elytraRotZ reaches -1.1618 plus a
     * flutter of at most 0.016.
     */
    public static void animate(Avatar entity, AvatarRenderState state, float partialTick) {
        if (!state.chestEquipment.is(FusionFlight.CHESTPLATE)) return;
        var client = STATES.get(entity.getId());
        float energy = client == null ? 0 : Mth.lerp(partialTick, client.previousEnergy, client.energy);
        float boost = client == null ? 0 : Mth.lerp(partialTick, client.previousBoost, client.boost);
        float flutter = (float) Math.sin((entity.tickCount + partialTick) * 0.18f) * 0.016f * energy;
        state.elytraRotX = 0.2618f + 0.18f * energy + 0.08f * boost;
        state.elytraRotY = 0.1f * energy + 0.1f * boost;
        state.elytraRotZ = -0.2618f - 0.55f * energy - 0.35f * boost + flutter;
        // Stored negated so debug reports the spread as a positive angle.
        lastRenderedSpread = -state.elytraRotZ;
        renderedWings++;
    }

    /**
     * Returns global counters plus per-entity values, using zeros and false when the id has no
     * entry. loopAlive reflects this code's own handle, while loopActuallyPlaying asks the sound
     * manager.
     */
    public static Map<String, Object> debug(int entityId) {
        var state = STATES.get(entityId);
        var result = new LinkedHashMap<String, Object>();
        result.put("authorityPackets", packets);
        result.put("startBursts", startBursts);
        result.put("particles", particles);
        result.put("loopsStarted", loopsStarted);
        result.put("loopsStopped", loopsStopped);
        result.put("renderedWings", renderedWings);
        result.put("lastRenderedSpread", lastRenderedSpread);
        result.put("energy", state == null ? 0f : state.energy);
        result.put("boost", state == null ? 0f : state.boost);
        result.put("authority", state == null ? 0 : state.authority);
        result.put("loopAlive", state != null && state.loop != null && !state.loop.isStopped());
        result.put("loopActuallyPlaying", state != null && state.lastLoop != null && Minecraft.getInstance().getSoundManager().isActive(state.lastLoop));
        return result;
    }

    private static final class Effect {
        /**
         * seen is the age of the last packet; authority is the clamped packet strength.
         */
        int seen, authority;
        float energy, previousEnergy, boost, previousBoost;
        boolean active; EngineLoop loop; EngineLoop lastLoop;
    }

    /**
     * Looping thrust sound that follows its entity and reads volume and pitch from the shared
     * Effect on every sound tick.
     */
    private static final class EngineLoop extends AbstractTickableSoundInstance {
        private final int entityId; private final Effect state; private boolean ended;
        EngineLoop(int entityId, Effect state) {
            super(FusionFlightSounds.THRUST, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            // Starts almost silent until its first tick sets the real volume.
            this.entityId = entityId; this.state = state; looping = true; delay = 0; volume = 0.01f;
            var actor = Minecraft.getInstance().level.getEntity(entityId);
            if (actor != null) { x = actor.getX(); y = actor.getY() + 1; z = actor.getZ(); }
        }
        /**
         * Guarded so each loop is counted as stopped only once, whichever of its several callers
         * ends it first.
         */
        void end() { if (!ended) { ended = true; loopsStopped++; stop(); } }
        @Override public void tick() {
            var client = Minecraft.getInstance();
            var actor = client.level == null ? null : client.level.getEntity(entityId);
            // The loop ends itself once the entity is gone or dead or its energy has faded out.
            if (actor == null || !actor.isAlive() || state.energy <= 0.01f) { end(); return; }
            x = actor.getX(); y = actor.getY() + 1; z = actor.getZ();
            // At full energy, volume runs from 0.035 at no boost to 0.14 at full boost, and pitch
            // from 0.8 to 1.25.
            volume = (0.035f + 0.105f * state.boost) * state.energy; pitch = 0.8f + 0.45f * state.boost;
        }
    }
}
