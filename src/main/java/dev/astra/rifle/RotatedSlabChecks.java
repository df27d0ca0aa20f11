/*
 * A server-start self-test for the rotated smooth stone vertical slab. It checks the shape for
 * each horizontal facing, the loot for bottom and double slab types, waterlogging, stonecutter
 * conversions among three slab items, and the pickaxe mining tag. Each require appends a PASS row
 * or throws, and the catch records the first failure. The rows are then written to
 * rotated-slab-checks.txt and the server halts.
 */
package dev.astra.rifle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class RotatedSlabChecks {
    public static void install() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            ArrayList<String> rows = new ArrayList<>();
            try {
                VerticalSlabBlock block = VerticalSlabs.ROTATED_SMOOTH_STONE;
                ServerLevel world = server.overworld();
                BlockPos pos = new BlockPos(0, 80, 0);
                // For each facing, the shape must fill the half block on that side at full height;
                // e.g. NORTH must span z 0 to 0.5.
                for (Direction facing : Direction.Plane.HORIZONTAL) {
                    BlockState state = block.defaultBlockState().setValue(VerticalSlabBlock.FACING, facing);
                    AABB box = state.getShape(world, pos, CollisionContext.empty()).bounds();
                    boolean half = switch (facing) {
                        case NORTH -> box.minZ == 0 && box.maxZ == .5;
                        case SOUTH -> box.minZ == .5 && box.maxZ == 1;
                        case WEST -> box.minX == 0 && box.maxX == .5;
                        // default covers EAST, the only horizontal facing left.
                        default -> box.minX == .5 && box.maxX == 1;
                    };
                    require(half && box.minY == 0 && box.maxY == 1, "half shape " + facing, rows);
                    for (SlabType kind : List.of(SlabType.BOTTOM, SlabType.DOUBLE)) {
                        // Drops are rolled as if mined with a netherite pickaxe and no entity; a
                        // double slab must give 2 items and a bottom slab 1.
                        var drops = Block.getDrops(state.setValue(SlabBlock.TYPE, kind), world, pos, null, null,
                                new ItemStack(Items.NETHERITE_PICKAXE));
                        require(drops.size() == 1 && drops.getFirst().is(block.asItem())
                                        && drops.getFirst().getCount() == (kind == SlabType.DOUBLE ? 2 : 1),
                                "loot " + facing + " " + kind, rows);
                    }
                    require(state.setValue(SlabBlock.WATERLOGGED, true).getFluidState().isSource(), "waterlogged " + facing, rows);
                }
                // The inputs are the vanilla slab, its vertical counterpart and the rotated block;
                // the rotated block must cut into the other two, and each of those must cut into
                // the rotated block.
                for (Item input : List.of(Blocks.SMOOTH_STONE_SLAB.asItem(),
                        VerticalSlabs.BLOCKS.get(Blocks.SMOOTH_STONE_SLAB).asItem(), block.asItem())) {
                    List<Item> expected = input == block.asItem()
                            ? List.of(Blocks.SMOOTH_STONE_SLAB.asItem(), VerticalSlabs.BLOCKS.get(Blocks.SMOOTH_STONE_SLAB).asItem())
                            : List.of(block.asItem());
                    for (Item output : expected) {
                        // Scans every loaded recipe each time, so a count of exactly 1 rules out
                        // both a missing and a duplicate stonecutter recipe for the pair.
                        long count = server.getRecipeManager().getRecipes().stream().map(RecipeHolder::value).filter(recipe -> recipe instanceof StonecutterRecipe stonecutter
                                && stonecutter.matches(new SingleRecipeInput(new ItemStack(input)), world)
                                && stonecutter.assemble(new SingleRecipeInput(new ItemStack(input))).is(output)).count();
                        require(count == 1, "unique lossless recipe " + input + " -> " + output, rows);
                    }
                }
                require(block.defaultBlockState().is(BlockTags.MINEABLE_WITH_PICKAXE), "pickaxe tag", rows);
                rows.add("RESULT: PASS");
            } catch (Throwable e) {
                rows.add("RESULT: FAIL " + e);
            }
            // A write failure is rethrown, so halt is not reached in that case.
            try { Files.write(Path.of("rotated-slab-checks.txt"), rows); } catch (Exception e) { throw new RuntimeException(e); }
            server.halt(false);
        });
    }

    private static void require(boolean condition, String name, List<String> rows) {
        if (!condition) throw new AssertionError(name);
        rows.add("PASS " + name);
    }
}
