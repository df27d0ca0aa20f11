/*
 * Registers a one-shot self-test on the 20th server tick. It checks that 61 advancements in a
 * fixed namespace under "technology/" load with icons and resolvable parents. It then drives
 * inventory triggers with a fake player to confirm the furnace milestones are granted once each
 * and reward experience only once, and checks a parent chain. Every passing check and a final
 * result line are written to a text file, and the server then halts.
 */
package dev.astra.rifle;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class FurnaceAdvancementChecks {
    /**
     * Leaves exactly one stack in slot 0 and fires the inventory-changed trigger directly with it,
     * so each call tests a single item.
     */
    public static void inventory(ServerPlayer p, Item item) {
        p.getInventory().clearContent();
        p.getInventory().setItem(0, new ItemStack(item));
        CriteriaTriggers.INVENTORY_CHANGED.trigger(p, p.getInventory(), p.getInventory().getItem(0));
    }

    public static void run(MinecraftServer s, BiConsumer<Boolean, String> check) {
        // Only advancements whose id has the given namespace and a path starting with
        // "technology/" are counted.
        List<AdvancementHolder> all = s.getAdvancements().getAllAdvancements().stream()
            .filter(holder -> holder.id().getNamespace().equals("yueyue")
                && holder.id().getPath().startsWith("technology/")).toList();
        check.accept(all.size() == 61, "61 modern advancements load natively");
        for (AdvancementHolder holder : all) {
            // Each must have a display whose icon is not air, and a parent that is either absent
            // or resolves on this server.
            check.accept(holder.value().display().isPresent()
                && holder.value().display().get().icon().item().value() != Items.AIR
                && holder.value().parent().map(id -> s.getAdvancements().get(id) != null).orElse(true),
                "native icon and parent " + holder.id());
        }
        ServerPlayer p = new ServerPlayer(s, s.overworld(), new GameProfile(UUID.randomUUID(), "FurnaceAdvTest"), ClientInformation.createDefault());
        p.connection = new ServerGamePacketListenerImpl(s, new Connection(PacketFlow.SERVERBOUND), p,
            new CommonListenerCookie(p.getGameProfile(), 0, ClientInformation.createDefault(), false));
        inventory(p, Items.BLAST_FURNACE);
        check.accept(!TechnologyAdvancements.done(p, "nuclear/diamond_furnace") && !TechnologyAdvancements.done(p, "nuclear/netherite_furnace"), "ordinary blast furnace grants neither new milestone");
        inventory(p, AdvancedFurnaces.DIAMOND_ITEM);
        check.accept(TechnologyAdvancements.done(p, "root") && TechnologyAdvancements.done(p, "nuclear/diamond_furnace") && !TechnologyAdvancements.done(p, "nuclear/netherite_furnace"), "diamond inventory trigger grants root and diamond only");
        // Experience is captured before repeating the same trigger; an unchanged total shows the
        // reward was not granted again.
        int xp = p.totalExperience;
        inventory(p, AdvancedFurnaces.DIAMOND_ITEM);
        check.accept(p.totalExperience == xp, "diamond reward not repeated");
        inventory(p, AdvancedFurnaces.NETHERITE_ITEM);
        check.accept(TechnologyAdvancements.done(p, "nuclear/netherite_furnace"), "netherite inventory trigger grants milestone");
        xp = p.totalExperience;
        inventory(p, AdvancedFurnaces.NETHERITE_ITEM);
        check.accept(p.totalExperience == xp, "netherite reward not repeated");
        // Each pair is {child, expected parent}: fuel under diamond_furnace, netherite_furnace
        // under fuel and deuterium under netherite_furnace.
        for (String[] link : new String[][]{{"fuel", "diamond_furnace"}, {"netherite_furnace", "fuel"}, {"deuterium", "netherite_furnace"}}) {
            check.accept(TechnologyAdvancements.entry(p, "nuclear/" + link[0]).value().parent().orElseThrow().equals(AstraRifle.id("technology/nuclear/" + link[1])),
                "processing chain " + link[1] + " -> " + link[0]);
        }
    }

    public static void install() {
        // A one-element array gives the lambda a mutable counter; the body runs only on the tick
        // where it reaches 20.
        int[] ticks = {0};
        ServerTickEvents.END_SERVER_TICK.register(s -> {
            if (++ticks[0] != 20) return;
            ArrayList<String> rows = new ArrayList<>();
            try {
                // The first failed check throws, which skips the remaining checks; rows keeps the
                // passes so far plus one FAIL line.
                run(s, (ok, name) -> { if (!ok) throw new AssertionError(name); rows.add("PASS " + name); });
                rows.add("RESULT: PASS");
            } catch (Throwable e) {
                rows.add("RESULT: FAIL " + e);
                e.printStackTrace();
            }
            // The file is written relative to the working directory; a write failure is rethrown
            // from the tick handler before halt is reached.
            try { Files.write(Path.of("furnace-advancement-checks.txt"), rows); } catch (Exception e) { throw new RuntimeException(e); }
            s.halt(false);
        });
    }
}
