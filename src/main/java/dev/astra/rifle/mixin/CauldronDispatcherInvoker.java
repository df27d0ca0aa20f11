/*
 * Exposes the private put method of CauldronInteraction.Dispatcher, so other code can register a
 * cauldron interaction for an item.
 */
package dev.astra.rifle.mixin;

import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(CauldronInteraction.Dispatcher.class)
public interface CauldronDispatcherInvoker {
    @Invoker("put")
    void yueyue$put(Item item, CauldronInteraction interaction);
}
