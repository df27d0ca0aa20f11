/*
 * Registers two faster furnace tiers, diamond and netherite, together with their block items,
 * shared block entity type, menus and dedicated recipe types and serializers. It also supplies the
 * hooks a furnace block entity uses for recipe lookup, cook time and fuel time. Speed is read from
 * the block in the furnace's current state, so one entity type serves both tiers. Static fields
 * initialise in textual order, so the blocks exist before the items and the block entity type that
 * refer to them.
 */
package dev.astra.rifle;

import java.util.Optional;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.providers.number.ints.ResolvableInt;
import net.minecraft.world.phys.Vec3;

public final class AdvancedFurnaces {
	/**
	 * Speed is a divisor on cook time: 5 makes this tier cook at 2/5 of the vanilla furnace time.
	 */
	public static final AdvancedFurnaceBlock DIAMOND = block("diamond_furnace", 5);

	public static final AdvancedFurnaceBlock NETHERITE = block("netherite_furnace", 10);

	public static final Item DIAMOND_ITEM = item("diamond_furnace", DIAMOND, false);

	public static final Item NETHERITE_ITEM = item("netherite_furnace", NETHERITE, true);

	/**
	 * Diamond and netherite share one block entity type, so code that needs the tier must look at
	 * the block, not the entity type.
	 */
	public static final BlockEntityType<AdvancedFurnaceBlockEntity> ENTITY = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE,
			AstraRifle.id("advanced_furnace"),
			FabricBlockEntityTypeBuilder.create(AdvancedFurnaceBlockEntity::new, DIAMOND, NETHERITE).build()
	);

	/**
	 * The Boolean is the menu's opening-data type, sent with the bool codec. The client factory
	 * ignores it and uses the flag fixed here.
	 */
	public static final ExtendedMenuType<AdvancedFurnaceMenu, Boolean> DIAMOND_MENU = menu(
			"diamond_furnace", false
	);

	public static final ExtendedMenuType<AdvancedFurnaceMenu, Boolean> NETHERITE_MENU = menu(
			"netherite_furnace", true
	);

	public static final RecipeType<AdvancedCookingRecipe> DIAMOND_RECIPE = recipeType(
			"diamond_smelting"
	);

	public static final RecipeType<AdvancedCookingRecipe> NETHERITE_RECIPE = recipeType(
			"netherite_smelting"
	);

	public static final RecipeSerializer<AdvancedCookingRecipe> DIAMOND_SERIALIZER = serializer(
			"diamond_smelting", false
	);

	public static final RecipeSerializer<AdvancedCookingRecipe> NETHERITE_SERIALIZER = serializer(
			"netherite_smelting", true
	);

	/**
	 * Copies every blast furnace property, then sets hardness by speed: 5 for the speed-10 tier
	 * and 3.5 for any other. The resource key on the properties matches the registry id.
	 */
	private static AdvancedFurnaceBlock block(String name, int speed) {
		return Registry.register(BuiltInRegistries.BLOCK,
				AstraRifle.id(name),
				new AdvancedFurnaceBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.BLAST_FURNACE)
						.strength(speed == 10 ? 5f : 3.5f)
						.setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id(name))), speed));
	}
	private static Item item(String name, Block block, boolean fireproof) {
		Item.Properties p = new Item.Properties().setId(ResourceKey.create(
				Registries.ITEM, AstraRifle.id(name)));
		if (fireproof) {
			p.fireResistant();
		}
		return Registry.register(BuiltInRegistries.ITEM, AstraRifle.id(name),
				new BlockItem(block, p));
	}
	/**
	 * Each menu type bakes in its tier flag, so the screen knows its tier from which type was
	 * opened.
	 */
	private static ExtendedMenuType<AdvancedFurnaceMenu, Boolean> menu(
			String name, boolean netherite) {
		return Registry.register(
				BuiltInRegistries.MENU,
				AstraRifle.id(name),
				new ExtendedMenuType<>(
						(syncId,
						 inv,
						 ignored) -> new AdvancedFurnaceMenu(syncId, inv, netherite),
						ByteBufCodecs.BOOL
				)
		);
	}
	/**
	 * The anonymous type's toString returns the namespaced id, for example the id built from
	 * "diamond_smelting".
	 */
	private static RecipeType<AdvancedCookingRecipe> recipeType(String name) {
		return Registry.register(BuiltInRegistries.RECIPE_TYPE,
				AstraRifle.id(name), new RecipeType<>() {
					@Override
					public String toString() {
						return AstraRifle.id(name).toString();
					}
				});
	}
	/**
	 * One factory feeds both codecs, the map codec for data files and the stream codec for network
	 * sync, so both build the same recipe with the tier flag appended.
	 */
	private static RecipeSerializer<AdvancedCookingRecipe> serializer(
			String name, boolean netherite) {
		AbstractCookingRecipe.Factory<AdvancedCookingRecipe> f =
				(group, category, ingredient, result, experience,
						cookingTime) -> new AdvancedCookingRecipe(group,
						category, ingredient, result, experience, cookingTime,
						netherite);
		return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
				AstraRifle.id(name),
				new RecipeSerializer<>(AbstractCookingRecipe.cookingMapCodec(f),
						AbstractCookingRecipe.cookingStreamCodec(f)));
	}

	/**
	 * Has no body; calling it forces class initialisation, which runs all the static registrations
	 * above.
	 */
	public static void initialize() {
	}

	/**
	 * A furnace that is not one of these blocks gets 2, which cookTime treats as the vanilla
	 * baseline.
	 */
	public static int speed(AbstractFurnaceBlockEntity e) {
		return e.getBlockState().getBlock() instanceof AdvancedFurnaceBlock b ? b.speed() : 2;
	}

	public static boolean extended(AbstractFurnaceBlockEntity e) {
		return e instanceof BlastFurnaceBlockEntity ||
				e instanceof AdvancedFurnaceBlockEntity;
	}

	/**
	 * The four cached checks are created once per call and captured by the returned lookup. Speed
	 * is re-read on every lookup. Order: netherite recipes only at speed 10, then diamond recipes
	 * at speed 5 or more (the netherite tier included), then blasting, then smelting. The first
	 * match wins.
	 */
	public static RecipeManager.CachedCheck<SingleRecipeInput, AbstractCookingRecipe>
	check(AbstractFurnaceBlockEntity e) {
		var smelt = RecipeManager.createCheck(RecipeType.SMELTING);
		var blast = RecipeManager.createCheck(RecipeType.BLASTING);
		var diamond = RecipeManager.createCheck(DIAMOND_RECIPE);
		var netherite = RecipeManager.createCheck(NETHERITE_RECIPE);
		return (input, level) -> {
			int speed = speed(e);
			Optional<? extends RecipeHolder<? extends AbstractCookingRecipe>> found;
			if (speed == 10 && (found = netherite.getRecipeFor(input, level)).isPresent())
				return widen(found);
			if (speed >= 5 && (found = diamond.getRecipeFor(input, level)).isPresent())
				return widen(found);
			found = blast.getRecipeFor(input, level);
			if (found.isEmpty())
				found = smelt.getRecipeFor(input, level);
			return widen(found);
		};
	}
	/**
	 * An unchecked cast through the raw Optional. It only changes the static wildcard type, and
	 * the holder is only read from it.
	 */
	private static Optional<RecipeHolder<AbstractCookingRecipe>> widen(
			Optional<? extends RecipeHolder<? extends AbstractCookingRecipe>> v) {
		return (Optional<RecipeHolder<AbstractCookingRecipe>>) (Optional) v;
	}

	/**
	 * Blast furnaces keep the fuel-adjusted time. Any other furnace divides it by speed and rounds
	 * up. For example, 200 ticks gives 40 at speed 5, 20 at speed 10 and 100 at the default speed
	 * 2. The result is never below 1.
	 */
	public static int cookTime(RecipeHolder<? extends AbstractCookingRecipe> recipe,
							   AbstractFurnaceBlockEntity e, int fuelAdjustedTime) {
		if (e instanceof BlastFurnaceBlockEntity) {
			return Math.max(1, fuelAdjustedTime);
		}
		return Math.max(1, (int) Math.ceil((double) fuelAdjustedTime / speed(e)));
	}

	/**
	 * Burn time of the fuel's cooking-fuel component, resolved in a
	 * container-process loot context for this furnace.
	 */
	public static int fuelTime(ServerLevel level, ItemStack fuel,
							   AbstractFurnaceBlockEntity e) {
		// Block state, entity, block-centre origin and container are the parameters the
		// container-process set is built with here.
		LootParams params = new LootParams.Builder(level)
				.withParameter(LootContextParams.BLOCK_STATE,
						Blocks.FURNACE.defaultBlockState())
				.withParameter(LootContextParams.BLOCK_ENTITY, e)
				.withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(e.getBlockPos()))
				.withParameter(LootContextParams.CONTAINER, e)
				.create(LootContextParamSets.CONTAINER_PROCESS);
		// A stack without a cooking-fuel component resolves to 0.
		return ResolvableInt.getFromItem(fuel, DataComponents.COOKING_FUEL,
				CookingFuel::burnTime, new LootContext.Builder(params)
						.create(Optional.empty()), 0);
	}
}
