// Stand-in for Fabric API (not available here): only what this mod uses.
package net.fabricmc.fabric.api.client.gametest.v1.context;

import java.nio.file.Path;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;

public interface ClientGameTestContext {
    void waitTicks(int ticks);

    void waitFor(Predicate<Minecraft> condition);

    Path takeScreenshot(String name);

    TestInput getInput();

    TestWorldBuilder worldBuilder();

    <E extends Throwable> void runOnClient(FailableConsumer<Minecraft, E> action) throws E;

    <T, E extends Throwable> T computeOnClient(FailableFunction<Minecraft, T, E> function) throws E;
}
