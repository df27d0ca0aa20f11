/*
 * Checks the advanced furnace tiers in a started game: a registered netherite furnace opens its
 * own menu and client screen, recipes are found per tier while each serializer stamps its own
 * tier, cook times shrink and fuel is limited to petroleum products, and the eight slots and block
 * faces keep items apart. Tests build blocks and entities through place, which sets the block and
 * attaches a fresh block entity to the instance's level; recipes are added straight into the
 * server's recipe manager list.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;
import java.util.OptionalInt;
import java.util.UUID;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AdvancedFurnacesTest {
    /**
     * Runs once before any test so that the registries the tests read, such as the mod's blocks,
     * menus and serializers, are filled before any test instance builds its server.
     */
    @BeforeAll
    static void start() { Launch.start(); }

    /** A server player that keeps the menu provider the game would open for it. */
    static final class Opener extends ServerPlayer {
        /**
         * Set by openMenu; stays null until a block asks this player to open something.
         */
        MenuProvider opened;
        Opener(MinecraftServer server, ServerLevel level) { super(server, level, new GameProfile(UUID.randomUUID(), "tester"), ClientInformation.createDefault()); }
        /**
         * Records the provider instead of opening a real menu and reports container id 1, so the
         * block sees a successful open.
         */
        @Override public OptionalInt openMenu(MenuProvider provider) { opened = provider; return OptionalInt.of(1); }
    }

    /**
     * JUnit builds a new instance for each test method by default, so every test gets its own
     * server and overworld and recipes added in one test do not carry into another.
     */
    private final MinecraftServer server = new MinecraftServer();
    private final ServerLevel level = server.overworld();

    /**
     * The block is set first, then the entity from the block's own newBlockEntity is bound to the
     * level and stored at pos; the cast fails if the block makes another entity type.
     */
    private AdvancedFurnaceBlockEntity place(AdvancedFurnaceBlock block, BlockPos pos) {
        level.setBlockAndUpdate(pos, block.defaultBlockState());
        var entity = (AdvancedFurnaceBlockEntity) block.newBlockEntity(pos, block.defaultBlockState());
        entity.setLevel(level);
        level.setBlockEntity(entity);
        return entity;
    }

    private static RecipeHolder<AbstractCookingRecipe> holder(String name, AbstractCookingRecipe recipe) {
        return new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, AstraRifle.id(name)), recipe);
    }

    /**
     * Builds a tiered recipe with 0.5 experience and a 200-tick cook time; netherite true marks a
     * netherite-only recipe, false one that any advanced tier can run, as the lookup test checks.
     */
    private static AdvancedCookingRecipe advanced(Item in, Item out, boolean netherite) {
        return new AdvancedCookingRecipe(new Recipe.CommonInfo(true), new AbstractCookingRecipe.CookingBookInfo(CookingBookCategory.MISC, ""),
                Ingredient.of(in), new ItemStackTemplate(out), 0.5F, 200, netherite);
    }

    /**
     * Runs the recipe check AdvancedFurnaces.check gives for the entity on a one-item input and
     * maps a hit to its result item, so no matching recipe reads as Items.AIR.
     */
    private Item cooked(AbstractFurnaceBlockEntity entity, Item input) {
        return AdvancedFurnaces.check(entity).getRecipeFor(new SingleRecipeInput(new ItemStack(input)), level)
                .map(h -> h.value().result().item().value()).orElse(Items.AIR);
    }

    @Test
    void usingARegisteredNetheriteFurnaceOpensItsOwnMenuAndScreen() {
        var block = (AdvancedFurnaceBlock) BuiltInRegistries.BLOCK.getValue(AstraRifle.id("netherite_furnace"));
        var pos = new BlockPos(0, 64, 0);
        var entity = place(block, pos);
        assertSame(AdvancedFurnaces.ENTITY, entity.getType());
        // Eight slots: the slot test places a container in 7 and fuel in 1, refuses processed oil
        // in 2 to 6 and treats 0 as the input.
        assertEquals(8, entity.getContainerSize());
        var player = new Opener(server, level);
        // openContainer must hand the player the placed block entity itself as the menu provider,
        // which Opener captures.
        block.openContainer(level, pos, player);
        assertSame(entity, player.opened);
        // The screen-opening data is true for the netherite tier here and false for diamond at the
        // end of this test.
        assertTrue(entity.getScreenOpeningData(player));
        // The menu is built from the captured provider with window id 3, as the server would build
        // it.
        var menu = (AdvancedFurnaceMenu) player.opened.createMenu(3, player.getInventory(), player);
        assertSame(AdvancedFurnaces.NETHERITE_MENU, menu.getType());
        // The client registered the advanced screen for both menu types.
        @SuppressWarnings("unchecked")
        var screens = (MenuScreens.ScreenConstructor<AdvancedFurnaceMenu, ?>) MenuScreens.get(AdvancedFurnaces.NETHERITE_MENU);
        assertInstanceOf(dev.astra.rifle.client.AdvancedFurnaceScreen.class, screens.create(menu, player.getInventory(), Component.literal("f")));
        assertFalse(place(AdvancedFurnaces.DIAMOND, pos.east()).getScreenOpeningData(player));
    }

    @Test
    void recipesAreLookedUpByTierAndEachSerializerKeepsItsTier() {
        // Three recipes share raw iron or raw gold: n is netherite-only gold, d is an advanced
        // iron recipe open to both tiers, and b is a blasting recipe giving nuggets, so a lookup
        // of the wrong type would show up as IRON_NUGGET.
        server.getRecipeManager().getRecipes().add(holder("n", advanced(Items.RAW_GOLD, Items.GOLD_INGOT, true)));
        server.getRecipeManager().getRecipes().add(holder("d", advanced(Items.RAW_IRON, Items.IRON_INGOT, false)));
        server.getRecipeManager().getRecipes().add(holder("b", new BlastingRecipe(new Recipe.CommonInfo(true), new AbstractCookingRecipe.CookingBookInfo(CookingBookCategory.MISC, ""),
                Ingredient.of(Items.RAW_IRON), new ItemStackTemplate(Items.IRON_NUGGET), 0.1F, 100) {
            // The anonymous subclass only fills in the abstract members; getType returning
            // BLASTING is what files it under the blast furnace's lookup.
            @Override protected Item furnaceIcon() { return Items.BLAST_FURNACE; }
            @Override public RecipeSerializer<? extends AbstractCookingRecipe> getSerializer() { return null; }
            @Override public RecipeType<? extends AbstractCookingRecipe> getType() { return RecipeType.BLASTING; }
            @Override public RecipeBookCategory recipeBookCategory() { return null; }
        }));
        var netherite = place(AdvancedFurnaces.NETHERITE, new BlockPos(0, 64, 0));
        var diamond = place(AdvancedFurnaces.DIAMOND, new BlockPos(2, 64, 0));
        var blast = new BlastFurnaceBlockEntity(new BlockPos(4, 64, 0), Blocks.BLAST_FURNACE.defaultBlockState());
        // Netherite runs both tiers, diamond only its own; the blast furnace only blasting recipes.
        assertSame(Items.GOLD_INGOT, cooked(netherite, Items.RAW_GOLD));
        // Raw iron also matches the blasting recipe, yet netherite yields the ingot, so here the
        // advanced lookup returns the tier recipe.
        assertSame(Items.IRON_INGOT, cooked(netherite, Items.RAW_IRON));
        assertSame(Items.AIR, cooked(diamond, Items.RAW_GOLD));
        assertSame(Items.IRON_INGOT, cooked(diamond, Items.RAW_IRON));
        assertSame(Items.IRON_NUGGET, cooked(blast, Items.RAW_IRON));

        // The registered serializers decode recipes of their own tier.
        var json = AdvancedFurnaces.NETHERITE_SERIALIZER.codec().codec().encodeStart(JsonOps.INSTANCE, advanced(Items.RAW_GOLD, Items.GOLD_INGOT, true)).getOrThrow();
        var decoded = AdvancedFurnaces.NETHERITE_SERIALIZER.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        assertSame(AdvancedFurnaces.NETHERITE_RECIPE, decoded.getType());
        assertSame(AdvancedFurnaces.NETHERITE_SERIALIZER, decoded.getSerializer());
        // Parsing netherite JSON with the diamond serializer still yields a DIAMOND_RECIPE, so the
        // type comes from the serializer rather than the JSON, while fields such as the 200-tick
        // cook time carry over.
        var diamondDecoded = AdvancedFurnaces.DIAMOND_SERIALIZER.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        assertSame(AdvancedFurnaces.DIAMOND_RECIPE, diamondDecoded.getType());
        assertEquals(200, diamondDecoded.cookingTime());
    }

    @Test
    void advancedTiersCookFasterAndBurnOnlyPetroleumFuels() {
        var netherite = place(AdvancedFurnaces.NETHERITE, new BlockPos(0, 64, 0));
        var diamond = place(AdvancedFurnaces.DIAMOND, new BlockPos(2, 64, 0));
        var blast = new BlastFurnaceBlockEntity(new BlockPos(4, 64, 0), Blocks.BLAST_FURNACE.defaultBlockState());
        var furnace = new FurnaceBlockEntity(new BlockPos(6, 64, 0), Blocks.FURNACE.defaultBlockState());
        // Worked numbers: diamond divides by 5 (200 to 40), netherite by 10 (200 to 20) and rounds
        // up (201 to 21, and 1 to 1 rather than 0); the blast furnace keeps 200 and the plain
        // furnace gets 100 from this method.
        assertEquals(40, AdvancedFurnaces.cookTime(null, diamond, 200));
        assertEquals(20, AdvancedFurnaces.cookTime(null, netherite, 200));
        assertEquals(21, AdvancedFurnaces.cookTime(null, netherite, 201));
        assertEquals(1, AdvancedFurnaces.cookTime(null, netherite, 1));
        assertEquals(200, AdvancedFurnaces.cookTime(null, blast, 200));
        assertEquals(100, AdvancedFurnaces.cookTime(null, furnace, 200));
        assertTrue(AdvancedFurnaces.extended(blast) && AdvancedFurnaces.extended(diamond));
        assertFalse(AdvancedFurnaces.extended(furnace));
        // Coal is no fuel for the advanced tiers; diesel, gas, processed oil and heavy oil are.
        assertEquals(0, AdvancedFurnaces.fuelTime(level, new ItemStack(Items.COAL), diamond));
        assertTrue(AdvancedFurnaces.acceptsFuel(new ItemStack(PetroleumProducts.DIESEL_UNIT)));
        assertTrue(AdvancedFurnaces.acceptsFuel(new ItemStack(PetroleumProducts.HEAVY_OIL_BLOCK)));
        assertFalse(AdvancedFurnaces.acceptsFuel(new ItemStack(Items.COAL)));
    }

    @Test
    void slotsAndFacesKeepInputsOutputsFuelAndContainersApart() {
        var entity = place(AdvancedFurnaces.DIAMOND, new BlockPos(0, 64, 0));
        // Slot 7 takes containers but not coal, slot 1 takes a gas unit and an empty bucket but
        // not coal, and slots 2 to 6 refuse even processed oil from outside.
        assertTrue(entity.canPlaceItem(7, new ItemStack(ProcessingContainers.CONTAINER)));
        assertFalse(entity.canPlaceItem(7, new ItemStack(Items.COAL)));
        assertTrue(entity.canPlaceItem(1, new ItemStack(PetroleumProducts.NATURAL_GAS_UNIT)));
        assertTrue(entity.canPlaceItem(1, new ItemStack(Items.BUCKET)));
        assertFalse(entity.canPlaceItem(1, new ItemStack(Items.COAL)));
        for (int slot = 2; slot < 7; slot++) assertFalse(entity.canPlaceItem(slot, new ItemStack(Oil.PROCESSED)));
        // Pulling from slot 0 downward lets an empty bucket out but keeps raw oil in; the down
        // face lists seven slots, the top face starts with input slot 0, and a side face lists
        // slot 7 second.
        assertTrue(entity.canTakeItemThroughFace(0, new ItemStack(Items.BUCKET), Direction.DOWN));
        assertFalse(entity.canTakeItemThroughFace(0, new ItemStack(OilTransport.RAW), Direction.DOWN));
        assertEquals(7, entity.getSlotsForFace(Direction.DOWN).length);
        assertEquals(0, entity.getSlotsForFace(Direction.UP)[0]);
        assertEquals(7, entity.getSlotsForFace(Direction.NORTH)[1]);

        // Only the netherite menu takes heavy water as an input on shift-click.
        var player = new Opener(server, level);
        // Runs the same shift-click for the netherite tier (true) and the diamond tier (false),
        // each with a fresh eight-slot container.
        for (boolean tier : new boolean[] {true, false}) {
            var container = new SimpleContainer(8);
            var menu = new AdvancedFurnaceMenu(1, player.getInventory(), container, new SimpleContainerData(4), tier);
            // Inventory slot 9 is the first main-inventory slot, which the test expects at menu
            // index 8, right after the container's slots 0 to 7.
            player.getInventory().setItem(9, new ItemStack(ThermonuclearTechnology.HEAVY_WATER_BUCKET));
            menu.quickMoveStack(player, 8);
            // Netherite moves the bucket into input slot 0, while diamond leaves slot 0 without
            // it.
            assertEquals(tier, container.getItem(0).is(ThermonuclearTechnology.HEAVY_WATER_BUCKET));
            // Clears the inventory so the next tier starts with only its own bucket.
            player.getInventory().clearContent();
        }
    }
}
