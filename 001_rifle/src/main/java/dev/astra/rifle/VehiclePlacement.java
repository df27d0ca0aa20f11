/*
 * Places an entity for a use-on-block action and reports whether the spot is usable. The target
 * block is the clicked one if it can be replaced, otherwise the neighbour on the clicked face. The
 * floor height comes from collision shapes, and the entity is centred on that block facing the
 * player's yaw. Overlapping spots are rejected; spots resting on a solid collision, or on fluid
 * when allowed, are accepted. The position and yaw stay set even when false is returned.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class VehiclePlacement {
    private VehiclePlacement() { }

    public static boolean position(UseOnContext context, Entity entity, boolean allowFluid) {
        Level level = context.getLevel();
        BlockPos clicked = context.getClickedPos();
        BlockState clickedState = level.getBlockState(clicked);
        BlockPos candidate = clickedState.canBeReplaced(new BlockPlaceContext(context))
                ? clicked : clicked.relative(context.getClickedFace());
        // Floor height is chosen in this order: the top of the clicked block's collision when its
        // upper face was clicked, then the top of the candidate's own collision, then the top of
        // the block below, else the candidate's base. For example, clicking the top of a bottom
        // slab at y 64 gives y 64.5.
        double y = candidate.getY();
        VoxelShape clickedCollision = clickedState.getCollisionShape(level, clicked);
        if (context.getClickedFace() == Direction.UP && !clickedCollision.isEmpty()) {
            y = clicked.getY() + clickedCollision.max(Direction.Axis.Y);
        } else {
            VoxelShape candidateCollision = level.getBlockState(candidate).getCollisionShape(level, candidate);
            if (!candidateCollision.isEmpty()) {
                y = candidate.getY() + candidateCollision.max(Direction.Axis.Y);
            } else {
                BlockPos below = candidate.below();
                VoxelShape support = level.getBlockState(below).getCollisionShape(level, below);
                if (!support.isEmpty()) y = below.getY() + support.max(Direction.Axis.Y);
            }
        }
        entity.setPos(candidate.getX() + 0.5, y, candidate.getZ() + 0.5);
        entity.setYRot(context.getPlayer().getYRot());
        AABB box = entity.getBoundingBox();
        if (!level.noCollision(entity, box)) return false;
        // A box lowered by 0.025 that touches any non-empty block collision means the entity is
        // resting on ground.
        for (VoxelShape shape : level.getBlockCollisions(entity, box.move(0.0, -0.025, 0.0))) {
            if (!shape.isEmpty()) return true;
        }
        // Fluid counts only when allowed, either just under the floor height or at the entity's
        // own block.
        return allowFluid && (!level.getFluidState(BlockPos.containing(entity.getX(), y - 0.01, entity.getZ())).isEmpty()
                || !level.getFluidState(entity.blockPosition()).isEmpty());
    }
}
