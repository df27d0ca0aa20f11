/*
 * Registers the two advanced furnace tiers and provides public helpers for recipe lookup, cook
 * time and fuel. Static fields register in textual order when the class loads, which calling
 * initialize forces. Each block must already exist before its item and the shared block-entity
 * type refer to it. Each block's speed number decides both the recipe tiers it may use and the
 * divisor applied to cook time. A second pair of recipe types and serializers carries the
 * netherite flag into every parsed recipe.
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
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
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
     * Speed 5 for diamond and 10 for netherite; check and cookTime read these numbers, and check
     * treats exactly 10 as the netherite tier.
     */
    public static final AdvancedFurnaceBlock DIAMOND = block("diamond_furnace", 5);
    public static final AdvancedFurnaceBlock NETHERITE = block("netherite_furnace", 10);
    public static final Item DIAMOND_ITEM = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id("diamond_furnace"), new BlockItem(DIAMOND, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("diamond_furnace")))));
    public static final Item NETHERITE_ITEM = Registry.register(BuiltInRegistries.ITEM, AstraRifle.id("netherite_furnace"), new BlockItem(NETHERITE, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AstraRifle.id("netherite_furnace"))).fireResistant()));
    public static final BlockEntityType<AdvancedFurnaceBlockEntity> ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, AstraRifle.id("advanced_furnace"), FabricBlockEntityTypeBuilder.create(AdvancedFurnaceBlockEntity::new, DIAMOND, NETHERITE).build());
    public static final ExtendedMenuType<AdvancedFurnaceMenu, Boolean> DIAMOND_MENU = menu("diamond_furnace", false);
    public static final ExtendedMenuType<AdvancedFurnaceMenu, Boolean> NETHERITE_MENU = menu("netherite_furnace", true);
    public static final RecipeType<AdvancedCookingRecipe> DIAMOND_RECIPE = recipeType("diamond_smelting");
    public static final RecipeType<AdvancedCookingRecipe> NETHERITE_RECIPE = recipeType("netherite_smelting");
    public static final RecipeSerializer<AdvancedCookingRecipe> DIAMOND_SERIALIZER = serializer("diamond_smelting", false);
    public static final RecipeSerializer<AdvancedCookingRecipe> NETHERITE_SERIALIZER = serializer("netherite_smelting", true);

    private static AdvancedFurnaceBlock block(String name, int speed) {
        // Copies the blast furnace's block properties. Speed 10 gets hardness and blast resistance
        // 5; any other speed gets 3.5.
        return Registry.register(BuiltInRegistries.BLOCK, AstraRifle.id(name), new AdvancedFurnaceBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.BLAST_FURNACE).strength(speed == 10 ? 5F : 3.5F).setId(ResourceKey.create(Registries.BLOCK, AstraRifle.id(name))), speed));
    }
    private static ExtendedMenuType<AdvancedFurnaceMenu, Boolean> menu(String name, boolean netherite) {
        // The client factory ignores the Boolean decoded from the opening data and uses the flag
        // fixed for this menu type, so the type the server opens decides the tier.
        return Registry.register(BuiltInRegistries.MENU, AstraRifle.id(name), new ExtendedMenuType<>((sync, inv, ignored) -> new AdvancedFurnaceMenu(sync, inv, netherite), ByteBufCodecs.BOOL));
    }
    private static RecipeType<AdvancedCookingRecipe> recipeType(String name) {
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, AstraRifle.id(name), new RecipeType<>() {
            // toString gives the namespaced id, which is what appears when a recipe type is
            // printed.
            @Override public String toString() { return AstraRifle.id(name).toString(); }
        });
    }
    private static RecipeSerializer<AdvancedCookingRecipe> serializer(String name, boolean netherite) {
        // The factory closes over the netherite flag, so every recipe this serializer reads, from
        // data files or from the network, carries its tier.
        AbstractCookingRecipe.Factory<AdvancedCookingRecipe> factory = (group, category, ingredient, result, experience, time) -> new AdvancedCookingRecipe(group, category, ingredient, result, experience, time, netherite);
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, AstraRifle.id(name), new RecipeSerializer<>(
                AbstractCookingRecipe.cookingMapCodec(factory),
                AbstractCookingRecipe.cookingStreamCodec(factory)
        ));
    }
    /**
     * Its body is empty, but calling it loads the class, which performs every registration above.
     */
    public static void initialize() {}

    public static int speed(AbstractFurnaceBlockEntity entity) {
        // Any furnace whose block is not an AdvancedFurnaceBlock counts as speed 2. That skips
        // both advanced recipe tiers in check, and cookTime halves its time unless it is a blast
        // furnace.
        return entity.getBlockState().getBlock() instanceof AdvancedFurnaceBlock block ? block.speed() : 2;
    }
    /**
     * True for vanilla blast furnaces and the advanced furnaces; false for plain furnaces and
     * smokers.
     */
    public static boolean extended(AbstractFurnaceBlockEntity entity) { return entity instanceof BlastFurnaceBlockEntity || entity instanceof AdvancedFurnaceBlockEntity; }
    public static RecipeManager.CachedCheck<SingleRecipeInput, AbstractCookingRecipe> check(AbstractFurnaceBlockEntity entity) {
        // The four cached checks are built once per entity and then reused by the returned lambda,
        // so each keeps its last-match cache between lookups.
        RecipeManager.CachedCheck<SingleRecipeInput, SmeltingRecipe> smelt = RecipeManager.createCheck(RecipeType.SMELTING);
        RecipeManager.CachedCheck<SingleRecipeInput, BlastingRecipe> blast = RecipeManager.createCheck(RecipeType.BLASTING);
        RecipeManager.CachedCheck<SingleRecipeInput, AdvancedCookingRecipe> diamond = RecipeManager.createCheck(DIAMOND_RECIPE);
        RecipeManager.CachedCheck<SingleRecipeInput, AdvancedCookingRecipe> netherite = RecipeManager.createCheck(NETHERITE_RECIPE);
        return (input, level) -> {
            // Speed is read on every lookup, not captured, and sets where the chain starts.
            // Netherite tries netherite, then diamond, then blasting, then smelting recipes;
            // diamond starts at diamond; any other furnace starts at blasting. The first hit wins,
            // so an item with both a blasting and a smelting recipe always gets the blasting one.
            int speed = speed(entity);
            Optional<? extends RecipeHolder<? extends AbstractCookingRecipe>> found;
            if (speed == 10 && (found = netherite.getRecipeFor(input, level)).isPresent()) return widen(found);
            if (speed >= 5 && (found = diamond.getRecipeFor(input, level)).isPresent()) return widen(found);
            found = blast.getRecipeFor(input, level);
            if (found.isEmpty()) found = smelt.getRecipeFor(input, level);
            return widen(found);
        };
    }
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Optional<RecipeHolder<AbstractCookingRecipe>> widen(Optional<? extends RecipeHolder<? extends AbstractCookingRecipe>> value) {
        // Only the wildcard bounds differ, so the raw cast reinterprets the same Optional instead
        // of mapping it.
        return (Optional) value;
    }
    public static int cookTime(RecipeHolder<? extends AbstractCookingRecipe> recipe, AbstractFurnaceBlockEntity entity, int fuelAdjustedTime) {
        // Blast furnaces keep the fuel-adjusted time. Others divide it by their speed, round up
        // and never go below one tick. For 200 ticks, diamond gives 40, netherite 20 and a speed-2
        // furnace 100; 7 ticks at speed 10 gives 1.
        if (entity instanceof BlastFurnaceBlockEntity) return Math.max(1, fuelAdjustedTime);
        return Math.max(1, (int) Math.ceil(fuelAdjustedTime / (double) speed(entity)));
    }
    public static boolean acceptsFuel(ItemStack fuel) {
        // These four fuels are the only ones the advanced furnaces burn; the block entity and menu
        // use this same test for slot 1 and shift-click.
        return fuel.is(PetroleumProducts.NATURAL_GAS_UNIT) || fuel.is(Oil.PROCESSED) || fuel.is(PetroleumProducts.DIESEL_UNIT) || fuel.is(PetroleumProducts.HEAVY_OIL_BLOCK.asItem());
    }

    public static int fuelTime(ServerLevel level, ItemStack fuel, AbstractFurnaceBlockEntity entity) {
        // An advanced furnace burns nothing outside acceptsFuel, so any other item gets 0 here.
        // Other furnaces go straight to the component lookup.
        if (entity instanceof AdvancedFurnaceBlockEntity && !acceptsFuel(fuel)) return 0;
        // The loot context uses a plain furnace block state whatever the real block is. It adds
        // the entity as both block entity and container, and the centre of its block as origin.
        var params = new LootParams.Builder(level)
                .withParameter(LootContextParams.BLOCK_STATE, Blocks.FURNACE.defaultBlockState())
                .withParameter(LootContextParams.BLOCK_ENTITY, entity)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(entity.getBlockPos()))
                .withParameter(LootContextParams.CONTAINER, entity)
                .create(LootContextParamSets.CONTAINER_PROCESS);
        // Burn time is read through CookingFuel::burnTime from the stack's COOKING_FUEL component
        // and resolved against that context.
        return ResolvableInt.getFromItem(
                fuel, DataComponents.COOKING_FUEL, CookingFuel::burnTime,
                new LootContext.Builder(params).create(Optional.empty()),
                0
        );
    }
}
