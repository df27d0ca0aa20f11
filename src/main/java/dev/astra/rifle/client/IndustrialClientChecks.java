/*
 * Drives a scripted client game test of the industrial content and reports each result to the
 * supplied check callback as a boolean plus a description. The steps run in a fixed sequence:
 * baked-model lookups on the client, then pouring and picking up oil on a prepared stone platform
 * with real right clicks, then a wall of metal, rubber and nuclear blocks with a grown rubber
 * tree, then creative inventory navigation. World setup happens on the server through runOnServer
 * and runCommand, and it is observed through computeOnServer. Input, camera and model queries go
 * through the client context. The waits between these calls let the two sides sync. Later steps
 * rely on earlier world edits, such as the pickup aiming at the oil poured before it.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.IndustrialResources;
import dev.astra.rifle.MountedGuns;
import dev.astra.rifle.NuclearTechnology;
import dev.astra.rifle.Oil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.gametest.v1.context.ClientGameTestContext;
import net.fabricmc.fabric.api.client.gametest.v1.context.TestServerContext;
import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class IndustrialClientChecks {
    /**
     * The method reports each check through the callback and never asserts on its own, so it
     * carries on after a false result unless the callback throws.
     */
    public static void run(
            ClientGameTestContext context,
            TestServerContext serverContext,
            BiConsumer<Boolean, String> check
    ) {
        check.accept(
                context.computeOnClient(client -> {
                    // The list holds the four block forms of every metal plus the rubber and
                    // nuclear blocks. It fails if any default state's particle sprite resolves to
                    // the missing-texture sprite named missingno.
                    List<Block> industrialBlocks = new ArrayList<>();
                    for (IndustrialResources.Metal metal : IndustrialResources.metals()) {
                        industrialBlocks.add(metal.ore());
                        industrialBlocks.add(metal.deepOre());
                        industrialBlocks.add(metal.rawBlock());
                        industrialBlocks.add(metal.block());
                    }
                    industrialBlocks.addAll(List.of(
                            IndustrialResources.RUBBER_LOG,
                            IndustrialResources.RUBBER_PLANKS,
                            IndustrialResources.RUBBER_LEAVES,
                            IndustrialResources.RUBBER_SAPLING,
                            NuclearTechnology.BATTERY,
                            NuclearTechnology.BOMB
                    ));
                    return industrialBlocks.stream()
                            .allMatch(block -> !client.getModelManager()
                                    .getBlockStateModelSet()
                                    .getParticleMaterial(block.defaultBlockState())
                                    .sprite()
                                    .contents()
                                    .name()
                                    .getPath()
                                    .equals("missingno"));
                }),
                "industrial block palette has baked particle sprites without missing textures"
        );
        check.accept(
                context.computeOnClient(client -> {
                    // The oil fluid state may have no model, hence the null check. Both the still
                    // and the flowing sprites must exist and be real textures.
                    FluidModel oil = client.getModelManager().getFluidStateModelSet()
                            .get(Oil.STILL.defaultFluidState());
                    return oil != null && Arrays.stream(new TextureAtlasSprite[] {
                                    oil.stillMaterial().sprite(),
                                    oil.flowingMaterial().sprite()
                            })
                            .allMatch(sprite -> sprite != null
                                    && !sprite.contents().name().getPath().equals("missingno"));
                }),
                "oil renderer has real still and flowing atlas sprites"
        );

        // Survival mode makes a bucket use consume the oil bucket and hand back an empty one,
        // which the later checks rely on.
        serverContext.runCommand("gamemode survival @p");
        serverContext.runOnServer(server -> {
            var level = server.overworld();
            // The first connected player is the test subject.
            ServerPlayer player = server.getPlayerList().getPlayers().getFirst();
            // The player is detached from any vehicle or mounted gun and hangs weightless with no
            // motion, so the teleported view stays exactly where it is set.
            player.stopRiding();
            MountedGuns.release(player);
            player.setNoGravity(true);
            player.setDeltaMovement(Vec3.ZERO);
            // Both hands are set explicitly, so a right click can only use the oil bucket.
            player.getInventory().clearContent();
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Oil.BUCKET));
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            // This clears a box from x 2 to 8, y 204 to 210 and z 2 to 12, leaving only a stone
            // floor at y 204.
            for (BlockPos pos : BlockPos.betweenClosed(2, 204, 2, 8, 210, 12)) {
                level.setBlockAndUpdate(pos, pos.getY() == 204
                        ? Blocks.STONE.defaultBlockState()
                        : Blocks.AIR.defaultBlockState());
            }
        });
        // Yaw 0 faces +z and pitch 40 looks down. From eye height about 206.62, the ray drops 1.62
        // over about 1.93 blocks and meets the floor top near z 6.43, which is block (4, 204, 6).
        serverContext.runCommand("tp @p 4.5 205 4.5 0 40");
        // This waits until the client has received the bucket, so the click is not sent with an
        // empty hand.
        context.waitFor(client -> client.player.getMainHandItem().is(Oil.BUCKET));
        context.waitTicks(8);
        context.runOnClient(client -> {
            // The client works out its hit result from its own rotation, so the teleport angles
            // are applied again locally.
            client.options.setCameraType(CameraType.FIRST_PERSON);
            client.player.setYRot(0.0F);
            client.player.setXRot(40.0F);
        });
        context.waitTicks(4);
        check.accept(
                context.computeOnClient(client -> client.hitResult instanceof BlockHitResult hit
                        && hit.getBlockPos().equals(new BlockPos(4, 204, 6))),
                "oil bucket native crosshair targets the prepared stone floor"
        );
        // Placing on the floor's top face puts the fluid in the block above, (4, 205, 6).
        context.getInput().holdMouseFor(InputConstants.MOUSE_BUTTON_RIGHT, 2);
        context.waitTicks(8);
        check.accept(
                serverContext.computeOnServer(server -> server.overworld()
                        .getFluidState(new BlockPos(4, 205, 6))
                        .is(Oil.STILL)),
                "real right click pours oil bucket as native source"
        );
        check.accept(
                serverContext.computeOnServer(server -> server.getPlayerList().getPlayers().getFirst()
                        .getMainHandItem()
                        .is(Items.BUCKET)),
                "real survival oil pour returns empty bucket"
        );
        context.takeScreenshot("oil-poured-native-fluid");
        // This polls every 2 ticks, at most 40 times (80 ticks), and stops at the first flowing
        // oil found in the y 205 layer around the source.
        boolean flowingObserved = false;
        for (int attempt = 0; attempt < 40 && !flowingObserved; attempt++) {
            context.waitTicks(2);
            flowingObserved = serverContext.computeOnServer(server -> {
                for (BlockPos pos : BlockPos.betweenClosed(1, 205, 3, 7, 205, 9)) {
                    if (server.overworld().getFluidState(pos).is(Oil.FLOWING)) {
                        return true;
                    }
                }
                return false;
            });
        }
        check.accept(
                flowingObserved,
                "real placed oil source flows after native server ticks toward a floor drop"
        );
        context.takeScreenshot("oil-flowing-render");

        // A shallower pitch aims the empty bucket at the poured oil instead of past it.
        context.runOnClient(client -> client.player.setXRot(24.0F));
        context.waitTicks(4);
        context.getInput().holdMouseFor(InputConstants.MOUSE_BUTTON_RIGHT, 2);
        context.waitTicks(8);
        check.accept(
                serverContext.computeOnServer(server -> server.getPlayerList().getPlayers().getFirst()
                        .getMainHandItem()
                        .is(Oil.BUCKET)),
                "real right click with vanilla empty bucket collects oil"
        );
        // The check tests isSource rather than emptiness, because flowing oil from the neighbours
        // may still occupy the cell.
        check.accept(
                serverContext.computeOnServer(server -> !server.overworld()
                        .getFluidState(new BlockPos(4, 205, 6))
                        .isSource()),
                "real oil pickup consumes source without duplicating it"
        );
        context.takeScreenshot("oil-bucket-collected");

        context.waitTicks(45);
        serverContext.runOnServer(server -> {
            ServerLevel level = server.overworld();
            ServerPlayer player = server.getPlayerList().getPlayers().getFirst();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Each metal takes one column at z 10, starting at x 1. The post-increment on the
            // first line means x - 1 is that same column, with ore at y 205, deep ore at y 206 and
            // the storage block at y 207.
            int x = 1;
            for (IndustrialResources.Metal metal : IndustrialResources.metals()) {
                level.setBlockAndUpdate(new BlockPos(x++, 205, 10), metal.ore().defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(x - 1, 206, 10), metal.deepOre().defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(x - 1, 207, 10), metal.block().defaultBlockState());
            }
            level.setBlockAndUpdate(new BlockPos(5, 205, 10), IndustrialResources.RUBBER_LOG.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(5, 206, 10), IndustrialResources.RUBBER_PLANKS.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(5, 207, 10), IndustrialResources.RUBBER_LEAVES.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(6, 205, 10), NuclearTechnology.BATTERY.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(8, 205, 10), NuclearTechnology.BOMB.defaultBlockState());
            // The lamp sits directly south of the battery at (6, 205, 10). The neighbour update
            // makes it re-read its power, while the bomb two blocks east is not adjacent.
            level.setBlockAndUpdate(new BlockPos(6, 205, 11), Blocks.REDSTONE_LAMP.defaultBlockState());
            level.updateNeighborsAt(new BlockPos(6, 205, 10), NuclearTechnology.BATTERY);

            // This builds a second area, x 10 to 18 and y 204 to 212, with a dirt floor and clear
            // air for the tree to grow into.
            for (BlockPos pos : BlockPos.betweenClosed(10, 204, 4, 18, 212, 12)) {
                level.setBlockAndUpdate(pos, pos.getY() == 204
                        ? Blocks.DIRT.defaultBlockState()
                        : Blocks.AIR.defaultBlockState());
            }
            // Starting at stage 1 makes advanceTree attempt growth at once instead of only
            // advancing the stage. The fixed seed 1501 keeps the generated tree the same on every
            // run.
            level.setBlockAndUpdate(new BlockPos(14, 205, 8), IndustrialResources.RUBBER_SAPLING.defaultBlockState()
                    .setValue(SaplingBlock.STAGE, 1));
            ((SaplingBlock) IndustrialResources.RUBBER_SAPLING)
                    .advanceTree(
                            level,
                            new BlockPos(14, 205, 8),
                            level.getBlockState(new BlockPos(14, 205, 8)),
                            RandomSource.create(1501L)
                    );
        });
        // The player turns back to face +z with a slight upward pitch, looking at the display wall
        // at z 10.
        serverContext.runCommand("tp @p 4.5 205 4.5 0 -8");
        context.waitTicks(10);
        check.accept(
                serverContext.computeOnServer(server -> server.overworld()
                        .getBlockState(new BlockPos(6, 205, 11))
                        .getValue(BlockStateProperties.LIT)),
                "native nuclear battery powers adjacent redstone lamp"
        );
        check.accept(
                serverContext.computeOnServer(server -> {
                    var level = server.overworld();
                    BlockPos bombPos = new BlockPos(8, 205, 10);
                    // The bomb counts as unprimed when its block is still in place and no TNT
                    // entity carries the bomb's block state.
                    return level.getBlockState(bombPos).is(NuclearTechnology.BOMB)
                            && level.getEntities(EntityTypes.TNT, entity -> entity.getBlockState()
                                    .is(NuclearTechnology.BOMB))
                            .isEmpty();
                }),
                "industrial nuclear bomb display remains unprimed away from battery power"
        );
        context.takeScreenshot("industrial-metals-rubber-nuclear-models");

        // The placed log only serves the screenshot. The check below reads the baked model
        // directly.
        serverContext.runOnServer(server -> {
            server.overworld().setBlockAndUpdate(
                    new BlockPos(8, 205, 8),
                    IndustrialResources.RUBBER_LOG.defaultBlockState()
            );
        });
        serverContext.runCommand("tp @p 6 206 6 -45 31");
        context.waitTicks(8);
        check.accept(
                context.computeOnClient(client -> {
                    BlockStateModel model = client.getModelManager()
                            .getBlockStateModelSet()
                            .get(IndustrialResources.RUBBER_LOG.defaultBlockState());
                    Set<Identifier> topSprites = new HashSet<>();
                    Set<Identifier> bodySprites = new HashSet<>();
                    List<BlockStateModelPart> parts = new ArrayList<>();
                    // A fixed seed picks the same model variant each run. Up faces supply the top
                    // sprites and north faces the side sprites, and the two sets must differ.
                    model.collectParts(RandomSource.create(16L), parts);
                    for (BlockStateModelPart part : parts) {
                        for (BakedQuad quad : part.getQuads(Direction.UP)) {
                            topSprites.add(quad.materialInfo().sprite().contents().name());
                        }
                        for (BakedQuad quad : part.getQuads(Direction.NORTH)) {
                            bodySprites.add(quad.materialInfo().sprite().contents().name());
                        }
                    }
                    return topSprites.contains(AstraRifle.id("block/rubber_log_end"))
                            && bodySprites.contains(AstraRifle.id("block/rubber_log_side"))
                            && !topSprites.equals(bodySprites);
                }),
                "rubber log baked end rings and side bark use distinct atlas sprites"
        );
        context.takeScreenshot("rubber-log-end-and-side");

        // Yaw -90 faces +x, toward the tree grown at x 14.
        serverContext.runCommand("tp @p 8.5 205 7.5 -90 -12");
        context.waitTicks(8);
        // A successful growth replaces the sapling position with a rubber log.
        check.accept(
                serverContext.computeOnServer(server -> server.overworld()
                        .getBlockState(new BlockPos(14, 205, 8))
                        .is(IndustrialResources.RUBBER_LOG)),
                "native rubber sapling generates visible rubber tree"
        );
        context.takeScreenshot("rubber-tree-native-grown");

        // Creative mode makes the inventory key open the creative inventory.
        serverContext.runCommand("gamemode creative @p");
        context.waitTicks(5);
        context.getInput().pressKey(options -> options.keyInventory);
        context.waitTicks(5);
        // The cursor positions are absolute screen coordinates, so they depend on the window size
        // of the test client.
        context.getInput().setCursorPos(902, 185);
        context.getInput().pressMouse(InputConstants.MOUSE_BUTTON_LEFT);
        context.waitTicks(4);
        context.getInput().setCursorPos(389, 120);
        context.getInput().pressMouse(InputConstants.MOUSE_BUTTON_LEFT);
        context.waitTicks(4);
        check.accept(
                context.computeOnClient(client -> {
                    // The check reads the tab's display items from the registry, whatever the
                    // clicks above selected.
                    Collection<ItemStack> items = BuiltInRegistries.CREATIVE_MODE_TAB
                            .getValue(AstraRifle.id("technology"))
                            .getDisplayItems();
                    return items.stream().anyMatch(stack -> stack.is(Oil.BUCKET))
                            && items.stream().anyMatch(stack -> stack.is(IndustrialResources.RUBBER_BUCKET))
                            && items.stream().anyMatch(stack -> stack.is(NuclearTechnology.BATTERY_ITEM));
                }),
                "technology creative tab includes oil rubber and nuclear battery"
        );
        context.takeScreenshot("technology-industrial-inventory-top");
        context.getInput().setCursorPos(644, 346);
        // Scrolling with the cursor over the inventory moves the tab to its lower rows for the
        // second screenshot. The next key press then closes the screen.
        context.getInput().scroll(-20.0);
        context.waitTicks(5);
        context.takeScreenshot("technology-industrial-inventory-bottom");
        context.getInput().pressKey(options -> options.keyInventory);
        context.waitTicks(3);
    }
}
