/*
 * Declares the custom network payloads for aiming, triggering, mounting, effects, reload progress,
 * reloading, unloading and firing. Each pairs a Type id built with AstraRifle.id with a
 * StreamCodec. Payloads with fields use StreamCodec.composite, which writes the fields in the
 * listed order and reads them back in that same order to call the record constructor. Payloads
 * without fields use StreamCodec.unit, so they carry no bytes beyond their type id.
 */
package dev.astra.rifle;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class GunPackets {
    /**
     * The private constructor keeps the class from being instantiated, because it only groups the
     * nested payload records.
     */
    private GunPackets() {}

    public record Aim(boolean aiming) implements CustomPacketPayload {
        public static final Type<Aim> ID = new Type<>(AstraRifle.id("aim"));
        /**
         * Writes a single boolean, and decoding passes it straight back to Aim::new.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Aim> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, Aim::aiming, Aim::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return ID; }
    }

    public record Trigger(boolean down) implements CustomPacketPayload {
        public static final Type<Trigger> ID = new Type<>(AstraRifle.id("trigger"));
        /**
         * Same one-boolean layout as Aim, but under its own id, so the two are never confused on
         * the wire.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Trigger> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, Trigger::down, Trigger::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return ID; }
    }

    /**
     * Carries an on/off flag plus integer x, y and z coordinates.
     */
    public record Mount(boolean active, int x, int y, int z) implements CustomPacketPayload {
        public static final Type<Mount> ID = new Type<>(AstraRifle.id("mount"));
        /**
         * The argument order BOOL, x, y, z is the byte order on the wire, so reordering these
         * lines changes the layout that both ends must agree on.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Mount> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, Mount::active,
                ByteBufCodecs.VAR_INT, Mount::x,
                ByteBufCodecs.VAR_INT, Mount::y,
                ByteBufCodecs.VAR_INT, Mount::z,
                Mount::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return ID; }
    }

    /**
     * Names an entity by its numeric id, with kind as an integer code passed through unchanged.
     */
    public record Effect(int entityId, int kind) implements CustomPacketPayload {
        public static final Type<Effect> ID = new Type<>(AstraRifle.id("effect"));
        /**
         * Both fields are VAR_INT, written entityId first and then kind.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Effect> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Effect::entityId,
                ByteBufCodecs.VAR_INT, Effect::kind,
                Effect::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return ID; }
    }

    public record Reload() implements CustomPacketPayload {
        /**
         * The shared instance is the only value the unit codec ever decodes to.
         */
        public static final Reload INSTANCE = new Reload();
        public static final Type<Reload> ID = new Type<>(AstraRifle.id("reload"));
        /**
         * The unit codec writes nothing and always decodes to INSTANCE, so the payload's meaning
         * comes entirely from its type id.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Reload> CODEC = StreamCodec.unit(INSTANCE);
        @Override public Type<? extends CustomPacketPayload> type() { return ID; }
    }

    /**
     * Reports progress as two counts plus a flag, for example remaining 3 of total 10 with
     * unloading false.
     */
    public record ReloadState(int remaining, int total, boolean unloading) implements CustomPacketPayload {
        public static final Type<ReloadState> ID = new Type<>(AstraRifle.id("reload_state"));
        /**
         * Written in the order remaining, total, unloading. Decoding rebuilds the record in that
         * same order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ReloadState> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ReloadState::remaining,
                ByteBufCodecs.VAR_INT, ReloadState::total,
                ByteBufCodecs.BOOL, ReloadState::unloading,
                ReloadState::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return ID; }
    }

    public record Unload() implements CustomPacketPayload {
        public static final Unload INSTANCE = new Unload();
        public static final Type<Unload> ID = new Type<>(AstraRifle.id("unload"));
        /**
         * Works like Reload: no fields, and decoding always yields INSTANCE.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Unload> CODEC = StreamCodec.unit(INSTANCE);
        @Override public Type<? extends CustomPacketPayload> type() { return ID; }
    }

    public record Fire() implements CustomPacketPayload {
        public static final Fire INSTANCE = new Fire();
        public static final Type<Fire> ID = new Type<>(AstraRifle.id("fire"));
        /**
         * Also field-less, so a received Fire carries no data beyond the event itself.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Fire> CODEC = StreamCodec.unit(INSTANCE);
        @Override public Type<? extends CustomPacketPayload> type() { return ID; }
    }
}
