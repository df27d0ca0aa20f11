// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Nothing here ever sets the entity, position or detached flag, so they stay null, zero and false,
 * unlike Minecraft, which sets up its camera each frame.
 */
public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private boolean detached;

    public Vec3 position() {
        return position;
    }

    public Entity entity() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }

    public float getCameraEntityPartialTicks(DeltaTracker tracker) {
        return 1.0F;
    }

    private float calculateFov(float partialTick) {
        return 0.0F;
    }
}
