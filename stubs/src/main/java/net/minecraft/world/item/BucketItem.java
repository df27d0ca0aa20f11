// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;

public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Item.Properties properties) {
        super(properties);
        this.content = content;
    }

    public boolean emptyContents(LivingEntity user, Level level, BlockPos pos, BlockHitResult hit) {
        // This only fills air or replaceable blocks, silently; the game also fills waterloggable
        // blocks and evaporates water in ultrawarm dimensions.
        if (!(content instanceof FlowingFluid) || !level.getBlockState(pos).isAir() && !level.getBlockState(pos).canBeReplaced()) return false;
        return level.setBlock(pos, content.defaultFluidState().createLegacyBlock(), 11);
    }
    public void checkExtraContent(LivingEntity user, Level level, ItemStack stack, BlockPos pos) {}
    protected void playEmptySound(LivingEntity user, LevelAccessor level, BlockPos pos) {}
    public static ItemStack getEmptySuccessItem(ItemStack stack, Player player) {
        return player.hasInfiniteMaterials() ? stack : new ItemStack(Items.BUCKET);
    }
}
