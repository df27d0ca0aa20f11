/*
 * Client game-test routine that checks the mod's smooth stone stairs against vanilla stone stairs
 * and reports each result through the check callback as a pass flag and a label. The first part
 * runs on the server thread and checks every block state for placement, codec round-trip and
 * collision, then checks drops and the crafting and stonecutter recipes. The second part runs on
 * the client thread and checks model quads, the item name and model, creative tab entries, and the
 * optional special-items models. specialModels may open a Preview screen, which the screenshot
 * then captures before the screen is closed. Some failures throw AssertionError instead of going
 * through check.
 */
package dev.astra.rifle.client;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.StoneBuildingBlocks;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.gametest.v1.context.ClientGameTestContext;
import net.fabricmc.fabric.api.client.gametest.v1.context.TestServerContext;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;

public final class StoneBuildingClientChecks {
    private StoneBuildingClientChecks() {
    }

    /**
     * Needs a connected player on the server and a loaded client level, because both are read
     * without null checks.
     */
    public static void run(ClientGameTestContext client, TestServerContext server,
                           BiConsumer<Boolean, String> check) {
        Block stairs = StoneBuildingBlocks.SMOOTH_STONE_STAIRS;
        server.runOnServer(minecraft -> {
            ServerLevel world = minecraft.overworld();
            BlockPos position = new BlockPos(0, 80, 0);
            // Each check loops over every state of the stairs, so a single property combination
            // that differs from vanilla fails on its own label.
            for (BlockState expected : stairs.getStateDefinition().getPossibleStates()) {
                world.setBlock(position, expected, 18);
                // Block states are canonical shared instances, so identity comparison is enough to
                // prove that the exact state was stored.
                check.accept(world.getBlockState(position) == expected, "native placement preserves " + expected);
                JsonElement encoded = BlockState.CODEC.encodeStart(JsonOps.INSTANCE, expected).getOrThrow();
                check.accept(BlockState.CODEC.parse(JsonOps.INSTANCE, encoded).getOrThrow() == expected,
                        "state persistence " + expected);
                // withPropertiesOf copies the matching property values onto vanilla stone stairs,
                // giving the reference state for the same facing and shape.
                BlockState vanilla = Blocks.STONE_STAIRS.withPropertiesOf(expected);
                // joinIsNotEmpty with NOT_SAME is true where the two shapes differ at any point.
                // Negating it therefore passes only when the collision shapes are identical.
                check.accept(!Shapes.joinIsNotEmpty(expected.getCollisionShape(world, position),
                        vanilla.getCollisionShape(world, position), BooleanOp.NOT_SAME),
                        "vanilla stair collision " + expected);
            }

            // getFirst throws if no player is connected, which aborts the test rather than
            // reporting a failed check.
            ServerPlayer player = minecraft.getPlayerList().getPlayers().getFirst();
            // The drop context has no block entity and uses a diamond pickaxe held by the real
            // player, so tool-gated loot conditions can match.
            List<ItemStack> drops = Block.getDrops(stairs.defaultBlockState(), world, position, null,
                    player, new ItemStack(Items.DIAMOND_PICKAXE));
            check.accept(drops.size() == 1 && drops.getFirst().is(stairs.asItem())
                    && drops.getFirst().getCount() == 1, "mined stair drops its own item");

            // A missing recipe makes orElseThrow throw, and the cast assumes the recipe type, so
            // both failures abort the test instead of being reported.
            ShapedRecipe crafting = (ShapedRecipe) minecraft.getRecipeManager()
                    .byKey(ResourceKey.create(Registries.RECIPE, AstraRifle.id("smooth_stone_stairs"))).orElseThrow()
                    .value();
            // The 3 by 3 grid is filled row by row. Stones sit in the left column, the first two
            // of the middle row and the whole bottom row, which is six stones in a stair shape.
            CraftingInput input = CraftingInput.of(3, 3, List.of(
                    new ItemStack(Blocks.SMOOTH_STONE), ItemStack.EMPTY, ItemStack.EMPTY,
                    new ItemStack(Blocks.SMOOTH_STONE), new ItemStack(Blocks.SMOOTH_STONE), ItemStack.EMPTY,
                    new ItemStack(Blocks.SMOOTH_STONE), new ItemStack(Blocks.SMOOTH_STONE),
                    new ItemStack(Blocks.SMOOTH_STONE)));
            ItemStack crafted = crafting.assemble(input);
            check.accept(crafting.matches(input, world) && crafted.is(stairs.asItem()) && crafted.getCount() == 4,
                    "six smooth stone craft four stairs");

            StonecutterRecipe cutting = (StonecutterRecipe) minecraft.getRecipeManager()
                    .byKey(ResourceKey.create(Registries.RECIPE, AstraRifle.id("smooth_stone_stairs_from_stonecutting")))
                    .orElseThrow().value();
            SingleRecipeInput stone = new SingleRecipeInput(new ItemStack(Blocks.SMOOTH_STONE));
            // assemble is called twice because the count and the item are read from separate
            // calls. Each call builds its own result from the same input.
            check.accept(cutting.matches(stone, world) && cutting.assemble(stone).is(stairs.asItem())
                    && cutting.assemble(stone).getCount() == 1, "stonecutter yields one stair");
        });

        client.runOnClient(minecraft -> {
            BlockStateModelSet models = minecraft.getModelManager().getBlockStateModelSet();
            for (BlockState state : stairs.getStateDefinition().getPossibleStates()) {
                // The quads come from the same seeded part collection used for the vanilla model
                // below, so a model with random variants is compared like for like.
                List<BakedQuad> quads = quads(models.get(state));
                // An empty quad list fails explicitly, because allMatch on an empty stream would
                // pass trivially.
                check.accept(!quads.isEmpty() && quads.stream().allMatch(quad ->
                        quad.materialInfo().sprite().contents().name()
                                .equals(Identifier.withDefaultNamespace("block/smooth_stone"))),
                        "every face resolves smooth stone atlas " + state);
                // The geometry lists are sorted, so quad order does not matter. The vertex order
                // inside each quad still has to match.
                check.accept(geometry(quads).equals(geometry(quads(models.get(
                        Blocks.STONE_STAIRS.withPropertiesOf(state))))),
                        "vanilla stair mesh " + state);
            }

            ItemStackRenderState renderState = new ItemStackRenderState();
            check.accept(new ItemStack(stairs).getHoverName().getString().equals(stairs.getName().getString())
                    && stairs.asItem().getDescriptionId().equals("block.yueyue.smooth_stone_stairs"),
                    "smooth stone stair item uses translated block name");
            // The GUI context with the client player resolves the item model the way an inventory
            // slot would.
            minecraft.getItemModelResolver().updateForLiving(renderState, new ItemStack(stairs),
                    ItemDisplayContext.GUI, minecraft.player);
            // A seeded random makes pickParticleMaterial deterministic, so the first-resolved
            // sprite is the one compared.
            check.accept(!renderState.isEmpty() && renderState.pickParticleMaterial(RandomSource.create(0))
                    .sprite().contents().name().equals(Identifier.withDefaultNamespace("block/smooth_stone")),
                    "inventory item resolves smooth stone model");

            // The true argument forces the tab contents to be rebuilt against the current level's
            // features and registries, so getDisplayItems reflects this world before it is
            // searched.
            CreativeModeTabs.tryRebuildTabContents(minecraft.level.enabledFeatures(), true,
                    minecraft.level.registryAccess());
            check.accept(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(CreativeModeTabs.BUILDING_BLOCKS)
                    .getDisplayItems().stream().anyMatch(item -> item.is(stairs.asItem())),
                    "building creative tab includes stair");
            check.accept(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(AstraRifle.id("technology"))
                    .getDisplayItems().stream().anyMatch(item -> item.is(stairs.asItem())),
                    "modern technology creative tab includes smooth stone stairs");

            specialModels(minecraft, check);
        });

        // catalogue runs on the test thread rather than inside runOnClient. It only reads
        // registries and invokes the extension reflectively.
        catalogue(check);
        // The screenshot shows whatever screen specialModels left open, which is the Preview grid
        // when the special-items integration is loaded.
        client.takeScreenshot("smooth-stone-stairs-native");
        client.runOnClient(minecraft -> minecraft.gui.setScreen(null));
        // The two-tick wait lets the screen close take effect before any later checks.
        client.waitTicks(2);
        if (Boolean.getBoolean("yueyue.client.shulkerStackTest")) {
            ShulkerStackClientChecks.run(client, server, check);
        }
    }

    /** Checks item models of the optional special-items integration and exports its catalogue. */
    private static void specialModels(Minecraft minecraft, BiConsumer<Boolean, String> check) {
        // Without the integration this passes unless the requireSpecialModels system property is
        // set. In that case its absence is reported as a failed check.
        if (!FabricLoader.getInstance().isModLoaded("yueyue_special_items")) {
            check.accept(!Boolean.getBoolean("yueyue.client.requireSpecialModels"),
                    "requested special-model fixture is present");
            return;
        }

        try {
            Class<?> catalog = Class.forName("yueyue.special.StateCatalog");
            Method pickIcon = catalog.getMethod("iconStack", BlockState.class);
            Method pickTool = catalog.getMethod("pickedStack", BlockState.class, ItemStack.class);
            List<ItemStack> renderedStacks = new ArrayList<>();
            // Each stair state contributes two stacks in order, icon then picked. The first
            // smoothStairStacks entries are therefore 2 × state count stair stacks, and catalogue
            // entries follow.
            for (BlockState state : StoneBuildingBlocks.SMOOTH_STONE_STAIRS.getStateDefinition().getPossibleStates()) {
                renderedStacks.add((ItemStack) pickIcon.invoke(null, state));
                renderedStacks.add((ItemStack) pickTool.invoke(null, state, new ItemStack(state.getBlock())));
            }
            int smoothStairStacks = renderedStacks.size();
            Object entries = catalog.getMethod("build").invoke(null);
            for (Object entry : (List<?>) entries) {
                renderedStacks.add((ItemStack) entry.getClass().getMethod("stack").invoke(entry));
            }

            int checked = 0;
            // Every stack is resolved in four display contexts, so checked ends at 4 × the total
            // stack count. For example, 10 stair states and 5 catalogue entries give 4 × 25 = 100.
            for (int index = 0; index < renderedStacks.size(); index++) {
                ItemStack stack = renderedStacks.get(index);
                for (ItemDisplayContext context : List.of(ItemDisplayContext.GUI,
                        ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, ItemDisplayContext.GROUND,
                        ItemDisplayContext.FIXED)) {
                    ItemStackRenderState model = new ItemStackRenderState();
                    minecraft.getItemModelResolver().updateForLiving(model, stack, context, minecraft.player);
                    Material.Baked material = model.pickParticleMaterial(RandomSource.create(0));
                    // An empty model, a null material or the missingno sprite throws at once with
                    // the stack name, context and model id. This stops the test instead of
                    // reporting through check.
                    if (model.isEmpty() || material == null
                            || material.sprite().contents().name().getPath().contains("missingno")) {
                        throw new AssertionError("Missing special-state item model: "
                                + stack.getHoverName().getString() + " " + context + " "
                                + stack.get(DataComponents.ITEM_MODEL));
                    }
                    // Only the leading stair stacks must use the smooth stone sprite. Catalogue
                    // entries just need some real model.
                    if (index < smoothStairStacks && !material.sprite().contents().name()
                            .equals(Identifier.withDefaultNamespace("block/smooth_stone"))) {
                        throw new AssertionError("Wrong smooth-stair special texture: " + material);
                    }
                    checked++;
                }
            }
            check.accept(true, "all special catalogue and smooth-stair pick/icon models: " + checked);
            // Only the stair icon and picked stacks are previewed, so the screenshot focuses on
            // them.
            minecraft.gui.setScreen(new Preview(renderedStacks.subList(0, smoothStairStacks)));
            Path output = minecraft.gameDirectory.toPath();
            Class.forName("yueyue.special.CatalogExport").getMethod("write", Path.class)
                    .invoke(null, output);
        } catch (ReflectiveOperationException exception) {
            throw new AssertionError("Special-state integration", exception);
        }
    }

    private static void catalogue(BiConsumer<Boolean, String> check) {
        if (!FabricLoader.getInstance().isModLoaded("yueyue_projection_extension")) {
            check.accept(true, "modern starts and works without projection extension");
            return;
        }

        try {
            Class<?> catalog = Class.forName("yueyue.projection.ReplacementCatalog");
            Method targets = catalog.getMethod("targets", Block.class);
            Method convert = catalog.getMethod("convert", BlockState.class, Block.class);
            List<String> colors = List.of("white", "orange", "magenta", "light_blue", "yellow", "lime",
                    "pink", "gray", "light_gray", "cyan", "purple", "blue", "brown", "green",
                    "red", "black");
            int converted = 0;
            // Three shapes × 19 materials (3 named stones plus 16 concrete colours) give the 57
            // pairs named in the final label.
            for (String suffix : List.of("", "_slab", "_stairs")) {
                // Full blocks use "stone_bricks", while slabs and stairs use "stone_brick" plus
                // the suffix, for example "stone_brick_slab".
                Block stoneBrick = BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(
                        suffix.isEmpty() ? "stone_bricks" : "stone_brick" + suffix));
                List<String> materials = new ArrayList<>(List.of("cobblestone", "stone", "smooth_stone"));
                colors.forEach(color -> materials.add(color + "_concrete"));
                for (String material : materials) {
                    // Only the smooth stone stairs come from the mod's namespace. Every other
                    // target is the vanilla id material plus suffix, for example
                    // "red_concrete_slab".
                    Identifier targetId = material.equals("smooth_stone") && suffix.equals("_stairs")
                            ? AstraRifle.id("smooth_stone_stairs")
                            : Identifier.withDefaultNamespace(material + suffix);
                    check.accept(BuiltInRegistries.BLOCK.containsKey(targetId), "registered target " + targetId);
                    Block target = BuiltInRegistries.BLOCK.getValue(targetId);
                    // targets must list the pair in both directions, so each block names the other
                    // as a replacement.
                    check.accept(((List<?>) targets.invoke(null, stoneBrick)).contains(target)
                                    && ((List<?>) targets.invoke(null, target)).contains(stoneBrick),
                            "bidirectional stone brick family " + suffix + " <-> " + targetId);
                    // Conversion is tested both ways: stone brick states into the target, and
                    // target states back into stone brick.
                    for (Block source : List.of(stoneBrick, target)) {
                        Block destination = source == stoneBrick ? target : stoneBrick;
                        for (BlockState state : source.getStateDefinition().getPossibleStates()) {
                            BlockState replacement = (BlockState) convert.invoke(null, state, destination);
                            // A conversion passes only if it lands on the destination block and
                            // has the same property values in the same order. Converting it back
                            // must also return the identical original state instance.
                            if (!replacement.is(destination)
                                    || !state.getValues().toList().equals(replacement.getValues().toList())
                                    || convert.invoke(null, replacement, source) != state) {
                                throw new AssertionError("Non-reversible state: " + state + " -> " + replacement);
                            }
                            // converted counts single-direction conversions that passed, summed
                            // over both directions and all 57 pairs.
                            converted++;
                        }
                    }
                }
            }
            check.accept(true, "57 bidirectional pairs, " + converted + " exact round-trip state conversions");
        } catch (ReflectiveOperationException exception) {
            throw new AssertionError("Optional projection catalogue contract", exception);
        }
    }

    /**
     * Seed 0 makes the weighted variant choice repeatable. Quads are gathered from the unculled
     * list (null side) plus each of the six face lists.
     */
    private static List<BakedQuad> quads(BlockStateModel model) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(RandomSource.create(0), parts);
        List<BakedQuad> result = new ArrayList<>();
        for (BlockStateModelPart part : parts) {
            result.addAll(part.getQuads(null));
            for (Direction side : Direction.values()) result.addAll(part.getQuads(side));
        }
        return result;
    }

    /**
     * Each quad becomes the text of its four vertex positions. Sorting the results gives a
     * comparison that ignores quad order but keeps vertex order within each quad.
     */
    private static List<String> geometry(List<BakedQuad> quads) {
        return quads.stream().map(quad -> {
            List<String> vertices = new ArrayList<>();
            for (int index = 0; index < 4; index++) vertices.add(quad.position(index).toString());
            return vertices.toString();
        }).sorted().toList();
    }

    /**
     * Non-pausing screen that draws the given stacks in a grid, with a reference stair item at the
     * top, for the screenshot.
     */
    private static final class Preview extends Screen {
        private final List<ItemStack> stacks;

        Preview(List<ItemStack> stacks) {
            super(Component.literal("Smooth stone stairs: normal, special and picked states"));
            // The stacks are copied so later changes to the caller's list do not alter what is
            // drawn.
            this.stacks = List.copyOf(stacks);
        }

        @Override
        public boolean isPauseScreen() {
            // Returning false keeps the game ticking while the screen is open, so the following
            // tick waits still advance.
            return false;
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            graphics.fill(0, 0, width, height, 0xff22302b);
            graphics.text(font, title, 12, 12, 0xffffffff, false);
            graphics.item(new ItemStack(StoneBuildingBlocks.SMOOTH_STONE_STAIRS), 12, 30);
            int spacing = 24;
            // Column count is the usable width divided by the 24-pixel spacing, at least 1 so
            // narrow windows do not divide by zero. For a width of 480, (480 − 24) / 24 = 19
            // columns.
            int columns = Math.max(1, (width - 24) / spacing);
            for (int index = 0; index < stacks.size(); index++) {
                // Stacks fill rows left to right from y = 60. With 19 columns, index 20 lands in
                // column 1 of row 1, at x = 12 + 24 = 36 and y = 60 + 24 = 84.
                graphics.item(stacks.get(index), 12 + (index % columns) * spacing,
                        60 + (index / columns) * spacing);
            }
        }
    }
}
