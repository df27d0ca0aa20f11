/*
 * Registers the two speedboat entity types and their matching items as static fields, so
 * registration runs when the class is first loaded. It also exposes hooks for default attributes
 * and creative-tab entries. Each variant uses one id for both its entity type and its item, and
 * both entity types share the SpeedboatEntity constructor and attribute set.
 */
package dev.astra.rifle;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class Speedboats {
    public static final EntityType<SpeedboatEntity> OIL_ENTITY = entity("oil_speedboat");
    public static final EntityType<SpeedboatEntity> NUCLEAR_ENTITY = entity("nuclear_speedboat");
    public static final Item OIL = item("oil_speedboat", false);
    public static final Item NUCLEAR = item("nuclear_speedboat", true);

    private Speedboats() {
    }

    /**
     * Both types get a 2.6 by 0.85 hitbox, a client tracking range of 16 and an update interval of
     * 1, so position updates are sent every tick.
     */
    private static EntityType<SpeedboatEntity> entity(String name) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, AstraRifle.id(name), EntityType.Builder
                .of(SpeedboatEntity::new, MobCategory.MISC)
                .sized(2.6F, 0.85F)
                .clientTrackingRange(16)
                .updateInterval(1)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AstraRifle.id(name))));
    }

    private static Item item(String name, boolean nuclear) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, AstraRifle.id(name));
        // Each speedboat item stacks to 1 and carries its own registry key in its properties.
        return Registry.register(BuiltInRegistries.ITEM, key,
                new SpeedboatItem(new Item.Properties().stacksTo(1).setId(key), nuclear));
    }

    /**
     * Attributes are registered through the Fabric default-attribute registry for both types.
     * Reading the fields here also forces the static registrations above to run first.
     */
    public static void initialize() {
        FabricDefaultAttributeRegistry.register(OIL_ENTITY, SpeedboatEntity.attributes());
        FabricDefaultAttributeRegistry.register(NUCLEAR_ENTITY, SpeedboatEntity.attributes());
    }

    public static void entries(CreativeModeTab.Output output) {
        output.accept(OIL);
        output.accept(NUCLEAR);
    }
}
