/*
 * Static helpers that tell whether a first-person camera is inside a submarine's cabin and that
 * build a water-surface mesh for that cabin. waterMask scans blocks near the boat for water with
 * no water above it. It estimates each corner's height from neighbouring blocks and splits each
 * block top into two triangles. Those triangles are moved into cabin space, clipped to
 * SubmarineEntity.CABIN through clip and clipPlane, then returned as world offsets from the boat.
 * No state is kept between calls.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.SubmarineEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Camera and geometry helpers for the submarine cabin. */
public final class SubmarineCabin {
    private SubmarineCabin() {}

    public static boolean cameraInside(Camera camera) {
        // Returns false for a null camera, a detached camera, no camera entity, or an entity not
        // riding a SubmarineEntity. Otherwise the boat tests the camera position at the current
        // partial tick.
        return camera != null && !camera.isDetached() && camera.entity() != null
                && camera.entity().getVehicle() instanceof SubmarineEntity boat
                && boat.containsCabinPoint(camera.position(),
                        camera.getCameraEntityPartialTicks(Minecraft.getInstance().getDeltaTracker()));
    }

    public static boolean cameraInside() {
        return cameraInside(Minecraft.getInstance().gameRenderer.mainCamera());
    }

    /** Water-surface triangles around the submarine, clipped to the cabin and relative to its position. */
    public static List<Vec3> waterMask(SubmarineEntity boat, float partial, Vec3 cameraLocal) {
        List<Vec3> triangles = new ArrayList<>();
        Vec3 origin = boat.getPosition(partial);
        Level level = boat.level();
        // The scan reaches 2.4 blocks sideways, 0.5 below and 2.5 above the origin; containing
        // floors, so an origin x of 10.0 scans x 7 through 12.
        BlockPos low = BlockPos.containing(origin.add(-2.4, -0.5, -2.4));
        BlockPos high = BlockPos.containing(origin.add(2.4, 2.5, 2.4));
        for (BlockPos pos : BlockPos.betweenClosed(low, high)) {
            if (!level.hasChunkAt(pos)) continue;
            FluidState fluid = level.getFluidState(pos);
            // Only surface water is kept, meaning water whose block directly above holds no water.
            if (!fluid.is(FluidTags.WATER) || level.getFluidState(pos.above()).is(FluidTags.WATER)) continue;
            double y = pos.getY();
            double x = pos.getX();
            double z = pos.getZ();
            // Nudge the surface towards the camera side to avoid z-fighting with the water itself
            double corner = cameraLocal.y >= y + fluid.getHeight(level, pos) ? 0.012 : -0.012;
            List<Vec3> corners = List.of(
                    new Vec3(x, y + cornerHeight(level, pos, -1, -1) + corner, z),
                    new Vec3(x + 1, y + cornerHeight(level, pos, 1, -1) + corner, z),
                    new Vec3(x + 1, y + cornerHeight(level, pos, 1, 1) + corner, z + 1),
                    new Vec3(x, y + cornerHeight(level, pos, -1, 1) + corner, z + 1));
            for (List<Integer> tri : List.of(List.of(0, 1, 2), List.of(2, 3, 0))) {
                // Clipping happens in cabin space because CABIN is an axis-aligned box there. A
                // triangle cut by up to six planes can gain up to six extra vertices.
                List<Vec3> clipped = clip(tri.stream()
                        .map(index -> boat.worldToCabin(corners.get(index), partial)).toList());
                // Fan triangulation from vertex 0, so an n-vertex polygon yields n minus 2
                // triangles and anything under three vertices yields none.
                for (int index = 1; index + 1 < clipped.size(); index++) {
                    Vec3 localA = clipped.get(0);
                    Vec3 localB = clipped.get(index);
                    Vec3 localC = clipped.get(index + 1);
                    Vec3 a = boat.cabinToWorld(localA, partial).subtract(origin);
                    Vec3 b = boat.cabinToWorld(localB, partial).subtract(origin);
                    Vec3 c = boat.cabinToWorld(localC, partial).subtract(origin);
                    // Each triangle adds eight points as two groups, a b c c and c b a a: both
                    // windings with the last point repeated. The list length is therefore always a
                    // multiple of eight.
                    triangles.addAll(List.of(a, b, c, c, c, b, a, a));
                }
            }
        }
        return List.copyOf(triangles);
    }

    /**
     * Averages the heights of this block and the blocks sharing the corner. A full neighbour
     * forces 1.0, solids (-1) are skipped, and the diagonal is read only when a side neighbour has
     * height above zero. Heights of 0.8 or more weigh 10. For example, own 0.9, X side 0.5, Z side
     * solid and diagonal 0.0 give (9 + 0.5 + 0) / 12, about 0.79.
     */
    private static double cornerHeight(Level level, BlockPos pos, int xDirection, int zDirection) {
        double adjacentX = height(level, pos.offset(xDirection, 0, 0));
        double adjacentZ = height(level, pos.offset(0, 0, zDirection));
        if (adjacentX >= 1.0 || adjacentZ >= 1.0) return 1.0;
        double diagonal = adjacentX > 0.0 || adjacentZ > 0.0 ? height(level, pos.offset(xDirection, 0, zDirection)) : -1.0;
        if (diagonal >= 1.0) return 1.0;

        double total = 0.0;
        int count = 0;
        for (double value : new double[]{height(level, pos), adjacentX, adjacentZ, diagonal}) {
            if (value < 0.0) continue;
            int weight = value >= 0.8 ? 10 : 1;
            total += value * weight;
            count += weight;
        }
        return count == 0 ? 0.0 : total / count;
    }

    /**
     * Gives 1.0 for water with water above, the fluid's own height for top water, -1.0 for solid
     * blocks and 0.0 for anything else.
     */
    private static double height(Level level, BlockPos pos) {
        FluidState fluid = level.getFluidState(pos);
        if (fluid.is(FluidTags.WATER))
            return level.getFluidState(pos.above()).is(FluidTags.WATER) ? 1.0 : fluid.getOwnHeight();
        return level.getBlockState(pos).isSolid() ? -1.0 : 0.0;
    }

    /** Clips a convex polygon to the cabin box, one axis-aligned plane at a time. */
    public static List<Vec3> clip(List<Vec3> polygon) {
        // The polygon must already be in cabin coordinates. Sutherland–Hodgman clipping runs
        // against six planes in turn, and an empty result passes through the remaining planes
        // unchanged.
        AABB cabin = SubmarineEntity.CABIN;
        List<Vec3> clipped = polygon;
        for (int axis = 0; axis < 3; axis++) {
            double minimum = switch (axis) {
                case 0 -> cabin.minX;
                case 1 -> cabin.minY;
                default -> cabin.minZ;
            };
            clipped = clipPlane(clipped, axis, minimum, true);
            double maximum = switch (axis) {
                case 0 -> cabin.maxX;
                case 1 -> cabin.maxY;
                default -> cabin.maxZ;
            };
            clipped = clipPlane(clipped, axis, maximum, false);
        }
        return clipped;
    }

    /**
     * Walks each edge from the previous vertex to the current one, adding the crossing point when
     * they lie on opposite sides and keeping inside vertices; points on the plane count as inside.
     * For example, distances 0.5 and -1.5 give t = 0.5 / 2.0 = 0.25. The divisor is never zero
     * because a sign change is required.
     */
    private static List<Vec3> clipPlane(List<Vec3> input, int axis, double plane, boolean minimum) {
        if (input.isEmpty()) return input;
        List<Vec3> output = new ArrayList<>();
        Vec3 previous = input.getLast();
        double previousDistance = coordinate(previous, axis) - plane;
        boolean previousInside = minimum ? previousDistance >= 0.0 : previousDistance <= 0.0;
        for (Vec3 current : input) {
            double currentDistance = coordinate(current, axis) - plane;
            boolean currentInside = minimum ? currentDistance >= 0.0 : currentDistance <= 0.0;
            if (previousInside != currentInside)
                output.add(previous.lerp(current, previousDistance / (previousDistance - currentDistance)));
            if (currentInside) output.add(current);
            previous = current;
            previousDistance = currentDistance;
            previousInside = currentInside;
        }
        return output;
    }

    private static double coordinate(Vec3 point, int axis) {
        // Any axis other than 0 or 1 reads z.
        return switch (axis) {
            case 0 -> point.x;
            case 1 -> point.y;
            default -> point.z;
        };
    }
}
