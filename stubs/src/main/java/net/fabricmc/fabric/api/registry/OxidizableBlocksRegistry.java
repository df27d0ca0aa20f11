// Stand-in for Fabric API (not available here): only what this mod uses.
package net.fabricmc.fabric.api.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.block.Block;

public final class OxidizableBlocksRegistry {
    private static final Map<Block, Block> NEXT_STAGES = new ConcurrentHashMap<>();
    private static final Map<Block, Block> WAXED = new ConcurrentHashMap<>();

    private OxidizableBlocksRegistry() {
    }

    public static void registerNextStage(Block less, Block more) {
        NEXT_STAGES.put(less, more);
        net.minecraft.world.level.block.WeatheringCopper.NEXT_BY_BLOCK.put(less, more);
    }

    public static void registerWaxable(Block unwaxed, Block waxed) {
        // Only recorded here; Fabric API also lets honeycomb wax the block.
        WAXED.put(unwaxed, waxed);
    }
}
