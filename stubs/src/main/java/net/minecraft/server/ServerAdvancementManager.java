// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementTree;
import net.minecraft.resources.Identifier;

/**
 * Never filled here, so get gives null, while the real manager loads advancements from data packs.
 */
public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new LinkedHashMap<>();
    private final AdvancementTree tree = new AdvancementTree();

    public AdvancementHolder get(Identifier id) { return advancements.get(id); }
    public Collection<AdvancementHolder> getAllAdvancements() { return advancements.values(); }
    public AdvancementTree tree() { return tree; }
}
