/*
 * Stops players from picking up item entities holding raw oil by cancelling the touch handler. The
 * item stays in the world.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.OilTransport;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemEntity.class)
public abstract class RawOilItemMixin
{
    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void noPickup(Player player, CallbackInfo ci)
    {
        // The stack is checked on every touch, so the rule follows whatever the entity currently
        // holds.
        if (OilTransport.isRaw(((ItemEntity) (Object) this).getItem())) ci.cancel();
    }
}
