// Stand-in for Fabric API (not available here): only what this mod uses.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
