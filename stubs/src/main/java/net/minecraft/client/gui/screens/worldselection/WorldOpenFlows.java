// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

public class WorldOpenFlows {
    /**
     * Empty in this stub; Minecraft creates and opens the world.
     */
    public void createFreshLevel(String levelName, LevelSettings settings, WorldOptions options,
                                 Function<HolderLookup.Provider, WorldDimensions> dimensions, Screen parent) {
    }
}
