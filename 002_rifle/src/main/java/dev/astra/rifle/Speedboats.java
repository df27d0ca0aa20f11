/*
 * Registers two speedboat entity types and two single-stack speedboat items as static fields, so
 * all four registrations run when the class is first initialized, entity types before items in
 * declaration order. initialize attaches default attributes to both entity types, and calling it
 * is also what forces that static registration to happen. entries adds both items to whatever
 * creative-tab output it is handed.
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
    /**
     * Both types share one builder and the same SpeedboatEntity constructor, so they differ only
     * in their registry id.
     */
    public static final EntityType<SpeedboatEntity> OIL_ENTITY = entity("oil_speedboat");
    public static final EntityType<SpeedboatEntity> NUCLEAR_ENTITY = entity("nuclear_speedboat");
    public static final Item OIL = item("oil_speedboat", false);
    public static final Item NUCLEAR = item("nuclear_speedboat", true);

    private Speedboats() {
    }

    /**
     * Builds a 2.6-wide by 0.85-tall hitbox with a client tracking range of 16 and an update
     * interval of 1, so position updates are sent every tick; the id is used both for the registry
     * entry and for the key passed to build.
     */
    private static EntityType<SpeedboatEntity> entity(String name) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, AstraRifle.id(name),
                EntityType.Builder.of(SpeedboatEntity::new, MobCategory.MISC).sized(2.6f, 0.85f)
                        .clientTrackingRange(16).updateInterval(1)
                        .build(ResourceKey.create(Registries.ENTITY_TYPE, AstraRifle.id(name))));
    }

    /**
     * One key is made and reused for both the registration and setId so the item's own id matches
     * its registry entry; the flag is handed to SpeedboatItem to pick the nuclear variant.
     */
    private static Item item(String name, boolean nuclear) {
        var key = ResourceKey.create(Registries.ITEM, AstraRifle.id(name));
        return Registry.register(BuiltInRegistries.ITEM, key,
                new SpeedboatItem(new Item.Properties().stacksTo(1).setId(key), nuclear));
    }

    /**
     * Default attributes must be registered for an entity type before entities of that type are
     * created, so this call has to run during setup.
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
