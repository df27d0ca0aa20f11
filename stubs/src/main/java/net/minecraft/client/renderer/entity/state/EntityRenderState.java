// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x, y, z;
    public float ageInTicks;
    public float boundingBoxHeight;
    public boolean isInvisible;
    public int lightCoords = 15728880;
    public int outlineColor;
}
