/*
 * Registers the mod's vehicle content when the class loads: a durability attribute, the vehicle
 * and shell entity types, vehicle, tank and part items, and sounds. Small helpers give each path
 * one id across the registries. Static fields are initialized in declaration order, so
 * registration follows the order of the fields. initialize binds default attributes to the four
 * vehicle entity types, and entries lists the items for a creative tab in a fixed order.
 */
package dev.astra.rifle;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class Rovers {
    /**
     * Default 1500, clamped to the range 1 through 100000, and synced to clients.
     */
    public static final Holder<Attribute> DURABILITY = Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, AstraRifle.id("vehicle_durability"),
            new RangedAttribute("attribute.yueyue.vehicle_durability", 1500, 1, 100000).setSyncable(true));
    /**
     * The flag selects the tank footprint and fire immunity: both tanks have them, the offroad
     * vehicles do not.
     */
    public static final EntityType<RoverEntity> OFFROAD_ENTITY = entity("offroad_vehicle", false), 
        NUCLEAR_OFFROAD_ENTITY = entity("nuclear_offroad_vehicle", false),
        OIL_TANK_ENTITY = entity("oil_tank", true), NUCLEAR_TANK_ENTITY = entity("nuclear_tank", true);
    /**
     * Tank items differ from other vehicle items by fire resistance and the extra true flag passed
     * to RoverItem; the oil tank is built as non-nuclear.
     */
    public static final Item OIL_TANK = tankItem("oil_tank", false), NUCLEAR_TANK = tankItem("nuclear_tank", true);
    public static final Item TRACK = part("tank_track"), ARMOR = part("tank_armor"), TURRET = part("tank_turret"), SHELL = part("tank_shell");
    /**
     * The shell gets a quarter-block hitbox, the same tracking range as the vehicles, and an
     * update every tick.
     */
    public static final EntityType<TankShellEntity> SHELL_ENTITY = Registry.register(BuiltInRegistries.ENTITY_TYPE, AstraRifle.id("tank_shell"),
            EntityType.Builder.<TankShellEntity>of(TankShellEntity::new, MobCategory.MISC).sized(.25f, .25f).clientTrackingRange(16).updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, AstraRifle.id("tank_shell"))));
    private Rovers() {
    }

    private static Item tankItem(String path, boolean nuclear) {
        var key = ResourceKey.create(Registries.ITEM, AstraRifle.id(path));
        return Registry.register(BuiltInRegistries.ITEM, key, new RoverItem(new Item.Properties().fireResistant().stacksTo(1).setId(key), nuclear, true));
    }

    public static final Item OFFROAD = item("offroad_vehicle", false), NUCLEAR_OFFROAD = item("nuclear_offroad_vehicle", true),
            WHEEL = part("rover_wheel"), CHASSIS = part("rover_chassis"), DIESEL_ENGINE = part("diesel_engine"),
            NUCLEAR_DRIVE = part("nuclear_drive");
    public static final SoundEvent ENGINE_SOUND = sound("rover_engine"), NUCLEAR_SOUND = sound("nuclear_drive"),
            REFUEL_SOUND = sound("rover_refuel");

    private static Item part(String path) {
        var key = ResourceKey.create(Registries.ITEM, AstraRifle.id(path));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key)));
    }

    /**
     * The sound's event id equals its registry key, and its range varies with volume.
     */
    private static SoundEvent sound(String path) {
        return Registry.register(BuiltInRegistries.SOUND_EVENT, AstraRifle.id(path), SoundEvent.createVariableRangeEvent(AstraRifle.id(path)));
    }

    /**
     * Tanks get a 2.8 by 1.7 box and fire immunity, other vehicles 1.8 by 1.5. All of them are
     * tracked within 16 chunks and updated every tick.
     */
    private static EntityType<RoverEntity> entity(String path, boolean tank) {
        var builder = EntityType.Builder.<RoverEntity>of(RoverEntity::new, MobCategory.MISC)
                .sized(tank ? 2.8f : 1.8f, tank ? 1.7f : 1.5f).clientTrackingRange(16).updateInterval(1);
        if (tank) {
            builder.fireImmune();
        }
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, AstraRifle.id(path), builder.build(ResourceKey.create(Registries.ENTITY_TYPE, AstraRifle.id(path))));
    }

    /**
     * Vehicle items stack to one but lack the fire resistance of tank items.
     */
    private static Item item(String path, boolean nuclear) {
        var key = ResourceKey.create(Registries.ITEM, AstraRifle.id(path));
        return Registry.register(BuiltInRegistries.ITEM, key, new RoverItem(new Item.Properties().stacksTo(1).setId(key), nuclear));
    }

    /**
     * Tanks receive RoverEntity.tankAttributes and the offroad vehicles the regular attribute set.
     */
    public static void initialize() {
        FabricDefaultAttributeRegistry.register(OIL_TANK_ENTITY, RoverEntity.tankAttributes());
        FabricDefaultAttributeRegistry.register(NUCLEAR_TANK_ENTITY, RoverEntity.tankAttributes());
        FabricDefaultAttributeRegistry.register(OFFROAD_ENTITY, RoverEntity.attributes());
        FabricDefaultAttributeRegistry.register(NUCLEAR_OFFROAD_ENTITY, RoverEntity.attributes());
    }

    /**
     * Items appear in this order: rover parts, offroad vehicles, tank parts, then tanks.
     */
    public static void entries(CreativeModeTab.Output entries) {
        entries.accept(WHEEL);
        entries.accept(CHASSIS);
        entries.accept(DIESEL_ENGINE);
        entries.accept(NUCLEAR_DRIVE);
        entries.accept(OFFROAD);
        entries.accept(NUCLEAR_OFFROAD);
        entries.accept(TRACK);
        entries.accept(ARMOR);
        entries.accept(TURRET);
        entries.accept(SHELL);
        entries.accept(OIL_TANK);
        entries.accept(NUCLEAR_TANK);
    }
}
