// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.advancements;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class AdvancementTree {
    private final Map<Identifier, AdvancementNode> nodes = new LinkedHashMap<>();

    public AdvancementNode get(Identifier id) { return nodes.get(id); }
    public Collection<AdvancementNode> nodes() { return nodes.values(); }
}
