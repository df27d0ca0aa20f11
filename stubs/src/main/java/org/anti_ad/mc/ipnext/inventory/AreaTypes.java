// Stand-in for Inventory Profiles Next (not available here): only what this mod's @Pseudo mixin names.
package org.anti_ad.mc.ipnext.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public final class AreaTypes {
    private AreaTypes() {
    }

    private static boolean _get_disabled_$lambda$0(AbstractContainerMenu menu, Slot slot) {
        return false;
    }
}
