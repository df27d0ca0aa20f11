// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int clientTrackingRange, updateInterval;
    private final ResourceKey<EntityType<?>> key;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
                      int clientTrackingRange, int updateInterval, ResourceKey<EntityType<?>> key) {
        this.factory = factory; this.category = category; this.dimensions = dimensions; this.fireImmune = fireImmune;
        this.clientTrackingRange = clientTrackingRange; this.updateInterval = updateInterval; this.key = key;
    }

    /**
     * Always calls the factory, whereas Minecraft returns null when the type's feature flags are
     * not enabled in the level.
     */
    public T create(Level level, EntitySpawnReason reason) { return factory.create(this, level); }
    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public boolean fireImmune() { return fireImmune; }
    public int clientTrackingRange() { return clientTrackingRange; }
    public int updateInterval() { return updateInterval; }
    public String getDescriptionId() {
        return key == null ? "entity.unknown" : "entity." + key.identifier().toString().replace(':', '.');
    }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    @Override public String toString() { return key == null ? "EntityType" : key.identifier().toString(); }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private Float eyeHeight;
        private boolean fireImmune;
        private int clientTrackingRange = 5, updateInterval = 3;

        protected Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public Builder<T> sized(float width, float height) { dimensions = EntityDimensions.scalable(width, height); return this; }
        public Builder<T> eyeHeight(float eyeHeight) { this.eyeHeight = eyeHeight; return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        /**
         * Does nothing here, while Minecraft's builder leaves the type with no loot table.
         */
        public Builder<T> noLootTable() { return this; }
        public Builder<T> clientTrackingRange(int range) { clientTrackingRange = range; return this; }
        public Builder<T> updateInterval(int interval) { updateInterval = interval; return this; }
        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            // The eye height is applied only at build, so calling sized after eyeHeight still
            // keeps it; in Minecraft, eyeHeight changes the current dimensions at once, and a
            // later sized call discards it.
            return new EntityType<>(factory, category, eyeHeight == null ? dimensions : dimensions.withEyeHeight(eyeHeight), fireImmune, clientTrackingRange, updateInterval, key);
        }
    }
}
