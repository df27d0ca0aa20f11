// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.gui.screens.recipebook;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public class GhostSlots implements dev.astra.rifle.mixin.client.GhostSlotsResultInvoker {
    // In the game the mod's GhostSlotsResultInvoker mixin adds this; the loader stand-in applies no mixins.
    @Override public void yueyue$setResult(Slot slot, ContextMap context, SlotDisplay display) { setResult(slot, context, display); }

    private final Map<Slot, SlotDisplay> ingredients = new HashMap<>();

    void clear() {
        ingredients.clear();
    }

    void setInput(Slot slot, ContextMap context, SlotDisplay display) {
        ingredients.put(slot, display);
    }

    void setResult(Slot slot, ContextMap context, SlotDisplay display) {
        ingredients.put(slot, display);
    }
}
