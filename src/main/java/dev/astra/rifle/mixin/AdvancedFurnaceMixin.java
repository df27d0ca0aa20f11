/*
 * Extends vanilla furnace block entities in two ways. Blast furnaces get a fourth slot with their
 * own face access and slot rules. Furnaces that AdvancedFurnaces.extended accepts get a replaced
 * recipe lookup, cook time and burn duration. The constructor hook resizes the item list and swaps
 * quickCheck before the object is used, and the size, face, placement and extraction hooks all
 * assume that 4-slot list, so slot 3 exists. Whenever a hook's condition is false, vanilla's
 * result stands.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.AdvancedFurnaces;
import dev.astra.rifle.ProcessingContainers;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractFurnaceBlockEntity.class)
public abstract class AdvancedFurnaceMixin {
    /**
     * Face access for blast furnaces, using vanilla's slot layout (0 input, 1 fuel, 2 result) plus
     * slot 3: the top reaches only the input, the bottom reaches result, fuel and input in that
     * order, and the sides reach fuel and slot 3.
     */
    @Unique
    private static final int[] YUEYUE_UP = {0};
    @Unique
    private static final int[] YUEYUE_DOWN = {2, 1, 0};
    @Unique
    private static final int[] YUEYUE_SIDE = {1, 3};

    /**
     * Reassigned in the constructor hook for blast furnaces, and every hook that touches slot 3
     * relies on that larger list.
     */
    @Shadow
    protected NonNullList<ItemStack> items;

    @Shadow
    @Final
    @Mutable
    private RecipeManager.CachedCheck<SingleRecipeInput, ? extends AbstractCookingRecipe> quickCheck;

    /**
     * Runs at RETURN, so vanilla has already built its 3-slot list and default quickCheck, which
     * are then replaced; the new list is empty, so nothing needs copying.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void recipes(BlockEntityType<?> t, BlockPos p, BlockState s, RecipeType<? extends AbstractCookingRecipe> r, CallbackInfo ci) {
        AbstractFurnaceBlockEntity e = (AbstractFurnaceBlockEntity) (Object) this;
        // The cast through Object is needed because the mixin class is not a
        // BlastFurnaceBlockEntity at compile time.
        if ((Object) e instanceof BlastFurnaceBlockEntity) items = NonNullList.withSize(4, ItemStack.EMPTY);
        // Only blasting furnaces that AdvancedFurnaces.extended accepts get the replacement recipe
        // check; all others keep vanilla lookup.
        if (r == RecipeType.BLASTING && AdvancedFurnaces.extended(e)) quickCheck = AdvancedFurnaces.check(e);
    }

    @Inject(method = "getContainerSize", at = @At("HEAD"), cancellable = true)
    private void size(CallbackInfoReturnable<Integer> cir) {
        // Must match the 4-slot list built in the constructor hook, or vanilla's size of 3 would
        // hide slot 3 from containers.
        if ((Object) this instanceof BlastFurnaceBlockEntity) cir.setReturnValue(4);
    }

    @Inject(method = "getSlotsForFace", at = @At("HEAD"), cancellable = true)
    private void slots(Direction side, CallbackInfoReturnable<int[]> cir) {
        // For example, a hopper above can insert only into slot 0, and one at the side can reach
        // slots 1 and 3.
        if ((Object) this instanceof BlastFurnaceBlockEntity)
            cir.setReturnValue(side == Direction.UP ? YUEYUE_UP : side == Direction.DOWN ? YUEYUE_DOWN : YUEYUE_SIDE);
    }

    @Inject(method = "canPlaceItem", at = @At("HEAD"), cancellable = true)
    private void container(int slot, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // Slot 3 takes only what ProcessingContainers.accepts allows; other slots keep vanilla
        // placement rules.
        if ((Object) this instanceof BlastFurnaceBlockEntity && slot == 3) cir.setReturnValue(ProcessingContainers.accepts(stack));
    }

    @Inject(method = "canTakeItemThroughFace", at = @At("HEAD"), cancellable = true)
    private void bucket(int slot, ItemStack stack, Direction side, CallbackInfoReturnable<Boolean> cir) {
        // From any face, slot 0 gives up only a bucket; other slots fall back to vanilla
        // extraction.
        if ((Object) this instanceof BlastFurnaceBlockEntity && slot == 0) cir.setReturnValue(stack.is(Items.BUCKET));
    }

    /**
     * Injected at RETURN so vanilla's computed cook time reaches AdvancedFurnaces.cookTime as its
     * base value.
     */
    @Inject(method = "getTotalCookTime(Lnet/minecraft/world/item/crafting/RecipeHolder;Lnet/minecraft/world/level/block/entity/AbstractFurnaceBlockEntity;)I", at = @At("RETURN"), cancellable = true)
    private static void speed(RecipeHolder<? extends AbstractCookingRecipe> r, AbstractFurnaceBlockEntity e, CallbackInfoReturnable<Integer> cir) {
        if (AdvancedFurnaces.extended(e)) cir.setReturnValue(AdvancedFurnaces.cookTime(r, e, cir.getReturnValue()));
    }

    @Inject(method = "getBurnDuration", at = @At("HEAD"), cancellable = true)
    private void fuel(ServerLevel l, ItemStack s, CallbackInfoReturnable<Integer> cir) {
        AbstractFurnaceBlockEntity e = (AbstractFurnaceBlockEntity) (Object) this;
        // Cancels at HEAD, so for extended furnaces vanilla's fuel table is not consulted at all.
        if (AdvancedFurnaces.extended(e)) cir.setReturnValue(AdvancedFurnaces.fuelTime(l, s, e));
    }
}
