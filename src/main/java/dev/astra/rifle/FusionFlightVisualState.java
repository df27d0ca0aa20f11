/*
 * Keeps clients informed of each player's fusion-flight strength, a value derived from whether
 * they fly wearing the chestplate and how fast. Every fifth server tick the value is computed per
 * player and sent as a State payload to players tracking them and to the player themself. LAST
 * stores the last value sent per UUID, so an idle player costs one zero packet and then nothing.
 * initialize must run once to register both the payload type and the tick handler.
 */
package dev.astra.rifle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class FusionFlightVisualState {
    /**
     * The last strength sent per player UUID; entries for players no longer online are pruned on
     * each update.
     */
    private static final Map<UUID, Integer> LAST = new HashMap<>();

    private FusionFlightVisualState() {
    }

    /**
     * The payload carries the entity id and strength, both as variable-length ints.
     */
    public record State(int entityId, int strength) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<State> ID = new CustomPacketPayload.Type<>(AstraRifle.id("fusion_flight_visual"));
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            State::entityId,
            ByteBufCodecs.VAR_INT,
            State::strength,
            State::new
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    /** 0 when not flying with the chestplate, otherwise 1..255 scaled by flying speed. */
    public static int strength(ServerPlayer player) {
        if (!FusionFlight.equipped(player) || !player.getAbilities().mayfly || !player.getAbilities().flying) return 0;
        var speed = player.getAbilities().getFlyingSpeed();
        var base = 0.05F;
        // 0.05 is the default fly speed; speed 0.05 gives boost 0 and strength 1, 0.115 gives 0.5
        // and 1 + 127 = 128, and 0.18 or more gives 255. Slower speeds clamp to 1, so a flying
        // player never reads 0.
        var boost = Math.clamp((speed - base) / (0.18F - base), 0.0F, 1.0F);
        return 1 + Math.round(boost * 254.0F);
    }

    public static void initialize() {
        PayloadTypeRegistry.clientboundPlay().register(State.ID, State.CODEC);
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Updates run only on ticks divisible by 5.
            if (server.getTickCount() % 5 != 0) return;
            LAST.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
            for (var player : server.getPlayerList().getPlayers()) {
                var next = strength(player);
                var previous = LAST.getOrDefault(player.getUUID(), 0);
                // Skipping only when both values are 0 means the drop to 0 is still sent once;
                // nonzero values are resent every update even when unchanged.
                if (next == 0 && previous == 0) continue;
                var packet = new State(player.getId(), next);
                for (var viewer : PlayerLookup.tracking(player)) {
                    if (ServerPlayNetworking.canSend(viewer, State.ID)) ServerPlayNetworking.send(viewer, packet);
                }
                // The player also needs their own state, so it is sent to them separately from the
                // trackers.
                if (ServerPlayNetworking.canSend(player, State.ID)) ServerPlayNetworking.send(player, packet);
                LAST.put(player.getUUID(), next);
            }
        });
    }
}
