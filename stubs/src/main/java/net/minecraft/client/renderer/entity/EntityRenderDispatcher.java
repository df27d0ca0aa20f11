// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    public Camera camera;
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        // Builds renderers lazily per type; the game builds all of them on resource reload.
        return (EntityRenderer<? super T, ?>) renderers.computeIfAbsent(entity.getType(),
                type -> EntityRenderers.create(type, new EntityRendererProvider.Context(this, Minecraft.getInstance().getItemModelResolver())));
    }
}
