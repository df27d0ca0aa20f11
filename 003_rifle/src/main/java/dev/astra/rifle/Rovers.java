/*
 * Registers the vehicle content: a durability attribute, four vehicle entity types, a tank shell
 * entity, vehicle and part items, and three sounds. Everything is registered by static field
 * initializers, which run in text order when the class first loads. The tank item fields come
 * after the entity fields and the helpers they call. initialize() registers default attributes for
 * the four vehicle types. Calling it also forces the class to load, so it must run during mod
 * setup, while registries still accept entries. entries() lists every item for a creative tab.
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
	private Rovers() {
	}

	/**
	 * Durability ranges from 1 to 100000 and defaults to 1500. It is marked syncable so clients
	 * receive its value.
	 */
	public static final Holder<Attribute> DURABILITY = Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, AstraRifle.id("vehicle_durability"),
		new RangedAttribute("attribute.yueyue.vehicle_durability", 1500D, 1D, 100000D).setSyncable(true));
	/**
	 * Each vehicle type here and below shares the RoverEntity class. The boolean only selects the
	 * tank size and fire immunity in entity().
	 */
	public static final EntityType<RoverEntity> OFFROAD_ENTITY = entity("offroad_vehicle", false);
	public static final EntityType<RoverEntity> NUCLEAR_OFFROAD_ENTITY = entity("nuclear_offroad_vehicle", false);
	public static final EntityType<RoverEntity> OIL_TANK_ENTITY = entity("oil_tank", true);
	public static final EntityType<RoverEntity> NUCLEAR_TANK_ENTITY = entity("nuclear_tank", true);
	public static final Item OIL_TANK = tankItem("oil_tank", false);
	public static final Item NUCLEAR_TANK = tankItem("nuclear_tank", true);
	public static final Item TRACK = part("tank_track");
	public static final Item ARMOR = part("tank_armor");
	public static final Item TURRET = part("tank_turret");
	public static final Item SHELL = part("tank_shell");
	/**
	 * The shell is a 0.25 cube tracked within 16 chunks and updated every tick, like the vehicles.
	 */
	public static final EntityType<TankShellEntity> SHELL_ENTITY = Registry.register(BuiltInRegistries.ENTITY_TYPE, AstraRifle.id("tank_shell"),
		EntityType.Builder.<TankShellEntity>of(TankShellEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(16).updateInterval(1)
			.build(ResourceKey.create(Registries.ENTITY_TYPE, AstraRifle.id("tank_shell"))));

	/**
	 * Tank items are fire resistant, stack to one and pass tank true, so useOn spawns a tank
	 * entity type.
	 */
	private static Item tankItem(String name, boolean nuclear) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, AstraRifle.id(name));
		return Registry.register(BuiltInRegistries.ITEM, key, new RoverItem(
			new Item.Properties().fireResistant().stacksTo(1).setId(key),
			nuclear, true));
	}

	public static final Item OFFROAD = item("offroad_vehicle", false);
	public static final Item NUCLEAR_OFFROAD = item("nuclear_offroad_vehicle", true);
	public static final Item WHEEL = part("rover_wheel");
	public static final Item CHASSIS = part("rover_chassis");
	public static final Item DIESEL_ENGINE = part("diesel_engine");
	public static final Item NUCLEAR_DRIVE = part("nuclear_drive");
	public static final SoundEvent ENGINE_SOUND = sound("rover_engine");
	public static final SoundEvent NUCLEAR_SOUND = sound("nuclear_drive");
	public static final SoundEvent REFUEL_SOUND = sound("rover_refuel");

	/**
	 * Parts are plain items with default properties, used only as named ingredients here.
	 */
	private static Item part(String name) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, AstraRifle.id(name));
		return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key)));
	}

	/**
	 * The sound event takes the same id it is registered under, with a range that varies with
	 * volume.
	 */
	private static SoundEvent sound(String name) {
		return Registry.register(BuiltInRegistries.SOUND_EVENT, AstraRifle.id(name),
			SoundEvent.createVariableRangeEvent(AstraRifle.id(name)));
	}

	/**
	 * Tanks get a 2.8 by 1.7 box and fire immunity, while off-road vehicles get 1.8 by 1.5. All
	 * are tracked within 16 chunks and updated every tick.
	 */
	private static EntityType<RoverEntity> entity(String name, boolean tank) {
		var builder = EntityType.Builder.<RoverEntity>of(RoverEntity::new, MobCategory.MISC)
			.sized(tank ? 2.8F : 1.8F, tank ? 1.7F : 1.5F).clientTrackingRange(16).updateInterval(1);
		if (tank) {
			builder.fireImmune();
		}
		return Registry.register(BuiltInRegistries.ENTITY_TYPE, AstraRifle.id(name),
			builder.build(ResourceKey.create(Registries.ENTITY_TYPE, AstraRifle.id(name))));
	}

	/**
	 * The two-argument RoverItem constructor sets tank to false, so these items spawn off-road
	 * types.
	 */
	private static Item item(String name, boolean nuclear) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, AstraRifle.id(name));
		return Registry.register(BuiltInRegistries.ITEM, key, new RoverItem(
			new Item.Properties().stacksTo(1).setId(key),
			nuclear));
	}

	/**
	 * Both tank types get tankAttributes() and both off-road types get attributes(). Each entity
	 * type must be given one or the other.
	 */
	public static void initialize() {
		FabricDefaultAttributeRegistry.register(OIL_TANK_ENTITY, RoverEntity.tankAttributes());
		FabricDefaultAttributeRegistry.register(NUCLEAR_TANK_ENTITY, RoverEntity.tankAttributes());
		FabricDefaultAttributeRegistry.register(OFFROAD_ENTITY, RoverEntity.attributes());
		FabricDefaultAttributeRegistry.register(NUCLEAR_OFFROAD_ENTITY, RoverEntity.attributes());
	}

	/**
	 * The order of these calls is the order the items appear in the tab.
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
