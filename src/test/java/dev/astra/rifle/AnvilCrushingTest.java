/*
 * Checks crushing under a landing falling block: Crushing.impact turns item piles near a falling
 * anvil into their crushed product at nine inputs per output, leaves piles out of reach alone,
 * ignores blocks that are not anvils, and splits a large result into stacks no larger than the
 * item's max size. Piles are item entities added to a fresh overworld, and results are read back
 * as the live item entities of a given item.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AnvilCrushingTest {
    @BeforeAll
    @SuppressWarnings("unchecked")
    static void start() throws ReflectiveOperationException {
        Launch.start();
        // The game's tag loader puts the anvil in #anvil; the stand-ins load no tag data.
        Holder.Reference<net.minecraft.world.level.block.Block> anvil = BuiltInRegistries.BLOCK.get(BuiltInRegistries.BLOCK.getKey(Blocks.ANVIL)).orElseThrow();
        // Reads the holder's private tags field by reflection, copies it into a new set with
        // BlockTags.ANVIL added and binds that, so the anvil keeps its other tags as well.
        Field f = Holder.Reference.class.getDeclaredField("tags");
        f.setAccessible(true);
        Set<TagKey<net.minecraft.world.level.block.Block>> tags = new HashSet<>((Set<TagKey<net.minecraft.world.level.block.Block>>) f.get(anvil));
        tags.add(BlockTags.ANVIL);
        anvil.bindTags(tags);
    }

    /**
     * A new level per test instance, so piles from one test are not present in the other.
     */
    private final ServerLevel level = new MinecraftServer().overworld();

    private ItemEntity pile(Item item, int count, double x) {
        // Piles sit at y 64 and z 0.5 and only x varies, so x alone sets the distance from the
        // anvil falling at block (0, 64, 0).
        var entity = new ItemEntity(level, x, 64, 0.5, new ItemStack(item, count));
        level.addFreshEntity(entity);
        return entity;
    }

    private List<ItemStack> spawned(Item item) {
        // Only live item entities inside a 200-block box around the origin count, so piles that
        // were used up and removed are left out.
        return level.getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(-100, -100, -100, 100, 200, 100), e -> e.isAlive() && e.getItem().is(item))
                .stream().map(ItemEntity::getItem).toList();
    }

    @Test
    void aLandingAnvilCrushesNineUraniumBlocksIntoOneYellowcake() {
        var first = pile(Uranium.BLOCK_ITEM, 12, 0.5);
        var second = pile(Uranium.BLOCK_ITEM, 8, 0.6);
        var far = pile(Uranium.BLOCK_ITEM, 9, 5.5);
        Crushing.impact(FallingBlockEntity.fall(level, new BlockPos(0, 64, 0), Blocks.ANVIL.defaultBlockState()));
        // 12 + 8 = 20 nearby blocks give 20 / 9 = 2 yellowcake in one stack; the pile at x 5.5
        // does not count.
        assertEquals(List.of(2), spawned(NuclearMaterials.YELLOWCAKE).stream().map(ItemStack::getCount).toList());
        // 18 of the 20 nearby blocks are used; the pile out of reach is untouched.
        assertEquals(2, first.getItem().getCount() + second.getItem().getCount());
        // At least one of the two piles was used up and removed.
        assertTrue(!first.isAlive() || !second.isAlive());
        assertEquals(9, far.getItem().getCount());
    }

    @Test
    void onlyAnvilsCrushAndLargeResultsAreSplitIntoFullStacks() {
        // Eight nuclear fuel is one short of nine, so the first anvil makes nothing and leaves the
        // pile whole.
        var fuel = pile(NuclearMaterials.NUCLEAR_FUEL, 8, 0.5);
        Crushing.impact(FallingBlockEntity.fall(level, new BlockPos(0, 64, 0), Blocks.ANVIL.defaultBlockState()));
        assertEquals(8, fuel.getItem().getCount());
        assertTrue(spawned(NuclearMaterials.ENRICHED_URANIUM).isEmpty());
        // 9 × 70 + 3 = 633 items: a falling sand block crushes none of them, then the anvil makes
        // 70 enriched uranium, split into one stack of max and one of 70 − max, and leaves 3.
        fuel.getItem().setCount(9 * 70 + 3);
        Crushing.impact(FallingBlockEntity.fall(level, new BlockPos(0, 64, 0), Blocks.SAND.defaultBlockState()));
        assertTrue(spawned(NuclearMaterials.ENRICHED_URANIUM).isEmpty());
        Crushing.impact(FallingBlockEntity.fall(level, new BlockPos(0, 64, 0), Blocks.ANVIL.defaultBlockState()));
        int max = NuclearMaterials.ENRICHED_URANIUM.getDefaultMaxStackSize();
        assertEquals(List.of(max, 70 - max), spawned(NuclearMaterials.ENRICHED_URANIUM).stream().map(ItemStack::getCount).toList());
        assertEquals(3, fuel.getItem().getCount());
    }
}
