/*
 * Holds back flowing-fluid ticks at positions that NuclearBlast marks as suspended and reschedules
 * them instead of letting the fluid update. Other positions tick as usual.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.NuclearBlast;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FlowingFluid.class)
public abstract class NuclearFluidTickMixin
{
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void astra$waitForBlast(ServerLevel world, BlockPos pos, BlockState block, FluidState state, CallbackInfo ci)
    {
        if (!NuclearBlast.suspendsFluid(world, pos)) return;
        FlowingFluid fluid = (FlowingFluid) (Object) this;
        // The tick is requeued rather than dropped, with a delay of at least 5 ticks. For example,
        // a fluid delay of 30 stays 30 and a delay of 2 becomes 5.
        world.scheduleTick(pos, fluid, Math.max(5, fluid.getTickDelay(world)));
        ci.cancel();
    }
}
