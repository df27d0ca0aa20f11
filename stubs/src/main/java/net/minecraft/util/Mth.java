// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180);
    public static final float RAD_TO_DEG = (float) (180 / Math.PI);

    private Mth() {}

    /**
     * Exact Math.sin and Math.cos here, while the real Mth reads a lookup table, so results can
     * differ slightly.
     */
    public static float sin(double v) { return (float) Math.sin(v); }
    public static float cos(double v) { return (float) Math.cos(v); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double square(double v) { return v * v; }
    public static float approach(float current, float target, float step) {
        step = Math.abs(step);
        return current < target ? clamp(current + step, current, target) : clamp(current - step, target, current);
    }
    public static float approachDegrees(float current, float target, float step) { return approach(current, current + wrapDegrees(target - current), step); }
    public static float wrapDegrees(float v) {
        float w = v % 360.0F;
        if (w >= 180.0F) w -= 360.0F;
        if (w < -180.0F) w += 360.0F;
        return w;
    }
}
