// Stand-in for Fabric API (not available here): only what this mod uses.
package net.fabricmc.fabric.api.client.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;

public interface FabricCreativeModeInventoryScreen {
    default boolean switchToPage(int page) {
        return false;
    }

    default int getPage(CreativeModeTab tab) {
        return 0;
    }

    default CreativeModeTab getSelectedTab() {
        return null;
    }

    default boolean setSelectedTab(CreativeModeTab tab) {
        return false;
    }
}
