/*
 * Cancels every container click that involves raw oil, whether it is held on the cursor or sits in
 * the clicked slot, so menus cannot move it by hand.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.OilTransport;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerMenu.class)
public abstract class RawOilScreenMixin
{
    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void automationOnly(int index, int button, ContainerInput action, Player player, CallbackInfo ci)
    {
        AbstractContainerMenu handler = (AbstractContainerMenu) (Object) this;
        // The bounds check guards against negative or out-of-range indices, such as clicks outside
        // the window. Those clicks are still blocked when the cursor holds raw oil.
        if (OilTransport.isRaw(handler.getCarried())
            || index >= 0 && index < handler.slots.size() && OilTransport.isRaw(handler.slots.get(index).getItem()))
            ci.cancel();
    }
}
