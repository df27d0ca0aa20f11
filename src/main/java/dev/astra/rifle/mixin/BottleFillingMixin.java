package dev.astra.rifle.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import dev.astra.rifle.BottledLiquids;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BottleItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BottleItem.class)
public abstract class BottleFillingMixin {
    /**
     * Before vanilla reads the targeted fluid for a water bottle, a mod liquid gives its own
     * bottle and stays in place; any other fluid goes on to vanilla.
     */
    @Inject(method = "use", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/Level;getFluidState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/material/FluidState;"), cancellable = true)
    private void yueyue$fill(Level level, Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir, @Local BlockPos pos) {
        Item bottle = BottledLiquids.bottleFor(level.getFluidState(pos));
        if (bottle != null) cir.setReturnValue(BottledLiquids.fill(player, hand, bottle));
    }
}
