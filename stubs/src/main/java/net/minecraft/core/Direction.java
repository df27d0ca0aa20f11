// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction {
    DOWN(-1, 0, -1, 0, "down"),
    UP(-1, 0, 1, 0, "up"),
    NORTH(2, 0, 0, -1, "north"),
    SOUTH(0, 0, 0, 1, "south"),
    WEST(1, -1, 0, 0, "west"),
    EAST(3, 1, 0, 0, "east");

    private final int data2d;
    private final Vec3i normal;
    private final String name;

    Direction(int data2d, int x, int y, int z, String name) { this.data2d = data2d; this.normal = new Vec3i(x, y, z); this.name = name; }

    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public float toYRot() { return (data2d & 3) * 90; }
    public Axis getAxis() { return normal.getX() != 0 ? Axis.X : normal.getY() != 0 ? Axis.Y : Axis.Z; }
    public Direction getOpposite() { return switch (this) { case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST; }; }
    public Direction getClockWise() { return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this); }; }
    /**
     * For UP or DOWN this throws with the clockwise message from getClockWise, where Minecraft's
     * exception names the counter-clockwise case.
     */
    public Direction getCounterClockWise() { return getClockWise().getOpposite(); }
    @Override public String toString() { return name; }

    public enum Axis {
        X, Y, Z;

        public boolean isHorizontal() { return this != Y; }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));

        private final List<Direction> faces;
        Plane(List<Direction> faces) { this.faces = faces; }
        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
