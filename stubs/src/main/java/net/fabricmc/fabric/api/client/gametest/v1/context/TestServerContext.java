// Stand-in for Fabric API (not available here): only what this mod uses.
package net.fabricmc.fabric.api.client.gametest.v1.context;

import net.minecraft.server.MinecraftServer;

public interface TestServerContext {
    void runCommand(String command);

    <E extends Throwable> void runOnServer(FailableConsumer<MinecraftServer, E> action) throws E;

    <T, E extends Throwable> T computeOnServer(FailableFunction<MinecraftServer, T, E> function) throws E;
}
