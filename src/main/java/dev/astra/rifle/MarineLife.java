/*
 * Registers four whale variants, a giant squid and a white shark as entity types, each with
 * default attributes and an in-water spawn placement check, plus one spawn egg item per type.
 * Registration happens in the static field initializers, which run in declaration order when the
 * class is first used. initialize() then adds biome spawn entries for every type. entries() fills
 * a creative tab output with the six eggs, followed by GiantSquidNursery's own entries.
 */
package dev.astra.rifle;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.Heightmap;

public final class MarineLife {
	/**
	 * Width and height are in blocks, and entity() sets eye height to 90% of height, so the blue
	 * whale's eyes sit at 3.5 × 0.9 = 3.15.
	 */
	public static final EntityType<WhaleEntity> BLUE_WHALE = entity("blue_whale", WhaleEntity.Kind.BLUE, 4.5F, 3.5F);
	public static final EntityType<WhaleEntity> ORCA = entity("orca", WhaleEntity.Kind.ORCA, 2.1F, 2.2F);
	public static final EntityType<WhaleEntity> SPERM_WHALE = entity("sperm_whale", WhaleEntity.Kind.SPERM, 3.3F, 3.0F);
	public static final EntityType<WhaleEntity> HUMPBACK_WHALE = entity("humpback_whale", WhaleEntity.Kind.HUMPBACK, 3.8F, 3.2F);
	/**
	 * The squid and the shark have their own builder methods because they use their own entity
	 * classes, attribute suppliers and spawn checks, and the shark also uses its own category.
	 */
	public static final EntityType<GiantSquidEntity> GIANT_SQUID = giantSquid();
	public static final EntityType<WhiteSharkEntity> WHITE_SHARK = whiteShark();

	/**
	 * The eggs must stay below the entity fields: static initializers run top to bottom, so an egg
	 * built from a type field declared later would receive null.
	 */
	public static final Item BLUE_WHALE_SPAWN_EGG = egg("blue_whale_spawn_egg", BLUE_WHALE);
	public static final Item ORCA_SPAWN_EGG = egg("orca_spawn_egg", ORCA);
	public static final Item SPERM_WHALE_SPAWN_EGG = egg("sperm_whale_spawn_egg", SPERM_WHALE);
	public static final Item HUMPBACK_WHALE_SPAWN_EGG = egg("humpback_whale_spawn_egg", HUMPBACK_WHALE);
	public static final Item GIANT_SQUID_SPAWN_EGG = egg("giant_squid_spawn_egg", GIANT_SQUID);
	public static final Item WHITE_SHARK_SPAWN_EGG = egg("white_shark_spawn_egg", WHITE_SHARK);

	private MarineLife() {}

	/**
	 * All whale kinds share the WhaleEntity constructor; the kind is captured only in the
	 * default-attributes supplier. The same id is used for the registry entry and for the key
	 * passed to build(), and the two must agree.
	 */
	private static EntityType<WhaleEntity> entity(String name, WhaleEntity.Kind kind, float width, float height) {
		EntityType.Builder<WhaleEntity> builder = FabricEntityType.Builder.createMob(WhaleEntity::new, MarineSpawnCategories.LARGE_OCEAN, settings -> settings.defaultAttributes(() -> WhaleEntity.attributes(kind)).spawnPlacement(SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, WhaleEntity::checkWhaleSpawnRules));
		return Registry.register(BuiltInRegistries.ENTITY_TYPE, AstraRifle.id(name), builder.sized(width, height).eyeHeight(height * 0.9F).clientTrackingRange(16).updateInterval(2).build(ResourceKey.create(Registries.ENTITY_TYPE, AstraRifle.id(name))));
	}

	/**
	 * Unlike whales, the eye height here is fixed at 1.8 instead of being derived from the height
	 * of 2.5.
	 */
	private static EntityType<GiantSquidEntity> giantSquid() {
		EntityType.Builder<GiantSquidEntity> builder = FabricEntityType.Builder.createMob(GiantSquidEntity::new, MarineSpawnCategories.LARGE_OCEAN, settings -> settings.defaultAttributes(GiantSquidEntity::attributes).spawnPlacement(SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, GiantSquidEntity::checkSpawnRules));
		return Registry.register(BuiltInRegistries.ENTITY_TYPE, AstraRifle.id("giant_squid"), builder.sized(2.8F, 2.5F).eyeHeight(1.8F).clientTrackingRange(16).updateInterval(2).build(ResourceKey.create(Registries.ENTITY_TYPE, AstraRifle.id("giant_squid"))));
	}

	/**
	 * The key is used both for the registry entry and for Item.Properties.setId, so the item's id
	 * and its registered name stay the same.
	 */
	private static Item egg(String name, EntityType<?> type) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, AstraRifle.id(name));
		return Registry.register(BuiltInRegistries.ITEM, key, new SpawnEggItem(new Item.Properties().spawnEgg(type).setId(key)));
	}

	/**
	 * Spawning under its own WHITE_SHARK category means shark spawns are counted separately from
	 * the whales and squid in LARGE_OCEAN.
	 */
	private static EntityType<WhiteSharkEntity> whiteShark() {
		EntityType.Builder<WhiteSharkEntity> builder = FabricEntityType.Builder.createMob(WhiteSharkEntity::new, MarineSpawnCategories.WHITE_SHARK, settings -> settings.defaultAttributes(WhiteSharkEntity::attributes).spawnPlacement(SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, WhiteSharkEntity::checkSpawnRules));
		return Registry.register(BuiltInRegistries.ENTITY_TYPE, AstraRifle.id("white_shark"), builder.sized(1.8F, 1.25F).eyeHeight(0.9F).clientTrackingRange(16).updateInterval(2).build(ResourceKey.create(Registries.ENTITY_TYPE, AstraRifle.id("white_shark"))));
	}

	/**
	 * The numbers passed to addSpawn are the weight, the minimum group size and the maximum group
	 * size. For example, orcas use weight 4 and groups of 3 to 6, and they are the only entry here
	 * with groups larger than 2.
	 */
	public static void initialize() {
		// Blue whales, sperm whales and giant squid all spawn only in these four deep ocean
		// biomes.
		Predicate<BiomeSelectionContext> deep = BiomeSelectors.includeByKey(Biomes.DEEP_OCEAN, Biomes.DEEP_COLD_OCEAN, Biomes.DEEP_FROZEN_OCEAN, Biomes.DEEP_LUKEWARM_OCEAN);
		BiomeModifications.addSpawn(deep, MarineSpawnCategories.LARGE_OCEAN, BLUE_WHALE, 2, 1, 2);
		BiomeModifications.addSpawn(deep, MarineSpawnCategories.LARGE_OCEAN, SPERM_WHALE, 3, 1, 2);
		BiomeModifications.addSpawn(deep, MarineSpawnCategories.LARGE_OCEAN, GIANT_SQUID, 2, 1, 2);
		// Sharks are the only entry added to the lukewarm and non-deep ocean biomes under their
		// own category.
		BiomeModifications.addSpawn(BiomeSelectors.includeByKey(Biomes.OCEAN, Biomes.LUKEWARM_OCEAN, Biomes.DEEP_OCEAN, Biomes.DEEP_LUKEWARM_OCEAN), MarineSpawnCategories.WHITE_SHARK, WHITE_SHARK, 2, 1, 2);
		BiomeModifications.addSpawn(BiomeSelectors.includeByKey(Biomes.DEEP_OCEAN, Biomes.DEEP_COLD_OCEAN, Biomes.DEEP_LUKEWARM_OCEAN), MarineSpawnCategories.LARGE_OCEAN, HUMPBACK_WHALE, 3, 1, 2);
		BiomeModifications.addSpawn(BiomeSelectors.includeByKey(Biomes.OCEAN, Biomes.COLD_OCEAN, Biomes.FROZEN_OCEAN, Biomes.DEEP_OCEAN, Biomes.DEEP_COLD_OCEAN, Biomes.DEEP_FROZEN_OCEAN), MarineSpawnCategories.LARGE_OCEAN, ORCA, 4, 3, 6);
	}

	/**
	 * The order of the accept calls sets the order of the eggs in the tab.
	 */
	public static void entries(CreativeModeTab.Output output) {
		output.accept(BLUE_WHALE_SPAWN_EGG);
		output.accept(ORCA_SPAWN_EGG);
		output.accept(SPERM_WHALE_SPAWN_EGG);
		output.accept(HUMPBACK_WHALE_SPAWN_EGG);
		output.accept(GIANT_SQUID_SPAWN_EGG);
		output.accept(WHITE_SHARK_SPAWN_EGG);
		GiantSquidNursery.entries(output);
	}
}
