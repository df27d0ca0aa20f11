/*
 * Exercises enchanted TNT end to end against a running server and reports every outcome through
 * check, which takes a pass flag and a description. run first combines TNT with Fortune and Silk
 * Touch books in anvil menus. It then primes each TNT variant at a fixed position to test the
 * spawned entity, its saved data, explosion loot and chain ignition, and finally toggles the
 * TNT_EXPLODES rule. actualDrops is the shared helper that detonates a real primed entity at an
 * ore and counts the matching item entities it leaves. All steps share one level, so each step
 * removes the blocks and entities it placed.
 */
package dev.astra.rifle;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TntTests {
    public static void run(MinecraftServer server, BiConsumer<Boolean, String> check) {
        var level = server.overworld();
        // A throwaway player supplies the inventory and experience that the anvil menus read and
        // charge.
        var player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "TntTest"), ClientInformation.createDefault());
        // 30 levels cover all three Fortune takes below, which cost 2 + 4 + 6 = 12 levels in
        // total.
        player.experienceLevel = 30;
        for (int level2 = 1; level2 <= 3; level2++) {
            var menu = new AnvilMenu(9, player.getInventory());
            ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
            // Fortune level level2 maps to EnchantedTnt.FORTUNE index level2 - 1, so level 3
            // expects FORTUNE.get(2).
            book.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.FORTUNE), level2);
            menu.getSlot(0).setByPlayer(new ItemStack(Items.TNT));
            menu.getSlot(1).setByPlayer(book);
            // createResult fills slot 2 and sets the cost; the expected cost is twice the book
            // level, e.g. 6 for Fortune III.
            menu.createResult();
            check.accept(menu.getSlot(2).getItem().is(EnchantedTnt.FORTUNE.get(level2 - 1).asItem()) && menu.getCost() == level2 * 2, "native anvil TNT Fortune " + level2 + " costs " + level2 * 2);
            int before = player.experienceLevel;
            // Clicking the output slot takes the result, which should empty both inputs and deduct
            // the cost from the level read just before.
            menu.clicked(2, 0, ContainerInput.PICKUP, player);
            check.accept(menu.getSlot(0).getItem().isEmpty() && menu.getSlot(1).getItem().isEmpty() && player.experienceLevel == before - level2 * 2, "native anvil take consumes TNT book and XP " + level2);
            // Clears the taken item from the cursor so it is not carried into the following steps.
            menu.setCarried(ItemStack.EMPTY);
        }
        ItemStack silk = new ItemStack(Items.ENCHANTED_BOOK);
        silk.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH), 1);
        var silkMenu = new AnvilMenu(10, player.getInventory());
        silkMenu.getSlot(0).setByPlayer(new ItemStack(Items.TNT));
        silkMenu.getSlot(1).setByPlayer(silk);
        silkMenu.createResult();
        check.accept(silkMenu.getSlot(2).getItem().is(EnchantedTnt.SILK.asItem()) && silkMenu.getCost() == 4, "native anvil silk TNT costs four levels");
        // Two TNT against one book must give no output, otherwise one book would enchant a whole
        // stack.
        silkMenu.getSlot(0).setByPlayer(new ItemStack(Items.TNT, 2));
        silkMenu.createResult();
        check.accept(silkMenu.getSlot(2).getItem().isEmpty(), "stacked TNT cannot duplicate one enchanted book");
        silkMenu.getSlot(0).setByPlayer(new ItemStack(Items.TNT));
        ItemStack expensive = silk.copy();
        // A repair cost of 40 on the book adds to the base silk cost of 4, giving 44, which is
        // past the vanilla limit where a survival anvil shows no result while still reporting the
        // cost.
        expensive.set(DataComponents.REPAIR_COST, 40);
        silkMenu.getSlot(1).setByPlayer(expensive);
        silkMenu.createResult();
        check.accept(silkMenu.getSlot(2).getItem().isEmpty() && silkMenu.getCost() == 44, "enchanted TNT honors vanilla survival too-expensive threshold");
        // instabuild marks creative mode, under which the vanilla anvil keeps the result despite
        // the cost; it is reset right after so later steps run in survival.
        player.getAbilities().instabuild = true;
        silkMenu.createResult();
        check.accept(silkMenu.getSlot(2).getItem().is(EnchantedTnt.SILK.asItem()), "creative vanilla anvil bypasses too-expensive threshold");
        player.getAbilities().instabuild = false;

        BlockPos pos = new BlockPos(32, 220, 32);
        for (var block : List.of(Blocks.TNT, EnchantedTnt.FORTUNE.get(2), EnchantedTnt.SILK)) {
            level.setBlockAndUpdate(pos, block.defaultBlockState());
            check.accept(TntBlock.prime(level, pos), "vanilla prime callback accepts " + block);
            // Takes the last TNT entity within 2 blocks of the block center (squared distance
            // under 4), i.e. the one just primed; getLast throws if priming spawned none.
            var tnt = level.getEntities(EntityTypes.TNT, entity -> entity.distanceToSqr(Vec3.atCenterOf(pos)) < 4.0).getLast();
            // 80 ticks is the standard TNT fuse, and the entity must keep the variant block state
            // it was primed from.
            check.accept(tnt.getType() == EntityTypes.TNT && tnt.getFuse() == 80 && tnt.getBlockState().is(block), "vanilla entity type/fuse and retained variant " + block);
            // Round-trips the entity through saved tag data to show the variant and fuse survive a
            // save and load.
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
            tnt.saveWithoutId(output);
            PrimedTnt restored = new PrimedTnt(EntityTypes.TNT, level);
            restored.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), output.buildResult()));
            check.accept(restored.getBlockState().equals(tnt.getBlockState()) && restored.getFuse() == 80, "vanilla TNT NBT retains mining variant " + block);

            // A direct explosion with the primed entity as source lets loot code see which variant
            // caused it; radius 4, no fire, plain DESTROY block interaction.
            ServerExplosion explosion = new ServerExplosion(level, tnt, null, null, Vec3.atCenterOf(pos), 4.0f, false, Explosion.BlockInteraction.DESTROY);
            int minedDiamonds = 0;
            boolean allSilk = true;
            // 32 samples smooth out Fortune's randomness; unenchanted diamond ore yields exactly
            // one diamond per hit, so ordinary TNT must total exactly 32.
            for (int i = 0; i < 32; i++) {
                BlockPos oreLocation = pos.east(3);
                level.setBlockAndUpdate(oreLocation, Blocks.DIAMOND_ORE.defaultBlockState());
                List<ItemStack> drops = new ArrayList<>();
                // Drops are collected through the callback instead of spawning entities, so the
                // loop counts them directly.
                Blocks.DIAMOND_ORE.defaultBlockState().onExplosionHit(level, oreLocation, explosion, (stack, at) -> drops.add(stack));
                if (block == EnchantedTnt.SILK) {
                    // Silk must give exactly one diamond ore item on every sample; a single miss
                    // clears allSilk for good.
                    allSilk &= drops.size() == 1 && drops.getFirst().is(Items.DIAMOND_ORE);
                } else for (var drop : drops) if (drop.is(Items.DIAMOND)) minedDiamonds += drop.getCount();
            }
            if (block == EnchantedTnt.SILK) check.accept(allSilk, "native silk explosion ore loot: all 32 samples");
            if (block == Blocks.TNT) check.accept(minedDiamonds == 32, "ordinary TNT keeps unenchanted ore drops");
            if (block == EnchantedTnt.FORTUNE.get(2)) check.accept(minedDiamonds > 32, "native Fortune III explosion increases diamond ore yields");
            // Stone has no Fortune behaviour, so lootTool must return a tool only for the silk
            // variant and be empty for plain and Fortune TNT.
            check.accept(EnchantedTnt.lootTool(Blocks.STONE.defaultBlockState(), explosion).isEmpty() == (block != EnchantedTnt.SILK), "silk covers all block loot tables; Fortune stays ore-only " + block);
            if (block != Blocks.TNT) {
                // Only the enchanted variants are checked for carrying their variant into a chain
                // reaction.
                block.wasExploded(level, pos, explosion);
                // The filter excludes the first TNT so the newly chained entity is the one found.
                var chain = level.getEntities(EntityTypes.TNT, entity -> entity != tnt && entity.distanceToSqr(Vec3.atCenterOf(pos)) < 4.0).getLast();
                // Chain-ignited TNT gets the vanilla shortened fuse of 80 / 8 plus a random 0 to
                // 80 / 4 - 1, i.e. 10 to 29 ticks.
                check.accept(chain.getBlockState().is(block) && chain.getFuse() >= 10 && chain.getFuse() <= 29, "vanilla chain fuse and retained mining variant " + block);
                chain.discard();
            }
            // Both entities and the block are removed so the next variant starts from an empty
            // spot.
            tnt.discard();
            level.removeBlock(pos, false);
        }
        // Unlike the loop above, these runs detonate real primed entities and count item entities,
        // covering the full fuse and drop path.
        int ordinary = actualDrops(level, Blocks.TNT, Blocks.DIAMOND_ORE, Items.DIAMOND, pos, 16);
        int fortune = actualDrops(level, EnchantedTnt.FORTUNE.get(2), Blocks.DIAMOND_ORE, Items.DIAMOND, pos, 16);
        int silkDrops = actualDrops(level, EnchantedTnt.SILK, Blocks.DIAMOND_ORE, Items.DIAMOND_ORE, pos, 16);
        check.accept(ordinary == 16 && fortune > ordinary && silkDrops == 16, "native TNT fuse explosions spawn vanilla/Fortune/silk diamond item entities");
        // Looks up the mod's own ore block and raw item by id to check that its loot table gets
        // the same Fortune and silk handling.
        var oil = BuiltInRegistries.BLOCK.getValue(AstraRifle.id("deepslate_uranium_ore"));
        var oilItem = BuiltInRegistries.ITEM.getValue(AstraRifle.id("raw_uranium"));
        int oilOrdinary = actualDrops(level, Blocks.TNT, oil, oilItem, pos, 16);
        int oilFortune = actualDrops(level, EnchantedTnt.FORTUNE.get(2), oil, oilItem, pos, 16);
        int oilSilk = actualDrops(level, EnchantedTnt.SILK, oil, oil.asItem(), pos, 16);
        check.accept(oilOrdinary == 16 && oilFortune > oilOrdinary && oilSilk == 16, "native TNT explosions use uranium ore Fortune and silk loot tables");
        // Each block must come back as its own item in all 3 attempts, which covers loot tables
        // beyond ores.
        for (var blockToSilk : List.of(Blocks.GRASS_BLOCK, Blocks.GLASS, Blocks.ICE, Blocks.STONE, Blocks.TURTLE_EGG,
                Blocks.BEE_NEST, Blocks.SHULKER_BOX, Blocks.BLUE_ICE, Blocks.PACKED_ICE,
                Blocks.MUSHROOM_STEM, Blocks.SEA_LANTERN, Blocks.COBWEB, Blocks.OAK_LEAVES)) {
            int silkBlocks = actualDrops(level, EnchantedTnt.SILK, blockToSilk, blockToSilk.asItem(), pos, 3);
            check.accept(silkBlocks == 3, "actual silk TNT returns block item: " + blockToSilk);
        }

        // The rule's prior value is saved and restored in finally, so the world keeps its setting
        // even if a check throws.
        boolean previous = level.getGameRules().get(GameRules.TNT_EXPLODES);
        level.getGameRules().set(GameRules.TNT_EXPLODES, false, server);
        try {
            level.setBlockAndUpdate(pos, EnchantedTnt.SILK.defaultBlockState());
            check.accept(!TntBlock.prime(level, pos), "vanilla tntExplodes false rejects enchanted TNT ignition");
            // The entity is never added to the level; ticking it with fuse 1 reaches the point
            // where it would explode, and with the rule off the silk TNT block at pos must still
            // be there.
            PrimedTnt ignored = new PrimedTnt(level, pos.getX() + .5, pos.getY(), pos.getZ() + .5, null);
            ignored.setBlockState(EnchantedTnt.SILK.defaultBlockState());
            ignored.setFuse(1);
            ignored.tick();
            check.accept(level.getBlockState(pos).is(EnchantedTnt.SILK), "vanilla tntExplodes false suppresses primed enchanted TNT explosion");
        } finally {
            level.getGameRules().set(GameRules.TNT_EXPLODES, previous, server);
            level.removeBlock(pos, false);
        }
    }

    /**
     * Detonates attempts primed entities carrying tnt's block state at the center of an ore block
     * at pos, and returns the total count of expected items found within 5 blocks of pos. For
     * example, 16 attempts of ordinary TNT on diamond ore should give 16.
     */
    private static int actualDrops(ServerLevel level, Block tnt, Block ore, Item expected, BlockPos pos, int attempts) {
        int drops = 0;
        AABB area = new AABB(pos).inflate(5.0);
        for (int i = 0; i < attempts; i++) {
            // Discards stray item entities first so leftovers from earlier attempts or calls are
            // not counted.
            for (var item : level.getEntitiesOfClass(ItemEntity.class, area, item -> true)) item.discard();
            level.setBlockAndUpdate(pos, ore.defaultBlockState());
            PrimedTnt primed = new PrimedTnt(level, pos.getX() + .5, pos.getY(), pos.getZ() + .5, null);
            primed.setBlockState(tnt.defaultBlockState());
            // Zero motion and no gravity keep the entity at the ore position, and fuse 1 makes the
            // single manual tick detonate it.
            primed.setDeltaMovement(Vec3.ZERO);
            primed.setNoGravity(true);
            primed.setFuse(1);
            // The entity is added to the level so the explosion runs as a real in-world entity.
            level.addFreshEntity(primed);
            primed.tick();
            for (var item : level.getEntitiesOfClass(ItemEntity.class, area, item -> true)) {
                // Only the expected item adds to the count, but every item entity is discarded
                // either way.
                if (item.getItem().is(expected)) drops += item.getItem().getCount();
                item.discard();
            }
            // Removes whatever block remains so the next attempt places a fresh ore.
            level.removeBlock(pos, false);
        }
        return drops;
    }
}
