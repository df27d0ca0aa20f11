// Stand-in for Fabric API (not available here): only what this mod uses.
package net.fabricmc.fabric.api.client.gametest.v1.context;

@FunctionalInterface
public interface FailableFunction<T, R, E extends Throwable> {
    R apply(T value) throws E;
}
