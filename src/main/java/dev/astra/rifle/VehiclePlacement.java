/*
 * Positions a vehicle where a player used an item on a block, and plays its placement sound.
 * position() picks the target block, takes a standing height from collision shapes, and moves and
 * turns the vehicle there. It then reports whether the spot is free and supported; the vehicle
 * stays moved even when the result is false.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class VehiclePlacement {
    private VehiclePlacement() {
    }

    /**
     * A null player sends the sound to everyone nearby. Bicycles get pitch 1.2 and all other
     * vehicles get 0.85.
     */
    public static void playPlacementSound(ServerLevel world, Entity vehicle) {
        world.playSound(
                null,
                vehicle.blockPosition(),
                SoundEvents.IRON_TRAPDOOR_OPEN,
                SoundSource.PLAYERS,
                0.7F,
                vehicle instanceof BicycleEntity ? 1.2F : 0.85F
        );
    }

    public static boolean position(UseOnContext context, Entity vehicle, boolean fluidAllowed) {
        Level world = context.getLevel();
        var clicked = context.getClickedPos();
        BlockState clickedState = world.getBlockState(clicked);
        // A replaceable clicked block is used as the target; otherwise the block beside the
        // clicked face is used.
        BlockPos place = clickedState.canBeReplaced(new BlockPlaceContext(context))
                ? clicked
                : clicked.relative(context.getClickedFace());
        // Height falls back in order: the top of the clicked shape when its top face was clicked,
        // the top of the target's shape, the top of the block below, and finally the target's
        // floor. Clicking the top of a bottom slab at y 64 gives 64.5.
        double y = place.getY();
        VoxelShape clickedShape = clickedState.getCollisionShape(world, clicked);
        if (context.getClickedFace() == Direction.UP && !clickedShape.isEmpty()) {
            y = clicked.getY() + clickedShape.max(Direction.Axis.Y);
        } else {
            VoxelShape placedShape = world.getBlockState(place).getCollisionShape(world, place);
            if (!placedShape.isEmpty()) {
                y = place.getY() + placedShape.max(Direction.Axis.Y);
            } else {
                BlockPos support = place.below();
                VoxelShape supportShape = world.getBlockState(support).getCollisionShape(world, support);
                if (!supportShape.isEmpty()) {
                    y = support.getY() + supportShape.max(Direction.Axis.Y);
                }
            }
        }
        vehicle.setPos(place.getX() + .5D, y, place.getZ() + .5D);
        vehicle.setYRot(context.getPlayer().getYRot());
        AABB box = vehicle.getBoundingBox();
        // Any overlap fails. A block collision within 0.025 below the box counts as ground.
        // Otherwise fluid under the vehicle or at its position allows placement, but only when
        // fluidAllowed is true.
        if (!world.noCollision(vehicle, box)) return false;
        for (VoxelShape shape : world.getBlockCollisions(vehicle, box.move(0, -.025, 0))) if (!shape.isEmpty()) return true;
        return fluidAllowed && (
                !world.getFluidState(net.minecraft.core.BlockPos.containing(vehicle.getX(), y - .01D, vehicle.getZ())).isEmpty()
                        || !world.getFluidState(vehicle.blockPosition()).isEmpty());
    }
}
