/*
 * Handles a falling anvil's impact on the server. It gathers live item entities in a slightly
 * enlarged box around the anvil and runs two conversions on that shared list. The second pass
 * skips piles that the first one emptied, because it filters on isAlive.
 */
package dev.astra.rifle;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Anvil impact conversions: every 9 dropped input items become one output item. */
public final class Crushing {
    /**
     * Initialises NuclearMaterials, whose items the conversions use.
     */
    public static void initialize() {
        NuclearMaterials.initialize();
    }
    public static void impact(FallingBlockEntity anvil) {
        if (!(anvil.level() instanceof ServerLevel world) || !anvil.getBlockState().is(BlockTags.ANVIL)) return;
        var inputs = world.getEntitiesOfClass(ItemEntity.class, anvil.getBoundingBox().inflate(.15, .25, .15), entity -> entity.isAlive());
        convert(world, inputs, Uranium.BLOCK_ITEM, NuclearMaterials.YELLOWCAKE, anvil);
        convert(world, inputs, NuclearMaterials.NUCLEAR_FUEL, NuclearMaterials.ENRICHED_URANIUM, anvil);
    }
    private static void convert(ServerLevel world, List<ItemEntity> inputs, Item input, Item output, FallingBlockEntity anvil) {
        // Sorting by UUID makes the order of consumption the same from one run to the next.
        var piles = inputs.stream().filter(entity -> entity.isAlive() && entity.getItem().is(input)).sorted(Comparator.comparing(Entity::getUUID)).toList();
        int available = piles.stream().mapToInt(entity -> entity.getItem().getCount()).sum();
        // For example, 20 inputs spread over several piles give 2 outputs and consume 18, leaving
        // 2 behind.
        int results = available / 9; if (results == 0) return;
        while (results > 0) {
            // Outputs are split into stacks of at most the output's default max size.
            int stack = Math.min(results, output.getDefaultMaxStackSize());
            var item = new ItemEntity(world, anvil.getX(), anvil.getY() + .2, anvil.getZ(), new ItemStack(output, stack));
            item.setDefaultPickUpDelay(); item.setDeltaMovement(0, .12, 0);
            // If a spawn fails, the loop stops before consuming inputs for that stack.
            if (!world.addFreshEntity(item)) return;
            int consumed = stack * 9;
            for (ItemEntity pile : piles) {
                int used = Math.min(consumed, pile.getItem().getCount()); pile.getItem().shrink(used); consumed -= used;
                if (pile.getItem().isEmpty()) pile.discard();
                if (consumed == 0) break;
            }
            results -= stack;
        }
    }
}
