package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Raw rubber pours one liquid rubber source in front of the block the player looks at, as the
 * rubber bucket does, but spends only one item and gives no bucket back.
 */
public final class RawRubberItem extends Item {
    public RawRubberItem(Properties settings) {
        super(settings);
    }

    /**
     * Aiming at air passes; a refused or failed placement fails. Creative players keep the stack.
     */
    @Override public InteractionResult use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        var result = user.pick(user.blockInteractionRange(), 1.0F, false);
        if (!(result instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return InteractionResult.PASS;
        BlockPos target = hit.getBlockPos().relative(hit.getDirection());
        if (!world.mayInteract(user, hit.getBlockPos()) || !user.mayUseItemAt(target, hit.getDirection(), stack)
                || !((BucketItem) IndustrialResources.RUBBER_BUCKET).emptyContents(user, world, target, hit)) return InteractionResult.FAIL;
        stack.consume(1, user);
        return InteractionResult.SUCCESS.heldItemTransformedTo(stack);
    }
}
