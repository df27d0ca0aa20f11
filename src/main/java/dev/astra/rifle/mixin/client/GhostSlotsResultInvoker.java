/*
 * Exposes the private setResult of GhostSlots through a Mixin invoker, so other client mixins can
 * place a ghost item in a result slot after casting GhostSlots to this interface.
 */
package dev.astra.rifle.mixin.client;

import net.minecraft.client.gui.screens.recipebook.GhostSlots;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.crafting.display.SlotDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(GhostSlots.class)
public interface GhostSlotsResultInvoker {
    @Invoker("setResult")
    void yueyue$setResult(Slot slot, ContextMap context, SlotDisplay display);
}
