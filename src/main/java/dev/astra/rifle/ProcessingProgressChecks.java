/*
 * Runs a one-shot, in-game self-test of processing recipes, furnace behaviour and technology
 * advancement progress. install hooks the end of each server tick and, on the 40th tick, calls
 * run, which builds a detached test player and drives real recipe lookups, furnace ticks and
 * inventory-change triggers in a fixed order. Each check either appends a PASS row to the shared
 * static list or throws, ending the run at that point. The collected rows, followed by an overall
 * RESULT line, are written to processing-progress-checks.txt, and then the server is halted. Later
 * steps reuse the same furnace position and the same player, so the order of steps matters.
 */
package dev.astra.rifle;

import com.google.gson.JsonElement;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

/// Real native Furnace and Advancement dispatch checks for revised technology
/// processing, uranium bulk recipes, and progress conditions.
public final class ProcessingProgressChecks {
    /**
     * Shared output buffer: each passing check adds one "PASS name" row in execution order, and
     * install appends the final RESULT row before writing the whole list to the file.
     */
    private static final List<String> rows = new ArrayList<>();

    /**
     * Throwing on the first failure stops run at that check; install catches the AssertionError
     * and records it as RESULT: FAIL, so the file shows every pass up to the failing check, whose
     * name is the error message.
     */
    private static void check(boolean ok, String name) {
        if (!ok) throw new AssertionError(name);
        rows.add("PASS " + name);
    }

    /**
     * Resolves an item from a namespaced id string such as "yueyue:raw_lead_block"; used for the
     * string-keyed raw-block pairs, where no static field is at hand.
     */
    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
    }

    /**
     * Clears the whole inventory first, so the criterion only ever sees this one stack in slot 0,
     * then fires the inventory-changed trigger by hand so advancement progress is evaluated
     * immediately.
     */
    private static void give(ServerPlayer p, Item i, int count) {
        p.getInventory().clearContent();
        p.getInventory().setItem(0, new ItemStack(i, count));
        CriteriaTriggers.INVENTORY_CHANGED.trigger(p, p.getInventory(), p.getInventory().getItem(0));
    }

    /**
     * Removes whatever is at pos, usually the previous scenario's furnace with its slots, before
     * placing a fresh furnace or blast furnace, so each scenario starts from empty slots and zero
     * progress.
     */
    private static AbstractFurnaceBlockEntity furnace(
            ServerLevel w, BlockPos pos, boolean blast) {
        w.removeBlock(pos, false);
        w.setBlockAndUpdate(pos,
                (blast ? Blocks.BLAST_FURNACE : Blocks.FURNACE).defaultBlockState());
        return (AbstractFurnaceBlockEntity) w.getBlockEntity(pos);
    }

    /**
     * Same replace-then-place reset as furnace, but installs the netherite furnace block, which is
     * the only one expected to turn heavy water into deuterium.
     */
    private static AbstractFurnaceBlockEntity netheriteFurnace(
            ServerLevel w, BlockPos p) {
        w.removeBlock(p, false);
        w.setBlockAndUpdate(p, AdvancedFurnaces.NETHERITE.defaultBlockState());
        return (AbstractFurnaceBlockEntity) w.getBlockEntity(p);
    }

    /**
     * Drives the vanilla static server tick directly, count times in a row, so burn and cook
     * progress advance without waiting for real world ticks; slot 0 is input, 1 fuel and 2 output.
     */
    private static void cook(
            ServerLevel w, BlockPos pos, AbstractFurnaceBlockEntity f,
            int count) {
        for (int n = 0; n < count; n++)
            AbstractFurnaceBlockEntity.serverTick(w, pos, w.getBlockState(pos), f);
    }

    /**
     * Looks up the bicycle recipe by key (orElseThrow fails the run if it is absent) and checks
     * that every dye color of wool is accepted. The 3x3 grid is row-major: iron, wool, empty /
     * stick, iron, stick / wool, empty, iron.
     */
    private static void earlyBicycle(MinecraftServer s) {
        CraftingRecipe r = (CraftingRecipe) s.getRecipeManager()
                .byKey(ResourceKey.create(
                        Registries.RECIPE, AstraRifle.id("bicycle")))
                .orElseThrow().value();
        for (DyeColor color : DyeColor.values()) {
            Item wool = Items.WOOL.pick(color);
            CraftingInput input = CraftingInput.of(3, 3, List.of(
                    new ItemStack(Items.IRON_INGOT), new ItemStack(wool),
                    ItemStack.EMPTY,
                    new ItemStack(Items.STICK), new ItemStack(Items.IRON_INGOT),
                    new ItemStack(Items.STICK), new ItemStack(wool),
                    ItemStack.EMPTY, new ItemStack(Items.IRON_INGOT)));
            check(r.matches(input, s.overworld())
                            && r.assemble(input).is(AstraRifle.BICYCLE)
                            && r.assemble(input).getCount() == 1,
                    "early bicycle native crafting accepts wool color " + color);
        }

        // The two wool blocks may use independent colors.
        CraftingInput mixed = CraftingInput.of(3, 3, List.of(
                new ItemStack(Items.IRON_INGOT), new ItemStack(Items.IRON_INGOT),
                new ItemStack(Items.IRON_INGOT),
                new ItemStack(Items.STICK), new ItemStack(Items.STICK),
                new ItemStack(Items.WOOL.pick(DyeColor.WHITE)),
                new ItemStack(Items.WOOL.pick(DyeColor.RED)),
                ItemStack.EMPTY, ItemStack.EMPTY));
        check(r.matches(mixed, s.overworld()),
                "two independently colored wool blocks work without chain copper or leather");
        // Copies the accepted mixed-color grid and empties the top-left iron ingot, leaving two
        // ingots; the recipe must then reject the grid.
        ArrayList<ItemStack> incomplete = new ArrayList<>(mixed.items());
        incomplete.set(0, ItemStack.EMPTY);
        check(!r.matches(CraftingInput.of(3, 3, incomplete), s.overworld()),
                "bicycle cannot be crafted with only two iron ingots");
    }

    /**
     * Steps run top to bottom and share pos and one player; each furnace scenario replaces the
     * block at pos, and each give call wipes the player's inventory.
     */
    private static void run(MinecraftServer s) {
        ServerLevel w = s.overworld();
        BlockPos pos = new BlockPos(48, 220, 0);
        // The player is built directly rather than logged in; a packet listener on a serverbound
        // Connection is attached so code that reaches player.connection has a listener to use.
        ServerPlayer player = new ServerPlayer(s, w,
                new GameProfile(UUID.randomUUID(), "ProcessingTest"),
                ClientInformation.createDefault());
        player.connection = new ServerGamePacketListenerImpl(
                s, new Connection(PacketFlow.SERVERBOUND), player,
                new CommonListenerCookie(player.getGameProfile(), 0,
                        ClientInformation.createDefault(), false));
        // Places the test player at 224, four blocks above the furnace position at y 220.
        player.snapTo(48.5, 224, 0.5, 0, 90);
        earlyBicycle(s);

        // Every technology advancement decodes with a display icon and a
        // resolvable parent.
        List<AdvancementHolder> all = s.getAdvancements()
                .getAllAdvancements().stream()
                .filter(a -> a.id().getNamespace().equals("yueyue")
                        && a.id().getPath().startsWith("technology/"))
                .toList();
        // The count must be exactly 61, so adding or removing a technology advancement under the
        // yueyue namespace fails this check until the number is updated.
        check(all.size() == 61, "all61 technology advancements decode natively");
        // Root advancements have no parent and pass through orElse(true); any advancement with a
        // parent needs that parent id to resolve in the server's advancement set.
        for (AdvancementHolder a : all) {
            check(a.value().display().isPresent()
                            && a.value().display().get().icon().item().value()
                            != Items.AIR
                            && a.value().parent().map(p ->
                            s.getAdvancements().get(p) != null).orElse(true),
                    "native advancement parent/icon " + a.id());
        }

        // Deuterium extraction: exact bucket/output semantics and vanilla-family
        // behavior.
        AbstractFurnaceBlockEntity f = netheriteFurnace(w, pos);
        // Heavy-water bucket plus coal, 210 ticks in the netherite furnace: the input slot must
        // end empty, with no bucket left behind, and the output must hold exactly one deuterium.
        f.setItem(0, new ItemStack(ThermonuclearTechnology.HEAVY_WATER_BUCKET));
        f.setItem(1, new ItemStack(Items.COAL));
        cook(w, pos, f, 210);
        check(f.getItem(0).isEmpty()
                        && f.getItem(2).is(ThermonuclearTechnology.DEUTERIUM)
                        && f.getItem(2).getCount() == 1,
                "heavy-water bucket consumed entirely into one deuterium unit");
        // Hands the player the item that actually came out of the furnace, not a constant, so the
        // progression check depends on the real output.
        give(player, f.getItem(2).getItem(), 1);
        check(TechnologyAdvancements.done(player, "nuclear/deuterium"),
                "actual deuterium inventory awards updated progression");

        // The same inputs in an ordinary furnace for 410 ticks must leave the bucket untouched and
        // produce nothing.
        f = furnace(w, pos, false);
        f.setItem(0, new ItemStack(ThermonuclearTechnology.HEAVY_WATER_BUCKET));
        f.setItem(1, new ItemStack(Items.COAL));
        cook(w, pos, f, 410);
        check(f.getItem(0).is(ThermonuclearTechnology.HEAVY_WATER_BUCKET)
                        && f.getItem(2).isEmpty(),
                "ordinary furnace cannot extract deuterium");

        f = netheriteFurnace(w, pos);
        f.setItem(0, new ItemStack(ThermonuclearTechnology.HEAVY_WATER_BUCKET));
        f.setItem(1, new ItemStack(Items.COAL));
        // A full 64-stack in the output blocks the recipe, so after 410 ticks the bucket must
        // still be in the input slot and the output count must still be 64.
        f.setItem(2, new ItemStack(ThermonuclearTechnology.DEUTERIUM, 64));
        cook(w, pos, f, 410);
        check(f.getItem(0).is(ThermonuclearTechnology.HEAVY_WATER_BUCKET)
                        && f.getItem(2).getCount() == 64,
                "full deuterium output consumes neither input nor bucket");

        // Oil and rubber buckets must cook to a non-empty output and leave an empty vanilla bucket
        // in the input slot, unlike heavy water, whose bucket is consumed.
        for (Item bucket : List.of(Oil.BUCKET,
                IndustrialResources.RUBBER_BUCKET)) {
            f = furnace(w, pos, false);
            f.setItem(0, new ItemStack(bucket));
            f.setItem(1, new ItemStack(Items.COAL));
            cook(w, pos, f, 410);
            check(f.getItem(0).is(Items.BUCKET) && !f.getItem(2).isEmpty(),
                    "unrelated oil/rubber empty bucket preserved " + bucket);
        }

        // Raw-metal blocks cook whole in furnace and blast furnace; raw lithium
        // block crafting, unpacking and mining.
        LinkedHashMap<String, String> pairs = new LinkedHashMap<>();
        // Maps each raw block id to the storage block it should cook into, in insertion order
        // (three vanilla, six mod entries), which is also the order the cooking checks run.
        for (String n : List.of("iron", "gold", "copper"))
            pairs.put("minecraft:raw_" + n + "_block", "minecraft:" + n + "_block");
        for (String n : List.of("lead", "aluminum", "tungsten", "chromium",
                "uranium", "lithium"))
            pairs.put("yueyue:raw_" + n + "_block", "yueyue:" + n + "_block");
        // Scans every registered block id for the namespace:raw_..._block pattern; the set must
        // equal the map's keys exactly, so an unlisted new raw block or a listed missing one
        // fails.
        HashSet<String> actual = new HashSet<>();
        for (Block b : BuiltInRegistries.BLOCK) {
            String id = BuiltInRegistries.BLOCK.getKey(b).toString();
            if (id.matches("[^:]+:raw_.+_block")) actual.add(id);
        }
        check(actual.equals(pairs.keySet()),
                "all nine registered raw-metal blocks have coverage");
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            for (boolean blast : new boolean[]{false, true}) {
                // Derives the metal name: "yueyue:raw_lead_block" splits into "lead_block", then
                // becomes "lead", giving recipe key bulk_lead_block_from_smelting; vanilla entries
                // are also looked up through AstraRifle.id.
                String metal = pair.getKey().split(":raw_")[1].replace("_block", "");
                AbstractCookingRecipe r = (AbstractCookingRecipe) s.getRecipeManager()
                        .byKey(ResourceKey.create(Registries.RECIPE,
                                AstraRifle.id("bulk_" + metal + "_block_from_"
                                        + (blast ? "blasting" : "smelting"))))
                        .orElseThrow().value();
                f = furnace(w, pos, blast);
                f.setItem(0, new ItemStack(item(pair.getKey()), 2));
                f.setItem(1, new ItemStack(Items.COAL, 8));
                // Two blocks need two full cooks, so ticks are 2 × cookingTime + 10; for a
                // cookingTime of 900 that is 1810 ticks, and 8 coal supplies the fuel.
                cook(w, pos, f, r.cookingTime() * 2 + 10);
                check(f.getItem(0).isEmpty()
                                && f.getItem(2).is(item(pair.getValue()))
                                && f.getItem(2).getCount() == 2,
                        "two whole blocks natively cooked without item loss "
                                + pair.getKey() + " blast=" + blast);
                // Bulk recipes must take at least 900 ticks and give more than 1 XP, whichever
                // furnace type is used.
                check(r.cookingTime() >= 900 && r.experience() > 1,
                        "nine-unit bulk time and XP " + metal + " blast=" + blast);
            }
        }

        CraftingRecipe recipe = (CraftingRecipe) s.getRecipeManager()
                .byKey(ResourceKey.create(
                        Registries.RECIPE, AstraRifle.id("raw_lithium_block")))
                .orElseThrow().value();
        // Nine raw lithium filling a 3x3 grid must assemble into the raw lithium block item.
        CraftingInput input = CraftingInput.of(3, 3,
                Collections.nCopies(9, new ItemStack(ThermonuclearTechnology.RAW_LITHIUM)));
        check(recipe.matches(input, w)
                        && recipe.assemble(input).is(ThermonuclearTechnology.RAW_LITHIUM_BLOCK_ITEM),
                "native crafting table compresses nine raw lithium");
        CraftingRecipe reverse = (CraftingRecipe) s.getRecipeManager()
                .byKey(ResourceKey.create(
                        Registries.RECIPE,
                        AstraRifle.id("raw_lithium_from_block")))
                .orElseThrow().value();
        // A 2x2 grid holding the block only in its last, bottom-right slot must unpack to exactly
        // nine raw lithium.
        input = CraftingInput.of(2, 2, List.of(
                ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY,
                new ItemStack(ThermonuclearTechnology.RAW_LITHIUM_BLOCK_ITEM)));
        check(reverse.matches(input, w)
                        && reverse.assemble(input).is(ThermonuclearTechnology.RAW_LITHIUM)
                        && reverse.assemble(input).getCount() == 9,
                "native2x2 unpack returns exactly nine raw lithium");

        // Uses a spot three blocks east so the test block does not replace the furnace at pos.
        BlockPos rawPos = pos.east(3);
        w.setBlockAndUpdate(rawPos, ThermonuclearTechnology.RAW_LITHIUM_BLOCK
                .defaultBlockState());
        check(w.getBlockState(rawPos).is(BlockTags.MINEABLE_WITH_PICKAXE)
                        && w.getBlockState(rawPos).is(BlockTags.NEEDS_IRON_TOOL),
                "raw lithium block mining tags");
        // Drops are computed with an iron pickaxe and no entity or block entity; exactly one
        // stack, the raw lithium block item itself, is expected.
        List<ItemStack> drops = Block.getDrops(w.getBlockState(rawPos), w, rawPos,
                null, null, new ItemStack(Items.IRON_PICKAXE));
        check(drops.size() == 1
                        && drops.getFirst().is(ThermonuclearTechnology.RAW_LITHIUM_BLOCK_ITEM),
                "raw lithium block drops itself");

        // Inventory-change triggers award the material and nuclear advancements.
        for (String path : List.of(
                "materials/raw_rubber", "materials/lithium",
                "materials/raw_lithium_storage", "materials/lithium_ingot",
                "materials/lithium_storage",
                "nuclear/uranium_raw_storage", "nuclear/uranium_ingot",
                "nuclear/uranium_storage", "nuclear/heavy_water",
                "nuclear/thermonuclear", "nuclear/drive")) {
            // Each advancement is earned by giving its own icon item, except materials/lithium,
            // which is given raw lithium; give clears the inventory, so each path is tested with a
            // single item.
            AdvancementHolder a = TechnologyAdvancements.entry(player, path);
            Item ids = path.equals("materials/lithium")
                    ? ThermonuclearTechnology.RAW_LITHIUM
                    : a.value().display().orElseThrow().icon().item().value();
            give(player, ids, 1);
            check(TechnologyAdvancements.done(player, path),
                    "native inventory trigger " + path);
        }
        // Fills consecutive slots with every metal ingot plus a lithium ingot; slot then points
        // just past them, and all_metals must stay incomplete until the uranium ingot is added.
        player.getInventory().clearContent();
        int slot = 0;
        for (IndustrialResources.Metal m : IndustrialResources.metals())
            player.getInventory().setItem(slot++, new ItemStack(m.ingot()));
        player.getInventory().setItem(slot++, new ItemStack(ThermonuclearTechnology.LITHIUM_INGOT));
        CriteriaTriggers.INVENTORY_CHANGED.trigger(player, player.getInventory(),
                player.getInventory().getItem(0));
        check(!TechnologyAdvancements.done(player, "materials/all_metals"),
                "all-metal progression rejects missing uranium");
        player.getInventory().setItem(slot++, new ItemStack(Uranium.INGOT));
        CriteriaTriggers.INVENTORY_CHANGED.trigger(player, player.getInventory(),
                player.getInventory().getItem(0));
        check(TechnologyAdvancements.done(player, "materials/all_metals"),
                "all six ingots complete revised metal progress");

        // Simultaneous full storage is required: six full ingot stacks are
        // not a substitute for six full block stacks.
        for (int i = 0; i < slot; i++)
            player.getInventory().getItem(i).setCount(64);
        CriteriaTriggers.INVENTORY_CHANGED.trigger(player, player.getInventory(),
                player.getInventory().getItem(0));
        check(!TechnologyAdvancements.done(player, "materials/stockpile"),
                "six full ingot stacks cannot satisfy block-stockpile challenge");
        // Rebuilds the inventory with 64 of each metal block and the lithium block; slot is not
        // advanced for uranium, so the 63-block stack and its later raise to 64 affect the same
        // slot.
        player.getInventory().clearContent();
        slot = 0;
        for (IndustrialResources.Metal m : IndustrialResources.metals())
            player.getInventory().setItem(slot++,
                    new ItemStack(m.block().asItem(), 64));
        player.getInventory().setItem(slot++,
                new ItemStack(ThermonuclearTechnology.LITHIUM_BLOCK_ITEM, 64));
        CriteriaTriggers.INVENTORY_CHANGED.trigger(player, player.getInventory(),
                player.getInventory().getItem(0));
        check(!TechnologyAdvancements.done(player, "materials/stockpile"),
                "five full metal-block stacks reject missing uranium blocks");
        player.getInventory().setItem(slot, new ItemStack(Uranium.BLOCK_ITEM, 63));
        CriteriaTriggers.INVENTORY_CHANGED.trigger(player, player.getInventory(),
                player.getInventory().getItem(slot));
        check(!TechnologyAdvancements.done(player, "materials/stockpile"),
                "63 uranium blocks cannot complete six-metal stockpile");
        player.getInventory().getItem(slot).setCount(64);
        CriteriaTriggers.INVENTORY_CHANGED.trigger(player, player.getInventory(),
                player.getInventory().getItem(slot));
        check(TechnologyAdvancements.done(player, "materials/stockpile"),
                "six simultaneous full metal-block stacks complete stockpile");
        // The stockpile advancement must still be shown as a challenge and grant exactly 150
        // experience.
        AdvancementHolder stock = TechnologyAdvancements.entry(player, "materials/stockpile");
        check(stock.value().display().orElseThrow().type()
                        == net.minecraft.advancements.AdvancementType.CHALLENGE
                        && stock.value().rewards().experience() == 150,
                "stockpile remains purple challenge with150XP reward");

        // Native placed-vehicle trigger replaces the entity, consumes the
        // module, and completes nuclear vehicle progress.
        for (EntityType<RoverEntity> type : List.of(
                Rovers.OFFROAD_ENTITY, Rovers.OIL_TANK_ENTITY)) {
            // Spawns each rover type and upgrades it with a one-item nuclear drive stack; success
            // means a nuclear replacement, removal of the old entity, and the module stack
            // emptied.
            RoverEntity old = type.create(w, EntitySpawnReason.COMMAND);
            old.setPos(48, 225, 0);
            w.addFreshEntity(old);
            ItemStack module = new ItemStack(Rovers.NUCLEAR_DRIVE);
            RoverEntity next = VehicleNuclearUpgrade.upgrade(old, player, module);
            check(next != null && next.nuclear() && old.isRemoved()
                            && module.isEmpty(),
                    "placed vehicle nuclear upgrade succeeds " + type);
            check(TechnologyAdvancements.done(player, "mobility/nuclear"),
                    "in-world upgrade awards nuclear vehicle progress " + type);
            // Discards the replacement so the next rover type starts without it in the world.
            next.discard();
        }

        // A completed step saved under the old tree stays complete after the
        // requirements are updated.
        AdvancementProgress legacy = new AdvancementProgress();
        AdvancementHolder a = TechnologyAdvancements.entry(player, "materials/all_metals");
        legacy.update(a.value().requirements());
        legacy.grantProgress("step");
        JsonElement json = AdvancementProgress.CODEC
                .encodeStart(JsonOps.INSTANCE, legacy).getOrThrow();
        AdvancementProgress restored = AdvancementProgress.CODEC
                .parse(JsonOps.INSTANCE, json).getOrThrow();
        restored.update(a.value().requirements());
        check(restored.isDone(),
                "existing completed step remains complete after tree update");
    }

    /**
     * The one-element array lets the lambda increment the counter; the equality test makes the
     * checks run only on tick 40, since later ticks never equal 40 again.
     */
    public static void install() {
        int[] ticks = {0};
        ServerTickEvents.END_SERVER_TICK.register(s -> {
            if (++ticks[0] != 40) return;
            // Catching Throwable also catches the AssertionError from check, so any failure is
            // recorded as a FAIL row and logged instead of escaping the tick handler.
            try {
                run(s);
                rows.add("RESULT: PASS");
            } catch (Throwable e) {
                rows.add("RESULT: FAIL " + e);
                AstraRifle.LOG.error("processing/progress checks", e);
            }
            // Writes the rows to the working directory; a write failure is rethrown as
            // RuntimeException, in which case halt below is not reached.
            try {
                Files.write(Path.of("processing-progress-checks.txt"), rows);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Stops the server after every run, whether it passed or failed.
            s.halt(false);
        });
    }

}
