// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final ItemModelResolver itemModelResolver;

        public Context(EntityRenderDispatcher entityRenderDispatcher, ItemModelResolver itemModelResolver) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.itemModelResolver = itemModelResolver;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() {
            return entityRenderDispatcher;
        }

        public ItemModelResolver getItemModelResolver() {
            return itemModelResolver;
        }

        /**
         * Ignores the layer and returns an empty part, where the game bakes the layer's registered
         * model.
         */
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return new ModelPart(java.util.List.of(), java.util.Map.of());
        }
    }
}
