// Stand-in for Fabric API (not available here): only what this mod uses.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.levelgen.Heightmap;

public final class FabricEntityType {
    private FabricEntityType() {
    }

    public static final class Builder {
        private static final List<Mob<?>> MOBS = new CopyOnWriteArrayList<>();

        private Builder() {
        }

        public static <T extends net.minecraft.world.entity.Mob> EntityType.Builder<T> createMob(EntityType.EntityFactory<T> factory, MobCategory category, UnaryOperator<Mob<T>> settings) {
            Mob<T> mob = settings.apply(new Mob<>());
            MOBS.add(mob);
            // As Fabric does, the built type gets the default attributes the mob settings were given.
            return new EntityType.Builder<>(factory, category) {
                @Override public EntityType<T> build(ResourceKey<EntityType<?>> key) {
                    EntityType<T> type = super.build(key);
                    if (mob.defaultAttributes != null) FabricDefaultAttributeRegistry.register(type, mob.defaultAttributes.get());
                    return type;
                }
            };
        }

        public static final class Mob<T extends net.minecraft.world.entity.Mob> {
            private Supplier<AttributeSupplier.Builder> defaultAttributes;
            private SpawnPlacementType spawnPlacementType;
            private Heightmap.Types spawnHeightmap;
            private SpawnPlacements.SpawnPredicate<T> spawnPredicate;

            private Mob() {
            }

            public Mob<T> defaultAttributes(Supplier<AttributeSupplier.Builder> defaultAttributes) {
                this.defaultAttributes = defaultAttributes;
                return this;
            }

            /**
             * Only stores the placement; the built type never gets it, whereas Fabric API
             * registers it with SpawnPlacements when the type is built.
             */
            public Mob<T> spawnPlacement(SpawnPlacementType type, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate) {
                this.spawnPlacementType = type;
                this.spawnHeightmap = heightmap;
                this.spawnPredicate = predicate;
                return this;
            }
        }
    }
}
