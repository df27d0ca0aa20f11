// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementTree;
import net.minecraft.resources.Identifier;

public class ClientAdvancements {
    private final AdvancementTree tree = new AdvancementTree();
    private AdvancementHolder selectedTab;

    public AdvancementTree tree() {
        return tree;
    }

    public AdvancementHolder get(Identifier id) {
        AdvancementNode node = tree.get(id);
        return node == null ? null : node.holder();
    }

    public void setSelectedTab(AdvancementHolder tab, boolean tellServer) {
        // Ignores tellServer; Minecraft can tell the server which tab was opened.
        selectedTab = tab;
    }
}
