/*
 * Tests how TechnologyAdvancements hands out progress: single steps, the final goal checked on the
 * server tick, steps from oil extraction and steps from distance ridden on a bicycle. Each test
 * starts a fresh MinecraftServer and plants advancements under technology/<path> with load. Every
 * criterion is its own requirement group, so completed can count the steps taken by counting
 * completed criteria. step, done and entry are called with the same relative paths that load was
 * given.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.StreamSupport;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TechnologyAdvancementsTest {
    @BeforeAll static void start() { Launch.start(); }

    @Test void theServerTickAwardsTheFinalGoalOnceEveryBranchIsDone() {
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = player(server);
        // The player is added to the server's player list so the end-of-tick handler has this
        // player to check.
        server.getPlayerList().getPlayers().add(player);
        // The four branch goals and modern_world each need one criterion. After three branches are
        // stepped, a tick must not award the final goal. After the fourth is stepped, the next
        // tick must award it.
        for (String path : List.of("materials/all_metals", "oil/automation", "mobility/nuclear_trip", "nuclear/power_station")) load(server, path, 1);
        load(server, "modern_world", 1);
        for (String path : List.of("materials/all_metals", "oil/automation", "mobility/nuclear_trip")) TechnologyAdvancements.step(player, path);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        assertFalse(TechnologyAdvancements.done(player, "modern_world"));
        TechnologyAdvancements.step(player, "nuclear/power_station");
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        assertTrue(TechnologyAdvancements.done(player, "modern_world"));
    }

    @Test void aStepAwardsOneCriterionAndSkipsSpectatorsUnknownAndFinishedGoals() {
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = player(server);
        load(server, "materials/all_metals", 3);
        TechnologyAdvancements.step(player, "materials/all_metals");
        assertEquals(1, completed(player, "materials/all_metals"));
        // An unknown path must be a silent no-op. In spectator mode a step adds nothing, so the
        // count stays at 1 until two survival steps complete all three criteria.
        TechnologyAdvancements.step(player, "materials/no_such_goal");
        player.setGameMode(GameType.SPECTATOR);
        TechnologyAdvancements.step(player, "materials/all_metals");
        assertEquals(1, completed(player, "materials/all_metals"));
        player.setGameMode(GameType.SURVIVAL);
        TechnologyAdvancements.step(player, "materials/all_metals");
        TechnologyAdvancements.step(player, "materials/all_metals");
        assertTrue(TechnologyAdvancements.done(player, "materials/all_metals"));
    }

    @Test void oilExtractionAdvancesAutomationAtMost64StepsPerCall() {
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = player(server);
        load(server, "root", 1);
        load(server, "oil/pumping", 1);
        load(server, "oil/automation", 100);
        // Extracting 0 awards nothing, not even root. Extracting 1000 finishes pumping but adds
        // only 64 of automation's 100 criteria, and a later 5 adds 5 more, giving 69. A call
        // therefore adds min(amount, 64) steps.
        TechnologyAdvancements.oilExtracted(player, 0);
        assertFalse(TechnologyAdvancements.done(player, "root"));
        TechnologyAdvancements.oilExtracted(player, 1_000);
        assertTrue(TechnologyAdvancements.done(player, "oil/pumping"));
        assertEquals(64, completed(player, "oil/automation"));
        TechnologyAdvancements.oilExtracted(player, 5);
        assertEquals(69, completed(player, "oil/automation"));
    }

    @Test void ridingABicycleStepsThePedalGoalEveryTenBlocksAndTeleportsResetTheCount() {
        MinecraftServer server = new MinecraftServer();
        ServerPlayer rider = player(server);
        load(server, "root", 1);
        load(server, "mobility/pedal", 10);
        BicycleEntity bicycle = new BicycleEntity(AstraRifle.BICYCLE_ENTITY, server.overworld());
        bicycle.setPos(0, 64, 0);
        assertTrue(rider.startRiding(bicycle));
        // The samples move the bicycle 5 and then 4.5 blocks, 9.5 in total, which is below the
        // 10-block step. The next 0.7 takes the total to 10.2, awarding one step and carrying 0.2.
        TechnologyAdvancements.sampleRide(rider);
        bicycle.setPos(5, 64, 0);
        TechnologyAdvancements.sampleRide(rider);
        bicycle.setPos(9.5, 64, 0);
        TechnologyAdvancements.sampleRide(rider);
        assertEquals(0, completed(rider, "mobility/pedal"));
        bicycle.setPos(9.5, 64, 0.7);
        TechnologyAdvancements.sampleRide(rider);
        assertEquals(1, completed(rider, "mobility/pedal"));
        // A jump of more than 8 blocks in one sample counts nothing and drops the carried 0.2.
        bicycle.setPos(30, 64, 0.7);
        TechnologyAdvancements.sampleRide(rider);
        bicycle.setPos(30, 64, 5.7);
        TechnologyAdvancements.sampleRide(rider);
        bicycle.setPos(30, 64, 10.5);
        TechnologyAdvancements.sampleRide(rider);
        assertEquals(1, completed(rider, "mobility/pedal"));
        // Off the bicycle its moves count for nothing.
        rider.stopRiding();
        // Once the rider has dismounted, the bicycle moves 27 blocks in steps of 4 or less, and
        // none of it counts.
        for (int z = 14; z <= 40; z += 4) {
            bicycle.setPos(30, 64, z);
            TechnologyAdvancements.sampleRide(rider);
        }
        assertEquals(1, completed(rider, "mobility/pedal"));
    }

    /** Puts a loaded advancement with {@code criteria} separate criteria into the server, as a data load would. */
    @SuppressWarnings("unchecked")
    private static void load(MinecraftServer server, String path, int criteria) {
        // Each criterion gets its own single-name group, so all of them must be completed before
        // done reports the goal as finished.
        List<List<String>> groups = new ArrayList<>();
        for (int i = 0; i < criteria; i++) groups.add(List.of("c" + i));
        Identifier id = AstraRifle.id("technology/" + path);
        try {
            Field field = ServerAdvancementManager.class.getDeclaredField("advancements");
            field.setAccessible(true);
            ((Map<Identifier, AdvancementHolder>) field.get(server.getAdvancements())).put(id, new AdvancementHolder(id,
                    new Advancement(Optional.empty(), Optional.empty(), new AdvancementRewards(0), Map.of(), new AdvancementRequirements(groups))));
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field surfaces as a test failure rather than a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static long completed(ServerPlayer player, String path) {
        // getOrStartProgress creates progress if none exists, so an unstepped goal counts 0
        // instead of failing.
        return StreamSupport.stream(player.getAdvancements().getOrStartProgress(TechnologyAdvancements.entry(player, path))
                .getCompletedCriteria().spliterator(), false).count();
    }

    private static ServerPlayer player(MinecraftServer server) {
        // Each call gets a random UUID, so every test works with a separate player.
        return new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "engineer"), ClientInformation.createDefault());
    }
}
