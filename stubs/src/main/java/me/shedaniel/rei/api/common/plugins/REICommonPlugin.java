// Stand-in for Roughly Enough Items (not available here): only what this mod uses.
package me.shedaniel.rei.api.common.plugins;

import me.shedaniel.rei.api.common.display.DisplaySerializerRegistry;
import me.shedaniel.rei.api.common.registry.display.ServerDisplayRegistry;

public interface REICommonPlugin {
    default void registerDisplaySerializer(DisplaySerializerRegistry registry) {
    }

    default void registerDisplays(ServerDisplayRegistry registry) {
    }
}
