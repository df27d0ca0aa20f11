/*
 * Reorders Better Advancements tab placement so slots fill the left edge first, then above, right
 * and below, unless `onlyUseAbove` is set. The index wraps into `getMaxTabs`, then is walked side
 * by side, each side holding its length divided by 32. With width 320 and height 256, left holds 8
 * and above 10, so index 12 lands ABOVE.
 */
package dev.astra.rifle.mixin.client;

import betteradvancements.common.gui.BetterAdvancementTabType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "betteradvancements.common.gui.BetterAdvancementTabType", remap = false)
public abstract class BetterAdvancementLeftTabsMixin {
    @Inject(method = "getTabType", at = @At("HEAD"), cancellable = true)
    private static void yueyue$leftFirst(int screenWidth, int screenHeight, int n, CallbackInfoReturnable<BetterAdvancementTabType> result) {
        if (BetterAdvancementTabType.onlyUseAbove) return;
        // `floorMod` wraps negative or oversized indices into 0..max-1.
        n = Math.floorMod(n, BetterAdvancementTabType.getMaxTabs(screenWidth, screenHeight));
        for (BetterAdvancementTabType type : new BetterAdvancementTabType[] {
            BetterAdvancementTabType.LEFT,
            BetterAdvancementTabType.ABOVE,
            BetterAdvancementTabType.RIGHT,
            BetterAdvancementTabType.BELOW
        }) {
            // Left and right sides run along the height and top and bottom along the width, one
            // slot per 32 px.
            int length = (type == BetterAdvancementTabType.LEFT || type == BetterAdvancementTabType.RIGHT
                ? screenHeight
                : screenWidth) / 32;
            if (n < length) {
                result.setReturnValue(type);
                return;
            }
            // If the index outruns all four sides, no value is set and the original method
            // decides.
            n -= length;
        }
    }
}
