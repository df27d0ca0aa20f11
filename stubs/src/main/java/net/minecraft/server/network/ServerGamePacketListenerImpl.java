// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final MinecraftServer server;
    private final Connection connection;
    private final CommonListenerCookie cookie;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        this.server = server; this.connection = connection; this.player = player; this.cookie = cookie;
    }

    /**
     * Drops the packet, while the real listener writes it to the connection.
     */
    public void send(Packet<?> packet) {}
    /**
     * Moves the player at once, with no position packet to the client.
     */
    public void teleport(double x, double y, double z, float yRot, float xRot) { player.snapTo(x, y, z, yRot, xRot); }
    public void handleSetCreativeModeSlot(ServerboundSetCreativeModeSlotPacket packet) {}
}
