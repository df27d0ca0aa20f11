/*
 * Registers the whale and shark foods, ambergris, and the whale blubber block with its item. All
 * of them are static field initializers that run in declaration order the first time the class is
 * loaded. Each helper builds a resource key from the mod id, sets that key on the properties, and
 * registers the new object under it. initialize() has an empty body, so calling it only forces
 * class loading and with it every registration. entries() then hands the registered objects to a
 * creative tab.
 */
package dev.astra.rifle;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class OceanContent {
	/**
	 * Holds the Block itself; its BlockItem is registered inside blubber() and is reached through
	 * the block when the block is passed to a creative tab.
	 */
	public static final Block WHALE_BLUBBER = blubber();
	public static final Item RAW_WHALE_MEAT = meat("raw_whale_meat", 3, 0.3F);
	public static final Item COOKED_WHALE_MEAT = meat("cooked_whale_meat", 8, 0.8F);
	public static final Item AMBERGRIS = ambergris();
	public static final Item SHARK_LIVER = meat("shark_liver", 10, 0.3F);
	public static final Item COOKED_SHARK_LIVER = meat("cooked_shark_liver", 20, 0.6F);
	public static final Item SHARK_FIN = meat("shark_fin", 4, 0.2F);
	public static final Item COOKED_SHARK_FIN = meat("cooked_shark_fin", 10, 0.6F);

	private OceanContent() {
	}

	/**
	 * Restores no hunger but can be eaten even at full hunger because of alwaysEdible. The
	 * CONSUMABLE component set after food() replaces the one food() supplies, and applies Luck II
	 * for 6,000 ticks (5 minutes at 20 ticks per second) and Water Breathing for 36,000 ticks (30
	 * minutes).
	 */
	private static Item ambergris() {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, AstraRifle.id("ambergris"));
		return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties()
				.setId(key)
				.rarity(Rarity.EPIC)
				.food(new FoodProperties.Builder().nutrition(0).saturationModifier(0).alwaysEdible().build())
				.component(DataComponents.CONSUMABLE, Consumable.builder().onConsume(new ApplyStatusEffectsConsumeEffect(List.of(
						new MobEffectInstance(MobEffects.LUCK, 6_000, 1),
						new MobEffectInstance(MobEffects.WATER_BREATHING, 36_000, 0)
				))).build())));
	}

	/**
	 * Block and item share one identifier but sit in separate registries, so both register under
	 * the same name. The block copies clay's behaviour and then overrides strength, sound and map
	 * colour; useBlockDescriptionPrefix gives the item the block-style translation key.
	 */
	private static Block blubber() {
		Identifier id = AstraRifle.id("whale_blubber");
		ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, id);
		Block block = new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.CLAY)
				.strength(0.6F)
				.sound(SoundType.HONEY_BLOCK)
				.mapColor(MapColor.TERRACOTTA_WHITE)
				.setId(blockKey));
		Registry.register(BuiltInRegistries.BLOCK, blockKey, block);
		ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, id);
		Registry.register(BuiltInRegistries.ITEM, itemKey, new BlockItem(
				block, new Item.Properties().setId(itemKey).rarity(Rarity.UNCOMMON).useBlockDescriptionPrefix()));
		return block;
	}

	/**
	 * Nutrition is in hunger points (20 fills an empty bar). Saturation follows vanilla's
	 * nutrition times modifier times two, so cooked whale meat gives 8 × 0.8 × 2 = 12.8.
	 */
	private static Item meat(String name, int nutrition, float saturation) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, AstraRifle.id(name));
		return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties()
				.rarity(Rarity.UNCOMMON)
				.food(new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation).build())
				.setId(key)));
	}

	/**
	 * The body is empty on purpose: the call itself loads the class and runs every static
	 * registration above.
	 */
	public static void initialize() {
	}

	/**
	 * Items appear in the tab in the order of these calls.
	 */
	public static void entries(CreativeModeTab.Output output) {
		output.accept(WHALE_BLUBBER);
		output.accept(RAW_WHALE_MEAT);
		output.accept(COOKED_WHALE_MEAT);
		output.accept(AMBERGRIS);
		output.accept(SHARK_LIVER);
		output.accept(COOKED_SHARK_LIVER);
		output.accept(SHARK_FIN);
		output.accept(COOKED_SHARK_FIN);
	}
}
