// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl<T extends Mob> {
    protected final T mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(T mob) { this.mob = mob; }
    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x; wantedY = y; wantedZ = z; speedModifier = speed;
        if (operation != Operation.JUMPING) operation = Operation.MOVE_TO;
    }
    public void setWait() { operation = Operation.WAIT; }
    /**
     * tick does nothing in this stub, while Minecraft's MoveControl turns and drives the mob
     * toward the wanted position every tick.
     */
    public void tick() { }
    protected float rotlerp(float current, float target, float maxChange) {
        float delta = target - current;
        while (delta < -180.0F) delta += 360.0F;
        while (delta >= 180.0F) delta -= 360.0F;
        delta = Math.max(-maxChange, Math.min(maxChange, delta));
        return current + delta;
    }

    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }
}
