// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    public Camera camera;

    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return null;
    }
}
