// Stand-in for Roughly Enough Items (not available here): only what this mod uses.
package me.shedaniel.math;

public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
