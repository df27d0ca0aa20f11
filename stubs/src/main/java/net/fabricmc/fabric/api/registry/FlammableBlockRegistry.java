// Stand-in for Fabric API (not available here): only what this mod uses.
package net.fabricmc.fabric.api.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.block.Block;

public final class FlammableBlockRegistry {
    private static final FlammableBlockRegistry DEFAULT = new FlammableBlockRegistry();
    private final Map<Block, Entry> entries = new ConcurrentHashMap<>();

    private FlammableBlockRegistry() {
    }

    public static FlammableBlockRegistry getDefaultInstance() {
        return DEFAULT;
    }

    public Entry get(Block block) {
        return entries.get(block);
    }

    public void add(Block block, int igniteOdds, int burnOdds) {
        // Only records the odds; in Fabric API fire also uses them for the block.
        entries.put(block, new Entry(igniteOdds, burnOdds));
    }

    public static final class Entry {
        private final int igniteOdds;
        private final int burnOdds;

        public Entry(int igniteOdds, int burnOdds) {
            this.igniteOdds = igniteOdds;
            this.burnOdds = burnOdds;
        }

        public int getIgniteOdds() {
            return igniteOdds;
        }

        public int getBurnOdds() {
            return burnOdds;
        }
    }
}
