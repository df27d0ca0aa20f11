/*
 * Replaces the PrimedTnt construction in the TNT block's two priming paths: direct lighting and
 * being set off by another explosion. The new entity carries the block state when EnchantedTnt
 * marks it special, and it is then passed to NuclearTechnology.prepare.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.EnchantedTnt;
import dev.astra.rifle.NuclearTechnology;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(TntBlock.class)
public class TntPrimingMixin
{
    @Redirect(method = "prime(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;)Z", at = @At(value = "NEW", target = "net/minecraft/world/entity/item/PrimedTnt"))
    private static PrimedTnt prime(Level world, double x, double y, double z, LivingEntity owner, Level original, BlockPos pos, LivingEntity igniter, ItemStack usedItem)
    {
        // The parameters after owner are the surrounding prime method's own arguments, which the
        // redirect captures so the block at pos can be read.
        PrimedTnt tnt = new PrimedTnt(world, x, y, z, owner);
        // The state is read from the world at pos, so it reflects the block being lit.
        BlockState state = world.getBlockState(pos);
        if (EnchantedTnt.special(state)) tnt.setBlockState(state);
        NuclearTechnology.prepare(tnt, state);
        return tnt;
    }

    @Redirect(method = "wasExploded", at = @At(value = "NEW", target = "net/minecraft/world/entity/item/PrimedTnt"))
    private PrimedTnt chain(Level world, double x, double y, double z, LivingEntity owner, ServerLevel original, BlockPos pos, Explosion explosion)
    {
        PrimedTnt tnt = new PrimedTnt(world, x, y, z, owner);
        // This path uses the block type's default state rather than the world at pos, so
        // properties of the placed block are not carried over.
        BlockState state = ((TntBlock) (Object) this).defaultBlockState();
        if (EnchantedTnt.special(state)) tnt.setBlockState(state);
        NuclearTechnology.prepare(tnt, state);
        return tnt;
    }
}
