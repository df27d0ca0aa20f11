/*
 * Checks bayonet rifles: the attach_bayonet recipe matches a grid with exactly one plain rifle and
 * one tagged sword and makes that sword's bayonet rifle, keeping the magazine and the higher
 * enchantment levels; every sword material has its bayonet rifle with the sword's durability; and
 * an attack strikes a target in reach or fires when there is none. Static state in Ballistics,
 * ServerTriggers and Magazines is cleared after each test.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BayonetRiflesTest {
    @BeforeAll static void start() {
        Launch.start();
        // What the vanilla data pack's minecraft:swords tag holds (plus the mace, a tagged sword with no bayonet of its own).
        for (Item sword : List.of(Items.WOODEN_SWORD, Items.STONE_SWORD, Items.COPPER_SWORD, Items.IRON_SWORD, Items.GOLDEN_SWORD,
                Items.DIAMOND_SWORD, Items.NETHERITE_SWORD, Items.MACE, AstraRifle.BAYONETS.get(Items.IRON_SWORD)))
            sword.builtInRegistryHolder().bindTags(List.of(ItemTags.SWORDS));
    }

    /**
     * These classes keep static state, so clearing it after each test keeps a test from seeing
     * what another left behind.
     */
    @AfterEach void stopServer() { Ballistics.clear(); ServerTriggers.clear(); Magazines.clear(); }

    private static BayonetRecipe recipe() {
        @SuppressWarnings("unchecked")
        RecipeSerializer<BayonetRecipe> serializer = (RecipeSerializer<BayonetRecipe>) BuiltInRegistries.RECIPE_SERIALIZER.getValue(AstraRifle.id("attach_bayonet"));
        return serializer.codec().codec().parse(JsonOps.INSTANCE, new JsonObject()).getOrThrow();
    }

    private static CraftingInput grid(ItemStack... stacks) {
        // Pads the given stacks with empty ones up to nine cells, which fill a 3×3 input.
        List<ItemStack> items = new ArrayList<>(List.of(stacks));
        while (items.size() < 9) items.add(ItemStack.EMPTY);
        return CraftingInput.of(3, 3, items);
    }

    @Test void rifleAndSwordInTheGridCraftTheMatchingBayonetRifleWithTheMagazine() {
        BayonetRecipe recipe = recipe();
        // An empty first cell, then the rifle loaded with 12 bullets, then the sword.
        CraftingInput input = grid(ItemStack.EMPTY, WeaponsWorld.loaded(AstraRifle.RIFLE, 12, AstraRifle.BULLET), new ItemStack(Items.DIAMOND_SWORD));
        assertTrue(recipe.matches(input, null));
        // assemble gets only the input; the result must be the diamond bayonet rifle with the same
        // 12 rounds and a count of 1.
        ItemStack out = recipe.assemble(input);

        assertSame(AstraRifle.BAYONETS.get(Items.DIAMOND_SWORD), out.getItem());
        assertTrue(((RifleItem) out.getItem()).hasBayonet());
        assertEquals(12, Magazines.get(out).rounds());
        assertEquals(1, out.getCount());
    }

    @Test void onlyExactlyOneRifleAndOneSwordMatch() {
        BayonetRecipe recipe = recipe();
        ItemStack rifle = new ItemStack(AstraRifle.RIFLE);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // Each of these grids breaks one rule: no sword, two rifles, two swords, or an extra
        // stick.
        assertFalse(recipe.matches(grid(rifle), null));
        assertFalse(recipe.matches(grid(rifle, rifle.copy(), sword), null));
        assertFalse(recipe.matches(grid(rifle, sword, sword.copy()), null));
        assertFalse(recipe.matches(grid(rifle, sword, new ItemStack(Items.STICK)), null));
        assertFalse(recipe.matches(grid(new ItemStack(AstraRifle.SNIPER_RIFLE), sword), null), "only the plain rifle takes a bayonet");
        assertFalse(recipe.matches(grid(rifle, new ItemStack(AstraRifle.BAYONETS.get(Items.IRON_SWORD))), null), "a bayonet rifle is no sword");
        // assemble on a grid that does not match returns an empty stack rather than a rifle.
        assertTrue(recipe.assemble(grid(rifle, rifle.copy(), sword)).isEmpty());
    }

    @Test void attachKeepsTheHigherEnchantmentsAndFallsBackToIronForOtherSwords() {
        MinecraftServer server = WeaponsWorld.server();
        Holder<Enchantment> power = server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.POWER);
        Holder<Enchantment> looting = server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.LOOTING);
        ItemStack rifle = new ItemStack(AstraRifle.RIFLE);
        // Rifle has power 2; mace has power 1 and looting 3. The result keeps the higher level of
        // each, power 2 from the rifle and looting 3 from the mace.
        rifle.enchant(power, 2);
        ItemStack mace = new ItemStack(Items.MACE);
        mace.enchant(power, 1);
        mace.enchant(looting, 3);

        ItemStack out = BayonetRecipe.attach(rifle, mace);
        // The mace is tagged as a sword but has no entry in BAYONETS, so attach uses the iron
        // bayonet rifle.
        assertSame(AstraRifle.BAYONETS.get(Items.IRON_SWORD), out.getItem());
        assertEquals(2, out.getEnchantments().getLevel(power));
        assertEquals(3, out.getEnchantments().getLevel(looting));
    }

    @Test void everySwordMaterialHasItsBayonetRifleWithThatSwordsDurability() {
        // BAYONETS iterates in exactly this order, keyed by the seven sword items.
        assertEquals(List.of(Items.WOODEN_SWORD, Items.STONE_SWORD, Items.COPPER_SWORD, Items.IRON_SWORD, Items.GOLDEN_SWORD,
                Items.DIAMOND_SWORD, Items.NETHERITE_SWORD), List.copyOf(AstraRifle.BAYONETS.keySet()));
        assertSame(AstraRifle.BAYONETS.get(Items.NETHERITE_SWORD), BuiltInRegistries.ITEM.getValue(AstraRifle.id("netherite_bayonet_rifle")));
        // Max damage follows the sword's tool material, checked here for wood and netherite.
        assertEquals(ToolMaterial.WOOD.durability(), new ItemStack(AstraRifle.BAYONETS.get(Items.WOODEN_SWORD)).getMaxDamage());
        assertEquals(ToolMaterial.NETHERITE.durability(), new ItemStack(AstraRifle.BAYONETS.get(Items.NETHERITE_SWORD)).getMaxDamage());
    }

    /** A player that notes whether the mod's melee dispatch was on while vanilla's attack ran. */
    static final class Fighter extends ServerPlayer {
        /**
         * Returned as the attack charge; 1.0 is fully recharged.
         */
        float strength = 1.0F;
        Entity struck;
        boolean meleeDispatch;
        Fighter(MinecraftServer server) { super(server, server.overworld(), WeaponsWorld.profile(), ClientInformation.createDefault()); }
        /**
         * Records the target and whether GunActions reports a melee dispatch at the moment
         * vanilla's attack runs, without dealing damage.
         */
        @Override public void attack(Entity target) { struck = target; meleeDispatch = GunActions.isMeleeDispatch(); }
        @Override public float getAttackStrengthScale(float partialTick) { return strength; }
    }

    @Test void bayonetStrikesATargetInReachAndShootsOtherwise() {
        MinecraftServer server = WeaponsWorld.server();
        // The iron bayonet rifle starts with 5 bullets, and the target stands 2 blocks away.
        Fighter fighter = WeaponsWorld.join(new Fighter(server), WeaponsWorld.loaded(AstraRifle.BAYONETS.get(Items.IRON_SWORD), 5, AstraRifle.BULLET));
        WeaponsWorld.Target near = new WeaponsWorld.Target(server.overworld(), 0, 0, 2);

        // At half charge, attack returns false and no round is spent.
        fighter.strength = 0.5F;
        assertFalse(GunActions.attack(fighter), "not recharged: neither strike nor shot");
        assertEquals(5, Magazines.get(fighter.getMainHandItem()).rounds());

        fighter.strength = 1.0F;
        // Fully charged, with a target 2 blocks away, the rifle strikes instead of shooting: the
        // flag is on during the attack and off after it, and the magazine keeps 5.
        assertTrue(GunActions.attack(fighter));
        assertSame(near, fighter.struck);
        assertTrue(fighter.meleeDispatch);
        assertFalse(GunActions.isMeleeDispatch());
        assertEquals(5, Magazines.get(fighter.getMainHandItem()).rounds());

        // Moving the target to 10 blocks puts it out of reach; struck is reset so that any new
        // strike would show.
        near.setPos(0, 0, 10);
        fighter.struck = null;
        assertTrue(GunActions.attack(fighter));
        assertNull(fighter.struck);
        assertEquals(4, Magazines.get(fighter.getMainHandItem()).rounds(), "out of reach: the rifle fires");
    }
}
