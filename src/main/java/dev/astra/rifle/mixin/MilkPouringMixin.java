/*
 * Turns a sneaking use of a milk bucket into pouring it: a hook at the head of Item.use hands the
 * level, player and hand to PourableLiquids.pourMilk and returns its result in place of the normal
 * use.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.PourableLiquids;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Item.class)
public abstract class MilkPouringMixin {
    /**
     * A sneaking player pours the milk bucket; any other use of it is the vanilla drink.
     */
    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void yueyue$pourMilk(Level level, Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        // Setting the return value cancels the rest of use; when the player is not sneaking or
        // holds another item, nothing is set and the normal use runs.
        if (player.isShiftKeyDown() && player.getItemInHand(hand).is(Items.MILK_BUCKET)) cir.setReturnValue(PourableLiquids.pourMilk(level, player, hand));
    }
}
