/*
 * Intercepts the server's nearest-biome search. When oil biomes are enabled for the world and the
 * search predicate accepts the oil biome, the answer comes from OilBiomes.locate instead of the
 * vanilla scan.
 */
package dev.astra.rifle.mixin;

import com.mojang.datafixers.util.Pair;

import dev.astra.rifle.OilBiomes;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerLevel.class)
public abstract class OilBiomeLocateMixin
{
    @Inject(method = "findClosestBiome3d", at = @At("HEAD"), cancellable = true)
    private void oilBiome(Predicate<Holder<Biome>> predicate, BlockPos origin, int radius, int horizontalStep, int verticalStep, CallbackInfoReturnable<Pair<BlockPos, Holder<Biome>>> cir)
    {
        ServerLevel world = (ServerLevel) (Object) this;
        if (!OilBiomes.enabled(world)) return;
        // Both lookups throw if the biome registry or the oil biome key is missing, so enabled
        // worlds must have it registered.
        Holder.Reference<Biome> oil = world.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(OilBiomes.KEY);
        // Searches whose predicate rejects the oil biome fall through to vanilla. The horizontal
        // and vertical step sizes are not passed to locate.
        if (predicate.test(oil)) cir.setReturnValue(OilBiomes.locate(world, origin, radius));
    }
}
