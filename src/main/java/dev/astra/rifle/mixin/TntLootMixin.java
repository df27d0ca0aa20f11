/*
 * Puts a loot tool into the drops an exploded block computes: the getDrops call inside
 * BlockBehaviour.onExplosionHit is wrapped so its loot parameters first get a TOOL that
 * EnchantedTnt.lootTool chooses from the block state and the explosion.
 */
package dev.astra.rifle.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.astra.rifle.EnchantedTnt;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(BlockBehaviour.class)
public abstract class TntLootMixin {
    /**
     * The block drops of an explosion are looted with EnchantedTnt's tool; it is the empty stack
     * that vanilla puts there for every explosion that is not enchanted TNT.
     */
    @WrapOperation(method = "onExplosionHit", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/state/BlockState;getDrops(Lnet/minecraft/world/level/storage/loot/LootParams$Builder;)Ljava/util/List;"))
    private static List<ItemStack> yueyue$lootTool(BlockState state, LootParams.Builder params, Operation<List<ItemStack>> original,
            BlockState affected, ServerLevel level, BlockPos pos, Explosion explosion, BiConsumer<ItemStack, BlockPos> dropConsumer) {
        // The TOOL parameter is set on the builder before the wrapped getDrops runs, so the
        // block's loot table is rolled with that tool; original.call passes the call's own state
        // and builder on, which keeps any other wrapper of this call in the chain.
        return original.call(state, params.withParameter(LootContextParams.TOOL, EnchantedTnt.lootTool(state, explosion)));
    }
}
