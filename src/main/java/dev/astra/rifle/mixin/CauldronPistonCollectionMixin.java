/*
 * Lets pistons swap a pushed block for another state, depending on the fluid at its destination.
 * When resolve succeeds, each pushed block is checked with LiquidCauldrons.collectMovedSource
 * against the fluid where it will land, and each changed state is stored by destination position.
 * When moveBlocks later creates the moving block entity at that position, the stored state
 * replaces the moved block. The maps live on a per-thread stack, so a moveBlocks call nested
 * inside another keeps its own entries.
 */
package dev.astra.rifle.mixin;

import dev.astra.rifle.LiquidCauldrons;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.piston.MovingPistonBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PistonBaseBlock.class)
public abstract class CauldronPistonCollectionMixin {
    /**
     * Holds one map per active moveBlocks call on this thread. The begin injection pushes a map
     * and the end injection pops it, so the top map belongs to the innermost call.
     */
    @Unique
    private static final ThreadLocal<Deque<Map<BlockPos, BlockState>>> yueyue$collections =
            ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(method = "moveBlocks", at = @At("HEAD"))
    private void yueyue$begin(
            Level level,
            BlockPos pos,
            Direction direction,
            boolean extending,
            CallbackInfoReturnable<Boolean> cir
    ) {
        this.yueyue$collections.get().push(new HashMap<>());
    }

    @Redirect(
            method = "moveBlocks",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/piston/PistonStructureResolver;resolve()Z"
            )
    )
    private boolean yueyue$capture(
            PistonStructureResolver resolver,
            Level level,
            BlockPos piston,
            Direction direction,
            boolean extending
    ) {
        boolean resolved = resolver.resolve();
        // A failed resolve leaves the map empty, and the RETURN injection still pops it.
        if (!resolved) {
            return false;
        }

        Map<BlockPos, BlockState> collections = this.yueyue$collections.get().peek();
        for (BlockPos source : resolver.getToPush()) {
            BlockState state = level.getBlockState(source);
            BlockPos target = source.relative(resolver.getPushDirection());
            BlockState moved = LiquidCauldrons.collectMovedSource(state, level.getFluidState(target));
            // This is an identity check, so only states the helper actually replaced are recorded.
            // target.immutable() keeps the map key from being changed later.
            if (moved != state) {
                collections.put(target.immutable(), moved);
            }
        }
        return true;
    }

    @Redirect(
            method = "moveBlocks",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/piston/MovingPistonBlock;newMovingBlockEntity(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/Direction;ZZ)Lnet/minecraft/world/level/block/entity/BlockEntity;"
            )
    )
    private BlockEntity yueyue$moveFilled(
            BlockPos pos,
            BlockState moving,
            BlockState movedBlock,
            Direction direction,
            boolean extending,
            boolean source
    ) {
        // remove makes each stored state apply once. A position with no entry yields null and
        // falls back to the vanilla block.
        BlockState collected = this.yueyue$collections.get().peek().remove(pos);
        // A call with source set keeps the vanilla block even when a state was stored for that
        // position.
        BlockState block = collected == null || source ? movedBlock : collected;
        return MovingPistonBlock.newMovingBlockEntity(pos, moving, block, direction, extending, source);
    }

    @Inject(method = "moveBlocks", at = @At("RETURN"))
    private void yueyue$end(
            Level level,
            BlockPos pos,
            Direction direction,
            boolean extending,
            CallbackInfoReturnable<Boolean> cir
    ) {
        Deque<Map<BlockPos, BlockState>> collections = this.yueyue$collections.get();
        collections.pop();
        // Dropping the ThreadLocal once the outermost call ends leaves no per-thread value behind.
        if (collections.isEmpty()) {
            this.yueyue$collections.remove();
        }
    }
}
