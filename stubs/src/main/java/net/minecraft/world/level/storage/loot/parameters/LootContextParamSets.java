// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSets {
    public static final LootContextParamSet CONTAINER_PROCESS = new LootContextParamSet(Set.of(LootContextParams.ORIGIN));
}
