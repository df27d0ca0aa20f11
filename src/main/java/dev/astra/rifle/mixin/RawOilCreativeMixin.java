/*
 * Discards creative-mode slot packets carrying a stack that counts as raw oil. A creative client
 * therefore cannot put raw oil into a slot through this packet.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.OilTransport;

import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class RawOilCreativeMixin
{
    @Inject(method = "handleSetCreativeModeSlot", at = @At("HEAD"), cancellable = true)
    private void noCreativeCopy(ServerboundSetCreativeModeSlotPacket packet, CallbackInfo ci)
    {
        // The whole packet is ignored, so the target slot keeps whatever it held.
        if (OilTransport.isRaw(packet.itemStack())) ci.cancel();
    }
}
