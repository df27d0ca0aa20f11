/*
 * Runs after the anvil builds its result. When EnchantedTnt yields a TNT for the input and book,
 * that output and its cost replace the vanilla result. The cost is a base for the TNT kind plus
 * both items' prior repair costs, plus one for a rename.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.EnchantedTnt;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AnvilMenu.class)
public class TntAnvilMixin
{
    @Shadow @Final private DataSlot cost;
    @Shadow private int repairItemCountCost;
    @Shadow private boolean onlyRenaming;
    @Shadow private String itemName;

    @Inject(method = "createResult", at = @At("RETURN"))
    private void enchantTnt(CallbackInfo ci)
    {
        AnvilMenu self = (AnvilMenu) (Object) this;
        ItemStack input = self.getSlot(0).getItem();
        ItemStack book = self.getSlot(1).getItem();
        ItemStack output = EnchantedTnt.anvilResult(input, book);
        if (output.isEmpty()) return;

        // Silk TNT has a flat base of 4, and other kinds cost twice their level. For example,
        // level 3 gives 6, and adding an input repair cost of 1 and a book cost of 3 gives 10.
        int base = output.getItem() == EnchantedTnt.SILK.asItem()
            ? 4
            : 2 * EnchantedTnt.level(((BlockItem) output.getItem()).getBlock().defaultBlockState());
        int cost = base
            + input.getOrDefault(DataComponents.REPAIR_COST, 0)
            + book.getOrDefault(DataComponents.REPAIR_COST, 0);

        // Copies the input's component changes onto the new item first, so the rename and repair
        // cost below are set over them.
        output.applyComponentsAndValidate(input.getComponentsPatch());
        // A rename counts only when the typed name is non-blank and differs from the input's
        // current name. Leaving the field as it is adds nothing.
        if (itemName != null && !itemName.isBlank() && !itemName.equals(input.getHoverName().getString()))
        {
            output.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
            ++cost;
        }

        // The new repair cost grows from the larger of the two prior costs, using the vanilla
        // increase step.
        output.set(DataComponents.REPAIR_COST, AnvilMenu.calculateIncreasedRepairCost(Math.max(
            input.getOrDefault(DataComponents.REPAIR_COST, 0),
            book.getOrDefault(DataComponents.REPAIR_COST, 0))));
        // Taking the result then removes one item from the book slot.
        repairItemCountCost = 1;
        onlyRenaming = false;
        this.cost.set(cost);
        // A total of 40 or more hides the result unless the player has infinite materials.
        if (cost >= 40 && !((ForgingPlayerAccessor) self).astraPlayer().hasInfiniteMaterials())
            output = ItemStack.EMPTY;
        self.getSlot(2).setByPlayer(output);
        self.broadcastChanges();
    }
}
