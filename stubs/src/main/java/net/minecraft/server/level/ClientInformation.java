// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.server.level;

public class ClientInformation {
    public static ClientInformation createDefault() { return new ClientInformation(); }
}
