/*
 * Adapts the furnace menu to the 4-slot blast furnace: shift-click transfer is handed to
 * FurnaceTransfers.move, and the input check also accepts anything valid in a regular furnace. The
 * shadowed canSmelt and isFuel are passed in as predicates, and a lambda exposes the protected
 * moveItemStackTo to the helper. Other furnace menus keep vanilla behaviour.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.FurnaceTransfers;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.BlastFurnaceMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipePropertySet;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractFurnaceMenu.class)
public abstract class BlastFurnaceMenuMixin extends RecipeBookMenu {
    @Shadow
    @Final protected Level level;

    /**
     * Needed only so the class compiles against RecipeBookMenu's constructor.
     */
    protected BlastFurnaceMenuMixin(MenuType<?> type, int id) {
        super(type, id);
    }

    @Shadow
    protected abstract boolean canSmelt(ItemStack stack);

    @Shadow
    protected abstract boolean isFuel(ItemStack stack);

    @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true)
    private void transfer(Player player, int index, CallbackInfoReturnable<ItemStack> cir) {
        // this::canSmelt goes through the injected canSmelt below, so items valid for a plain
        // furnace also count as inputs during transfer.
        if ((Object) this instanceof BlastFurnaceMenu)
            cir.setReturnValue(FurnaceTransfers.move((AbstractFurnaceMenu) (Object) this, player, index, 4, this::canSmelt, this::isFuel, (stack, startIndex, endIndex, reverse) -> moveItemStackTo(stack, startIndex, endIndex, reverse)));
    }

    @Inject(method = "canSmelt", at = @At("RETURN"), cancellable = true)
    private void recipes(ItemStack s, CallbackInfoReturnable<Boolean> cir) {
        // Only widens the check: a vanilla true is kept, and a false is retested against furnace
        // inputs, so raw food, which blasting rejects, becomes acceptable.
        if ((Object) this instanceof BlastFurnaceMenu && !cir.getReturnValue()) cir.setReturnValue(level.recipeAccess().propertySet(RecipePropertySet.FURNACE_INPUT).test(s));
    }
}
