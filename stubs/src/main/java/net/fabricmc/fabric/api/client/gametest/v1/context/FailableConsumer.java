// Stand-in for Fabric API (not available here): only what this mod uses.
package net.fabricmc.fabric.api.client.gametest.v1.context;

@FunctionalInterface
public interface FailableConsumer<T, E extends Throwable> {
    void accept(T value) throws E;
}
