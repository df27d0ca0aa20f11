/*
 * Hooks furnace block entities in three places, each gated on AdvancedFurnaces.extended(furnace),
 * so furnaces it rejects keep vanilla behaviour. At construction, a qualifying blast furnace gets
 * its recipe lookup replaced by AdvancedFurnaces.check. The vanilla total cook time is passed to
 * AdvancedFurnaces.cookTime as a base value. Burn duration is taken wholly from
 * AdvancedFurnaces.fuelTime, and vanilla fuel lookup is skipped.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.AdvancedFurnaces;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractFurnaceBlockEntity.class)
public abstract class AdvancedFurnaceMixin {
    @Shadow @Final @Mutable
    private RecipeManager.CachedCheck<SingleRecipeInput, ? extends AbstractCookingRecipe> quickCheck;

    /**
     * Injected at RETURN, so the vanilla constructor has already stored its own lookup and this
     * assignment replaces it rather than being overwritten.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void recipes(BlockEntityType<?> type, BlockPos pos, BlockState state,
            RecipeType<? extends AbstractCookingRecipe> recipeType, CallbackInfo ci) {
        AbstractFurnaceBlockEntity furnace = (AbstractFurnaceBlockEntity) (Object) this;
        // Only blasting-type furnaces are rebuilt. Furnaces and smokers keep their vanilla lookup
        // even when extended.
        if (recipeType == RecipeType.BLASTING && AdvancedFurnaces.extended(furnace))
            quickCheck = AdvancedFurnaces.check(furnace);
    }

    /**
     * The target is static, so the furnace arrives as an argument. At RETURN the vanilla time is
     * available through getReturnValue.
     */
    @Inject(method = "getTotalCookTime(Lnet/minecraft/world/item/crafting/RecipeHolder;Lnet/minecraft/world/level/block/entity/AbstractFurnaceBlockEntity;)I",
            at = @At("RETURN"), cancellable = true)
    private static void speed(RecipeHolder<? extends AbstractCookingRecipe> recipe,
            AbstractFurnaceBlockEntity furnace, CallbackInfoReturnable<Integer> cir) {
        if (AdvancedFurnaces.extended(furnace))
            cir.setReturnValue(AdvancedFurnaces.cookTime(recipe, furnace, cir.getReturnValue()));
    }

    /**
     * A HEAD injection that sets a return value cancels the method, so for extended furnaces no
     * vanilla fuel code runs.
     */
    @Inject(method = "getBurnDuration", at = @At("HEAD"), cancellable = true)
    private void fuel(ServerLevel level, ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        AbstractFurnaceBlockEntity furnace = (AbstractFurnaceBlockEntity) (Object) this;
        if (AdvancedFurnaces.extended(furnace))
            cir.setReturnValue(AdvancedFurnaces.fuelTime(level, stack, furnace));
    }
}
