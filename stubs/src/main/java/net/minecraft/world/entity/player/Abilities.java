// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild, mayBuild = true;
    private float flyingSpeed = 0.05F;

    public float getFlyingSpeed() { return flyingSpeed; }
    public void setFlyingSpeed(float speed) { flyingSpeed = speed; }
}
