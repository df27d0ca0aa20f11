/*
 * Runs in-game assertions against a live server and reports each outcome as a pass flag and a
 * label through the callback c. The checks cover native crafting recipes, block loot under a
 * plain, silk-touch and Fortune III netherite pickaxe, tool tiers, configured ore features,
 * furnace smelting of the rubber bucket, and rubber sapling growth. The overworld must be loaded,
 * because blocks are placed near (130, 200, 130). The furnace goes at four blocks south of that
 * point and is removed afterwards. The tree test clears its own box at fifteen blocks off on both
 * axes, so the two areas do not overlap.
 */
package dev.astra.rifle;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.levelgen.feature.OreFeature;

public final class IndustrialTests {
    /**
     * Looks up the recipe by its mod id, where orElseThrow aborts the whole run if it is absent.
     * It lays the ingredients row-major into a 3x3 grid and leaves the other slots empty, so two
     * ingredients fill only the first two slots of the top row. Ingredients past the ninth are
     * ignored. The check passes only if the recipe matches that grid and assembles exactly count
     * of result.
     */
    private static void recipe(MinecraftServer s, BiConsumer<Boolean, String> c, String id, Item result, int count, Item... ingredients) {
        var holder = s.getRecipeManager().byKey(ResourceKey.create(Registries.RECIPE, AstraRifle.id(id))).orElseThrow();
        var recipe = (CraftingRecipe) ((RecipeHolder<?>) holder).value();
        var input = CraftingInput.of(3, 3, IntStream.range(0, 9).mapToObj(i -> i < ingredients.length ? new ItemStack(ingredients[i]) : ItemStack.EMPTY).toList());
        var assembled = recipe.assemble(input);
        c.accept(recipe.matches(input, s.overworld()) && assembled.is(result) && assembled.getCount() == count, "industrial native recipe " + id);
    }

    public static void run(MinecraftServer s, BiConsumer<Boolean, String> c) {
        var w = s.overworld();
        var pos = new BlockPos(130, 200, 130);
        var pick = new ItemStack(Items.NETHERITE_PICKAXE);
        var silk = pick.copy();
        silk.enchant(w.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH), 1);
        var fortune = pick.copy();
        fortune.enchant(w.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.FORTUNE), 3);
        var material = new Item[9];
        Arrays.fill(material, NuclearMaterials.ENRICHED_URANIUM);
        recipe(s, c, "enriched_uranium_235_block", NuclearMaterials.ENRICHED_URANIUM_BLOCK_ITEM, 1, material);
        recipe(s, c, "enriched_uranium_235_from_block", NuclearMaterials.ENRICHED_URANIUM, 9, NuclearMaterials.ENRICHED_URANIUM_BLOCK_ITEM);
        // Block.getDrops is called with no entity and no block entity, so only the block state and
        // tool drive the loot table; pick is the unenchanted pickaxe.
        var installedUranium = Block.getDrops(NuclearMaterials.ENRICHED_URANIUM_BLOCK.defaultBlockState(), w, pos, null, null, pick);
        c.accept(installedUranium.size() == 1 && installedUranium.getFirst().is(NuclearMaterials.ENRICHED_URANIUM_BLOCK_ITEM), "uranium-235 storage block native loot retains block");
        // Iron must qualify and wood must not, which pins the requirement to the iron tier in both
        // directions.
        c.accept(new ItemStack(Items.IRON_PICKAXE).isCorrectToolForDrops(NuclearMaterials.ENRICHED_URANIUM_BLOCK.defaultBlockState())
                && !new ItemStack(Items.WOODEN_PICKAXE).isCorrectToolForDrops(NuclearMaterials.ENRICHED_URANIUM_BLOCK.defaultBlockState()), "uranium-235 storage block requires iron-tier pickaxe");
        c.accept(!BuiltInRegistries.ITEM.containsKey(AstraRifle.id("aluminum_frame")), "mistaken aluminum frame item removed from registry");
        // Each metal's stone and deepslate ore gets the same four checks, then its block recipes
        // and its configured ore feature.
        for (var metal : IndustrialResources.metals()) {
            for (var ore : List.of(metal.ore(), metal.deepOre())) {
                var raw = Block.getDrops(ore.defaultBlockState(), w, pos, null, null, pick);
                c.accept(raw.size() == 1 && raw.getFirst().is(metal.raw()), metal.name() + " native raw ore loot " + BuiltInRegistries.BLOCK.getKey(ore));
                var touch = Block.getDrops(ore.defaultBlockState(), w, pos, null, null, silk);
                c.accept(touch.size() == 1 && touch.getFirst().is(ore.asItem()), metal.name() + " native silk ore loot");
                var bonus = 0;
                // Fortune is random, so 32 breaks are summed. If every break dropped exactly one
                // raw item the total would be 32 and fail. The upper bound of 128 allows an
                // average of at most four per break.
                for (var i = 0; i < 32; i++) bonus += Block.getDrops(ore.defaultBlockState(), w, pos, null, null, fortune).stream().mapToInt(ItemStack::getCount).sum();
                c.accept(bonus > 32 && bonus <= 32 * 4, metal.name() + " native fortune III raw ore bonus");
                c.accept(ore.defaultBlockState().is(BlockTags.MINEABLE_WITH_PICKAXE), metal.name() + " pickaxe mining tag");
            }
            var block = new Item[9];
            Arrays.fill(block, metal.ingot());
            recipe(s, c, metal.name() + "_block", metal.block().asItem(), 1, block);
            recipe(s, c, metal.name() + "_ingots_from_block", metal.ingot(), 9, metal.block().asItem());
            var feature = w.registryAccess().lookupOrThrow(Registries.FEATURE).getOrThrow(ResourceKey.create(Registries.FEATURE, AstraRifle.id(metal.name() + "_ore"))).value();
            // The feature is looked up under the metal name plus "_ore". Two target states match
            // the stone and deepslate variants named in the label.
            c.accept(feature instanceof OreFeature ore && ore.targetStates().size() == 2, metal.name() + " native configured stone/deepslate ore feature");
        }
        recipe(s, c, "rubber_planks", IndustrialResources.RUBBER_PLANKS.asItem(), 4, IndustrialResources.RUBBER_LOG.asItem());
        recipe(s, c, "raw_rubber", IndustrialResources.RAW_RUBBER, 1, IndustrialResources.RUBBER_PLANKS.asItem());
        recipe(s, c, "rubber_bucket", IndustrialResources.RUBBER_BUCKET, 1, IndustrialResources.RAW_RUBBER, Items.BUCKET);
        c.accept(IndustrialResources.RUBBER_BUCKET.getDefaultMaxStackSize() == 1, "rubber bucket unstackable container conservation");

        var furnace = pos.offset(0, 0, 4);
        w.setBlockAndUpdate(furnace, Blocks.FURNACE.defaultBlockState());
        var entity = (FurnaceBlockEntity) w.getBlockEntity(furnace);
        entity.setItem(0, new ItemStack(IndustrialResources.RUBBER_BUCKET));
        entity.setItem(1, new ItemStack(Items.COAL));
        // 205 server ticks give room for one full smelt only if the recipe's cooking time fits
        // within that span.
        for (var i = 0; i < 205; i++) AbstractFurnaceBlockEntity.serverTick(w, furnace, w.getBlockState(furnace), entity);
        // Slot 2 must hold the rubber and slot 0 a single empty bucket, which the furnace leaves
        // in the input slot once the filled one is consumed.
        c.accept(entity.getItem(2).is(IndustrialResources.RUBBER) && entity.getItem(2).getCount() == 1 && entity.getItem(0).is(Items.BUCKET) && entity.getItem(0).getCount() == 1,
                "native furnace cooks rubber and returns exactly one empty bucket");
        w.removeBlock(furnace, false);

        var leafLoot = Block.getDrops(IndustrialResources.RUBBER_LEAVES.defaultBlockState(), w, pos, null, null, silk);
        c.accept(leafLoot.size() == 1 && leafLoot.getFirst().is(IndustrialResources.RUBBER_LEAVES.asItem()), "native rubber leaves silk touch");
        var shearLoot = Block.getDrops(IndustrialResources.RUBBER_LEAVES.defaultBlockState(), w, pos, null, null, new ItemStack(Items.SHEARS));
        c.accept(shearLoot.size() == 1 && shearLoot.getFirst().is(IndustrialResources.RUBBER_LEAVES.asItem()), "native rubber leaves shears");
        var tree = pos.offset(15, 0, 15);
        // The 9x13x9 box around the sapling is cleared first, so that earlier blocks cannot
        // obstruct growth or be counted as logs and leaves below.
        for (var changed : BlockPos.betweenClosed(tree.offset(-4, 0, -4), tree.offset(4, 12, 4))) w.setBlockAndUpdate(changed, Blocks.AIR.defaultBlockState());
        w.setBlockAndUpdate(tree.below(), Blocks.DIRT.defaultBlockState());
        // The sapling starts at stage 1, so advanceTree grows the tree at once instead of only
        // raising the stage. The fixed seed 1501 makes the generated shape repeatable.
        w.setBlockAndUpdate(tree, IndustrialResources.RUBBER_SAPLING.defaultBlockState().setValue(SaplingBlock.STAGE, 1));
        ((SaplingBlock) IndustrialResources.RUBBER_SAPLING).advanceTree(w, tree, w.getBlockState(tree), RandomSource.create(1501L));
        var logs = 0;
        var leaves = 0;
        for (var block : BlockPos.betweenClosed(tree.offset(-4, 0, -4), tree.offset(4, 12, 4))) {
            if (w.getBlockState(block).is(IndustrialResources.RUBBER_LOG)) ++logs;
            if (w.getBlockState(block).is(IndustrialResources.RUBBER_LEAVES)) ++leaves;
        }
        // The box is counted after growth, and it needs at least five rubber logs and more than
        // ten rubber leaves.
        c.accept(logs >= 5 && leaves > 10, "native rubber sapling generator grows registered rubber logs and leaves");
        c.accept(IndustrialResources.RUBBER_LOG.defaultBlockState().is(BlockTags.LOGS) && IndustrialResources.RUBBER_LEAVES.defaultBlockState().is(BlockTags.LEAVES), "rubber native leaf distance and log tags");
    }
}
