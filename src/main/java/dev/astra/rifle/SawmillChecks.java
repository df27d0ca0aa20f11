/*
 * Acceptance checks for the sawmill, run inside a live server: install waits for the twentieth
 * end-of-tick, calls run, records each passing label, writes the results to sawmill-checks.txt and
 * halts the server. run places a sawmill and builds a standalone player. It then drives
 * SawmillMenu instances through button clicks and slot clicks, comparing the menu slots and the
 * player's inventory with the cuts in Sawmill.CUTS. It needs CUTS already filled by
 * Sawmill.initialize and assumes button index i selects cut i of the input's list. Every check
 * reports through the callback, which install turns into an AssertionError, so the first failure
 * stops the run.
 */
package dev.astra.rifle;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class SawmillChecks {
    /**
     * Fixed sawmill position in chunk 0,0; every menu here is opened against it, and the player is
     * placed at its centre.
     */
    private static final BlockPos POS = new BlockPos(0, 200, 0);

    private SawmillChecks() {}

    public static void run(MinecraftServer server, BiConsumer<Boolean, String> check) {
        ServerLevel level = server.overworld();
        // Loads chunk 0,0 before the block is placed there.
        level.getChunk(0, 0);
        level.setBlockAndUpdate(POS, Sawmill.BLOCK.defaultBlockState());
        // A player built directly with a random UUID instead of through a login.
        ServerPlayer player = new ServerPlayer(
                server,
                level,
                new GameProfile(UUID.randomUUID(), "SawmillAcceptance"),
                ClientInformation.createDefault());
        player.setPos(0.5D, 200.0D, 0.5D);
        // Gives the player a game packet listener on a fresh serverbound connection, so code that
        // reaches player.connection finds one.
        player.connection = new ServerGamePacketListenerImpl(
                server,
                new Connection(PacketFlow.SERVERBOUND),
                player,
                new CommonListenerCookie(
                        player.getGameProfile(),
                        0,
                        ClientInformation.createDefault(),
                        false));

        for (Map.Entry<Item, List<Sawmill.Cut>> entry : Sawmill.CUTS.entrySet()) {
            Item input = entry.getKey();
            List<Sawmill.Cut> cuts = entry.getValue();
            HashSet<Item> outputs = new HashSet<>();
            // Slot 0 gets 16 items, which covers the largest cost in the table (8 planks for a
            // barrel, chest or chiseled bookshelf), and the menu must show exactly one choice per
            // cut.
            SawmillMenu allMenu = new SawmillMenu(1, player.getInventory(), POS);
            allMenu.container.setItem(0, new ItemStack(input, 16));
            check.accept(allMenu.getNumberOfVisibleRecipes() == cuts.size(),
                    "all menu choices visible for " + input);

            for (int index = 0; index < cuts.size(); index++) {
                Sawmill.Cut cut = cuts.get(index);
                String label = input + " -> " + cut.output() + " outputCount="
                        + cut.count() + " inputCount=" + cut.inputCount();
                // The HashSet catches duplicate outputs within one input; the count must be
                // positive and fit in one stack.
                check.accept(outputs.add(cut.output()) && cut.output() != Items.AIR
                                && cut.count() > 0 && cut.count() <= cut.stack().getMaxStackSize(),
                        "unique valid result " + label);

                // Resetting slot 0 and the carried stack in each round keeps a cut's check from
                // depending on the previous pickup.
                allMenu.container.setItem(0, new ItemStack(input, 16));
                allMenu.setCarried(ItemStack.EMPTY);
                check.accept(allMenu.clickMenuButton(player, index), "select " + label);
                check.accept(ItemStack.matches(allMenu.getSlot(1).getItem(), cut.stack())
                                && allMenu.container.getItem(0).getCount() == 16,
                        "preview consumes nothing " + label);
                // A pickup from the result slot must carry exactly cut.stack() and remove
                // inputCount items, e.g. oak_log to chest leaves 16 - 2 = 14 logs.
                allMenu.clicked(1, 0, ContainerInput.PICKUP, player);
                check.accept(ItemStack.matches(allMenu.getCarried(), cut.stack())
                                && allMenu.container.getItem(0).getCount() == 16 - cut.inputCount(),
                        "taking result consumes exact recipe quantity " + label);
            }
        }

        // The oak sign cut on oak planks (1 plank per sign) derives to 4 signs per log, because
        // one log yields 4 planks.
        ItemStack logs = new ItemStack(Items.OAK_LOG, 6);
        SawmillMenu craftMenu = new SawmillMenu(2, player.getInventory(), POS);
        craftMenu.container.setItem(0, logs);
        List<Sawmill.Cut> choices = Sawmill.recipes(logs);
        int signIndex = -1;
        for (int i = 0; i < choices.size(); i++) {
            if (choices.get(i).output() == Items.OAK_SIGN) {
                signIndex = i;
            }
        }
        // Clicking the last index checks that choices after the first twelve can still be
        // selected.
        check.accept(choices.size() > 12
                        && craftMenu.clickMenuButton(player, choices.size() - 1),
                "new recipes remain selectable beyond the first grid page");
        check.accept(signIndex >= 0 && craftMenu.clickMenuButton(player, signIndex), "select sign result");
        // Fills all 36 main inventory slots with full stone stacks, so shift-crafted signs have
        // nowhere to go and the input must stay at 6.
        for (int i = 0; i < 36; i++) {
            player.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        }
        craftMenu.clicked(1, 0, ContainerInput.QUICK_MOVE, player);
        check.accept(craftMenu.container.getItem(0).getCount() == 6,
                "full inventory never consumes input during Shift crafting");

        // Leaving 12 signs in one slot leaves room for exactly one batch of 4: 12 + 4 = 16, the
        // sign stack limit, so exactly one log is used.
        player.getInventory().setItem(35, new ItemStack(Items.OAK_SIGN, 12));
        craftMenu.clicked(1, 0, ContainerInput.QUICK_MOVE, player);
        check.accept(craftMenu.container.getItem(0).getCount() == 5
                        && player.getInventory().countItem(Items.OAK_SIGN) == 16,
                "one available sign batch respects the 16-item stack limit");

        // With an empty inventory, six quick moves at 4 signs per log must give 6 × 4 = 24 signs,
        // more than one stack holds, and must empty the input.
        player.getInventory().clearContent();
        craftMenu.container.setItem(0, new ItemStack(Items.OAK_LOG, 6));
        craftMenu.clickMenuButton(player, signIndex);
        for (int i = 0; i < 6; i++) {
            craftMenu.clicked(1, 0, ContainerInput.QUICK_MOVE, player);
        }
        check.accept(craftMenu.container.getItem(0).isEmpty()
                        && player.getInventory().countItem(Items.OAK_SIGN) == 24,
                "Shift crafting preserves all signs across multiple stacks");

        // A plain stonecutter at the same position must list no choices for oak planks, so sawmill
        // cuts are not offered there.
        StonecutterMenu vanilla = new StonecutterMenu(
                3,
                player.getInventory(),
                ContainerLevelAccess.create(level, POS));
        vanilla.container.setItem(0, new ItemStack(Items.OAK_PLANKS));
        check.accept(vanilla.getNumberOfVisibleRecipes() == 0,
                "ordinary stonecutter still rejects wooden inputs");

        // The chest derived for oak logs costs ceil(8 / 4) = 2 logs and gives 1 chest, so with a
        // single log the result slot must stay empty and a pickup must take nothing.
        player.getInventory().clearContent();
        SawmillMenu chestMenu = new SawmillMenu(4, player.getInventory(), POS);
        chestMenu.container.setItem(0, new ItemStack(Items.OAK_LOG));
        int chestIndex = -1;
        List<Sawmill.Cut> chestCuts = Sawmill.recipes(new ItemStack(Items.OAK_LOG));
        for (int i = 0; i < chestCuts.size(); i++) {
            if (chestCuts.get(i).output() == Items.CHEST) {
                chestIndex = i;
            }
        }
        check.accept(chestIndex >= 0
                        && chestCuts.get(chestIndex).inputCount() == 2
                        && chestCuts.get(chestIndex).count() == 1,
                "chest requires two logs and yields one chest");
        chestMenu.clickMenuButton(player, chestIndex);
        chestMenu.clicked(1, 0, ContainerInput.PICKUP, player);
        check.accept(chestMenu.getCarried().isEmpty()
                        && chestMenu.container.getItem(0).getCount() == 1
                        && chestMenu.getSlot(1).getItem().isEmpty(),
                "one log cannot preview or take a chest");

        // Five logs allow two batches of two, so five quick moves must stop after those, leaving
        // one log and two chests.
        chestMenu.container.setItem(0, new ItemStack(Items.OAK_LOG, 5));
        chestMenu.clickMenuButton(player, chestIndex);
        for (int i = 0; i < 5; i++) {
            chestMenu.clicked(1, 0, ContainerInput.QUICK_MOVE, player);
        }
        check.accept(chestMenu.container.getItem(0).getCount() == 1
                        && player.getInventory().countItem(Items.CHEST) == 2,
                "repeated Shift crafting five logs makes exactly two chests with one log left");
        // Two logs are exactly one batch, taken here by a normal pickup.
        chestMenu.container.setItem(0, new ItemStack(Items.OAK_LOG, 2));
        chestMenu.clickMenuButton(player, chestIndex);
        chestMenu.clicked(1, 0, ContainerInput.PICKUP, player);
        check.accept(chestMenu.container.getItem(0).isEmpty()
                        && chestMenu.getCarried().is(Items.CHEST)
                        && chestMenu.getCarried().getCount() == 1,
                "normal pickup consumes exactly two logs");

        // For each of the twelve vanilla wood families, the planks' cuts must include the door,
        // trapdoor, sign and the shared products; bamboo is in the list, so bamboo planks must
        // reach each of these too.
        for (String wood : new String[]{
                "oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove",
                "cherry", "pale_oak", "bamboo", "crimson", "warped"}) {
            Item plank = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(wood + "_planks"));
            List<Sawmill.Cut> all = Sawmill.recipes(new ItemStack(plank));
            for (String product : new String[]{
                    wood + "_door", wood + "_trapdoor", wood + "_sign", "composter",
                    "ladder", "bowl", "crafting_table", "chest", "barrel",
                    "chiseled_bookshelf"}) {
                check.accept(all.stream().anyMatch(cut -> BuiltInRegistries.ITEM.getKey(cut.output())
                                .getPath().equals(product)),
                        "wood family coverage " + wood + " -> " + product);
            }
        }

        // Counts inputs that match the same rule as addStrippingRecipes and whose stripped_ item
        // exists; for each one it checks for a one-to-one cut and a single-item pickup.
        int strippedInputs = 0;
        for (Item input : BuiltInRegistries.ITEM) {
            Identifier id = BuiltInRegistries.ITEM.getKey(input);
            String path = id.getPath();
            if (!id.getNamespace().equals("minecraft")
                    || path.startsWith("stripped_")
                    || !(path.endsWith("_log") || path.endsWith("_wood")
                    || path.endsWith("_stem") || path.endsWith("_hyphae")
                    || path.equals("bamboo_block"))) {
                continue;
            }
            Item stripped = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("stripped_" + path));
            if (stripped == null || stripped == Items.AIR) {
                continue;
            }
            strippedInputs++;
            List<Sawmill.Cut> all = Sawmill.recipes(new ItemStack(input));
            int strippedIndex = -1;
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).output() == stripped) {
                    strippedIndex = i;
                }
            }
            check.accept(strippedIndex >= 0, "all strippable vanilla wood covered " + input);
            Sawmill.Cut stripedRecipe = all.get(strippedIndex);
            check.accept(stripedRecipe.inputCount() == 1 && stripedRecipe.count() == 1,
                    "stripping is one input for one output " + input);

            // A fresh menu per input holding one item, so the pickup must empty the input slot and
            // carry exactly one stripped item.
            SawmillMenu strippingMenu = new SawmillMenu(5, player.getInventory(), POS);
            strippingMenu.container.setItem(0, new ItemStack(input));
            check.accept(strippingMenu.clickMenuButton(player, strippedIndex),
                    "single-input stripping recipe selected " + input);
            strippingMenu.clicked(1, 0, ContainerInput.PICKUP, player);
            check.accept(strippingMenu.container.getItem(0).isEmpty()
                            && strippingMenu.getCarried().is(stripped)
                            && strippingMenu.getCarried().getCount() == 1,
                    "single-input stripping menu transaction exact " + input);
        }
        // The total must be exactly 23, so a change in which items match the rule above fails the
        // run.
        check.accept(strippedInputs == 23, "all 23 vanilla stripping inputs tested");
    }

    public static void install() {
        // A one-element array holds the tick counter because the lambda cannot reassign a local;
        // the counter keeps rising past 20, so the checks run only once, on the twentieth
        // end-of-tick.
        int[] elapsed = {0};
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (++elapsed[0] != 20) {
                return;
            }
            ArrayList<String> output = new ArrayList<>();
            try {
                // The callback throws on the first failed check, which ends run; passes recorded
                // before it stay in output.
                run(server, (success, label) -> {
                    if (!success) {
                        throw new AssertionError(label);
                    }
                    output.add("PASS " + label);
                });
                output.add("RESULT: PASS");
            } catch (Throwable failure) {
                failure.printStackTrace();
                output.add("RESULT: FAIL " + failure);
            }
            try {
                // Writes one line per entry to sawmill-checks.txt in the working directory,
                // replacing any existing file; the server is then halted whether the checks passed
                // or failed.
                Files.write(Path.of("sawmill-checks.txt"), output);
            } catch (Exception writeFailure) {
                throw new RuntimeException(writeFailure);
            }
            server.halt(false);
        });
    }
}
