// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;

public class ClientboundContainerSetDataPacket implements Packet<ClientGamePacketListener> {
    public static final StreamCodec<FriendlyByteBuf, ClientboundContainerSetDataPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> { ByteBufCodecs.VAR_INT.encode(buf, packet.containerId); buf.writeShort(packet.id); buf.writeShort(packet.value); },
            buf -> new ClientboundContainerSetDataPacket(ByteBufCodecs.VAR_INT.decode(buf), buf.readShort(), buf.readShort()));
    private final int containerId;
    private final int id;
    private final int value;

    public ClientboundContainerSetDataPacket(int containerId, int id, int value) { this.containerId = containerId; this.id = id; this.value = value; }
    /**
     * This stub has no getContainerId, type or handle, which the game's packet provides.
     */
    public int getId() { return id; }
    public int getValue() { return value; }
}
