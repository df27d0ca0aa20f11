// Stand-in for Fabric API (not available here): only what this mod uses.
package net.fabricmc.fabric.api.client.gametest.v1.context;

import java.util.function.Function;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

public interface TestInput {
    void holdKey(Function<Options, KeyMapping> key);

    void releaseKey(Function<Options, KeyMapping> key);

    void pressKey(Function<Options, KeyMapping> key);

    void holdMouse(int button);

    void releaseMouse(int button);

    void pressMouse(int button);

    void holdMouseFor(int button, int ticks);

    void scroll(double amount);

    void setCursorPos(double x, double y);

    void resizeWindow(int width, int height);
}
