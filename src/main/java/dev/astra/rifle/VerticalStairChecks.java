/*
 * Once the server has started, runs a self-test of every registered vertical stair at a fixed spot
 * in the overworld. It checks collision shapes, mirroring, player placement, waterlogging, drops,
 * stonecutter recipes, the stairs tag and the copper oxidation and waxing links, then finishes
 * with a real item use. check appends a PASS row for each passing case, and the first failure
 * throws, skipping every later check and becoming a single FAIL row. The rows are written to a
 * text file whatever the outcome, and then the server halts.
 */
package dev.astra.rifle;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.HoneycombItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class VerticalStairChecks {
    /**
     * Shared across the whole run and never cleared; it holds the PASS rows in order plus one
     * final RESULT row.
     */
    private static final List<String> rows = new ArrayList<>();

    /**
     * A failing check records nothing here; the AssertionError carries the name so that the FAIL
     * row shows which case broke.
     */
    private static void check(boolean ok, String name) {
        if (!ok) throw new AssertionError(name);
        rows.add("PASS " + name);
    }

    public static void install() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            try {
                ServerLevel world = server.overworld();
                BlockPos pos = new BlockPos(0, 220, 0);
                // Player built directly, with a random UUID, to act as the placer, drop context
                // and bucket user for every check below.
                ServerPlayer player = new ServerPlayer(server, world, new GameProfile(UUID.randomUUID(), "StairTest"), ClientInformation.createDefault());
                // Checks the count of originals that VerticalStairs.initialize wrapped, so it
                // fails if the set of vanilla stair blocks differs from 97.
                check(VerticalStairs.BLOCKS.size() == 97, "all 97 vanilla stairs registered");

                for (var entry : VerticalStairs.BLOCKS.entrySet()) {
                    VerticalStairBlock block = entry.getValue();
                    String name = BuiltInRegistries.BLOCK.getKey(entry.getKey()).toString();
                    for (Direction facing : Direction.Plane.HORIZONTAL) {
                        BlockState state = block.defaultBlockState().setValue(VerticalStairBlock.FACING, facing);
                        List<AABB> boxes = state.getShape(world, pos).toAabbs();
                        // An L made of three of the four half-by-half full-height quarter columns
                        // has volume 3 × 0.25 = 0.75; the boxes are summed as returned, so any
                        // overlap would push the total past 0.75.
                        double volume = boxes.stream().mapToDouble(b -> b.getXsize() * b.getYsize() * b.getZsize()).sum();
                        check(Math.abs(volume - 0.75) < 1e-8 && boxes.stream().allMatch(b -> b.minY == 0 && b.maxY == 1), name + " full-height L collision " + facing);
                        for (Mirror mirror : java.util.List.of(Mirror.LEFT_RIGHT, Mirror.FRONT_BACK)) {
                            List<AABB> actual = state.mirror(mirror).getShape(world, pos).toAabbs();
                            boolean equal = true;
                            // Samples the centres of the four quarter columns at mid-height. Each
                            // point of the mirrored shape must match the original at the reflected
                            // point: LEFT_RIGHT flips z and FRONT_BACK flips x, so under
                            // LEFT_RIGHT the point (0.25, 0.75) is compared with (0.25, 0.25).
                            for (double x : new double[] {0.25, 0.75})
                                for (double z : new double[] {0.25, 0.75}) {
                                    double sx = mirror == Mirror.FRONT_BACK ? 1 - x : x;
                                    double sz = mirror == Mirror.LEFT_RIGHT ? 1 - z : z;
                                    equal &= actual.stream().anyMatch(b -> b.contains(x, 0.5, z)) == boxes.stream().anyMatch(b -> b.contains(sx, 0.5, sz));
                                }
                            check(equal, name + " mirrored collision " + facing + " " + mirror);
                        }

                        // The player's yaw is turned half a turn from facing, and the placement
                        // check below then expects the placed FACING to equal facing itself.
                        player.setYRot(facing.toYRot() + 180);
                        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(block));
                        for (boolean wet : new boolean[] {false, true}) {
                            // Filling the cell with water first lets the placement context see a
                            // fluid, so the wet pass must yield WATERLOGGED true and the dry pass
                            // false.
                            world.setBlock(pos, wet ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(), 18);
                            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
                            BlockPlaceContext context = new BlockPlaceContext(player, InteractionHand.MAIN_HAND, player.getMainHandItem(), hit);
                            BlockState placed = block.getStateForPlacement(context);
                            check(placed.getValue(VerticalStairBlock.FACING) == facing && placed.getValue(VerticalStairBlock.WATERLOGGED) == wet, name + " player placement orientation/water " + facing + " " + wet);
                            world.setBlock(pos, placed, 18);
                            // The drops are computed as if mined with a netherite pickaxe, and
                            // every orientation and water state must drop exactly one of its own
                            // item.
                            List<ItemStack> drops = Block.getDrops(placed, world, pos, null, player, new ItemStack(Items.NETHERITE_PICKAXE));
                            check(drops.size() == 1 && drops.getFirst().is(block.asItem()) && drops.getFirst().getCount() == 1, name + " exactly one drop " + facing + " " + wet);
                            check(wet == placed.getFluidState().isSource(), name + " source fluid state " + facing + " " + wet);
                            if (wet) {
                                // Picking up water must return a water bucket and leave the placed
                                // stair in the world no longer waterlogged.
                                ItemStack bucket = block.pickupBlock(player, world, pos, placed);
                                check(bucket.is(Items.WATER_BUCKET) && !world.getBlockState(pos).getValue(VerticalStairBlock.WATERLOGGED), name + " native bucket pickup " + facing);
                            }
                        }
                    }
                    // back false turns the vanilla stair into the vertical one, and back true goes
                    // the other way; each direction needs exactly one stonecutter recipe that
                    // yields a single item.
                    for (boolean back : new boolean[] {false, true}) {
                        SingleRecipeInput input = new SingleRecipeInput(new ItemStack(back ? block.asItem() : entry.getKey().asItem()));
                        Item expected = back ? entry.getKey().asItem() : block.asItem();
                        long count = server.getRecipeManager().getRecipes().stream().map(RecipeHolder::value)
                                .filter(r -> r instanceof StonecutterRecipe recipe && recipe.matches(input, world) && recipe.assemble(input).is(expected)
                                        && recipe.assemble(input).getCount() == 1).count();
                        check(count == 1, name + " unique lossless recipe " + back);
                    }
                    // The cell still holds this block's vertical stair from the last placement
                    // pass, now drained, so this tests the vertical block's own tag.
                    check(world.getBlockState(pos).is(BlockTags.STAIRS), name + " stairs tag");
                    if (entry.getKey() instanceof WeatheringCopper) {
                        // The next stage of the original, mapped through BLOCKS, must equal the
                        // vertical block's next stage; two empty Optionals also count as equal, so
                        // a final stage passes.
                        check(WeatheringCopper.getNext(entry.getKey()).map(VerticalStairs.BLOCKS::get).equals(WeatheringCopper.getNext(block)), name + " oxidation stage map");
                    }
                    // Only originals with a vanilla waxed form are checked, and the vertical block
                    // must wax into the vertical form of that waxed block.
                    Block wax = HoneycombItem.WAXABLES.get().get(entry.getKey());
                    if (wax != null) {
                        check(HoneycombItem.WAXABLES.get().get(block) == VerticalStairs.BLOCKS.get(wax), name + " waxing map");
                    }
                }

                // End-to-end check: a stack of two oak vertical stairs is used on the top face of
                // stone just below pos, with the player standing clear at (2, 220, 2).
                VerticalStairBlock oak = VerticalStairs.BLOCKS.get(Blocks.OAK_STAIRS);
                world.setBlock(pos, Blocks.AIR.defaultBlockState(), 18);
                world.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 18);
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(oak, 2));
                player.setPos(2, 220, 2);
                var result = player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(0.5, 220, 0.5), Direction.UP, pos.below(), false)));
                check(result.consumesAction() && world.getBlockState(pos).is(oak) && player.getMainHandItem().getCount() == 1,
                        "real BlockItem use places and consumes one vertical stair");
                rows.add("RESULT: PASS");
            } catch (Throwable e) {
                rows.add("RESULT: FAIL " + e);
                AstraRifle.LOG.error("vertical stairs native", e);
            }
            // Written to the working directory after both success and failure, so the file always
            // ends with a RESULT row.
            try { Files.write(Path.of("vertical-stair-checks.txt"), rows); } catch (Exception e) { throw new RuntimeException(e); }
            server.halt(false);
        });
    }
}
