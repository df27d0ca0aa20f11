// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
}
