// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(Map<EntityDataAccessor<?>, Object> values) { this.values = values; }

    /**
     * One global counter, owner ignored; Minecraft numbers ids per class hierarchy.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor)) throw new IllegalArgumentException("Unknown data id " + accessor.id());
        return (T) values.get(accessor);
    }

    /**
     * Only stores the value; Minecraft also marks it dirty and notifies the entity.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!values.containsKey(accessor)) throw new IllegalArgumentException("Unknown data id " + accessor.id());
        values.put(accessor, value);
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor)) throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            values.put(accessor, value);
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(values); }
    }
}
