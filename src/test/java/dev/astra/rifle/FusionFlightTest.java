/*
 * Checks the flight chestplate from end to end: the server tick lends flight to a survival player
 * who wears it and takes it back, tickPlayer ramps the flying speed, restore and the lifecycle
 * events save and resume hovering, the upgrade recipe merges enchantments, and the visual-strength
 * packet drives the client engine and wing animation. The pilot helper builds a survival player,
 * with or without the chestplate, and adds it to the server's player list so the server tick can
 * find it. These tests have no tear-down of their own; each builds a fresh MinecraftServer, and
 * the client test sets the Minecraft singleton's level and player back to null in a finally block.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import dev.astra.rifle.client.FusionFlightEffects;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FusionFlightTest {
    @BeforeAll
    static void start() { Launch.start(); }

    private static ServerPlayer pilot(MinecraftServer server, boolean wearing) {
        // A random UUID keeps each pilot distinct when one server holds several, as in the control
        // test.
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "pilot"), ClientInformation.createDefault());
        player.setGameMode(GameType.SURVIVAL);
        if (wearing) player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(FusionFlight.CHESTPLATE));
        // Being on the player list is what lets the END_SERVER_TICK handler reach this player;
        // tests that call tickPlayer directly do not depend on it.
        server.getPlayerList().getPlayers().add(player);
        return player;
    }

    @Test
    void startLendsFlightToAWearerEachServerTickAndGivesItBack() {
        var server = new MinecraftServer();
        var player = pilot(server, false);
        // The chestplate is looked up by id in the item registry, which checks that the start
        // registered it under that name.
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(BuiltInRegistries.ITEM.getValue(AstraRifle.id("fusion_flight_chestplate"))));
        // The test fires the server tick event rather than calling tickPlayer, which checks that
        // the start hooked the lease into the server loop.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        assertTrue(player.getAbilities().mayfly);
        assertTrue(FusionFlight.leased(player));
        // Taking the chestplate off and ticking again must undo the lease and leave mayfly false.
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        assertFalse(player.getAbilities().mayfly);
        assertFalse(FusionFlight.leased(player));
    }

    @Test
    void flyingSpeedRampsAHundredthPerTickBetweenCruiseAndBoost() {
        var player = pilot(new MinecraftServer(), true);
        var abilities = player.getAbilities();
        // The first call takes the lease; flying and sprinting are switched on only afterwards.
        FusionFlight.tickPlayer(player);
        abilities.flying = true;
        player.setSprinting(true);
        // The fall distance set here must be cleared while the player flies.
        player.fallDistance = 7;
        FusionFlight.tickPlayer(player);
        // From the default flying speed of 0.05, one sprinting tick in flight adds a hundredth,
        // giving 0.06.
        assertEquals(0.06f, abilities.getFlyingSpeed(), 1e-6);
        assertEquals(0.0, player.fallDistance);
        // Twenty more steps of a hundredth would reach 0.26, so this shows the ramp stops at
        // BOOST_SPEED; the 0.17 after one tick without sprinting puts that cap at 0.18.
        for (int i = 0; i < 20; i++) FusionFlight.tickPlayer(player);
        assertEquals(FusionFlight.BOOST_SPEED, abilities.getFlyingSpeed(), 1e-6);
        player.setSprinting(false);
        FusionFlight.tickPlayer(player);
        assertEquals(0.17f, abilities.getFlyingSpeed(), 1e-6);
        // A speed set out of range is first brought back into it; sprinting on the ground cruises.
        abilities.setFlyingSpeed(0.9f);
        // The 0.9 is first clamped down to 0.18, then the tick without sprinting lowers it a
        // hundredth, to 0.17.
        FusionFlight.tickPlayer(player);
        assertEquals(0.17f, abilities.getFlyingSpeed(), 1e-6);
        abilities.flying = false;
        player.setSprinting(true);
        abilities.setFlyingSpeed(0.01f);
        // On the ground the 0.01 is raised into range and lands on CRUISE_SPEED, even though the
        // player is sprinting.
        FusionFlight.tickPlayer(player);
        assertEquals(FusionFlight.CRUISE_SPEED, abilities.getFlyingSpeed(), 1e-6);
    }

    @Test
    void onlyAnUnbrokenChestplateOnASurvivalPlayerIsInControl() {
        var server = new MinecraftServer();
        // A creative player keeps its own flight: no lease is taken.
        var creative = pilot(server, true);
        creative.setGameMode(GameType.CREATIVE);
        FusionFlight.tickPlayer(creative);
        assertFalse(FusionFlight.leased(creative));
        // A broken chestplate gives no flight.
        var broken = pilot(server, true);
        var chest = broken.getItemBySlot(EquipmentSlot.CHEST);
        // Damage equal to the maximum is the broken state, and the test expects no flight from it.
        chest.setDamageValue(chest.getMaxDamage());
        FusionFlight.tickPlayer(broken);
        assertFalse(broken.getAbilities().mayfly);
        // The lease returns the old abilities; flying only comes back together with mayfly.
        var player = pilot(server, true);
        player.getAbilities().flying = true;
        // These values are set before the lease is taken, so they are what must come back when it
        // ends.
        player.getAbilities().setFlyingSpeed(0.07f);
        FusionFlight.tickPlayer(player);
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        FusionFlight.tickPlayer(player);
        assertFalse(player.getAbilities().mayfly);
        // flying was true before the lease but comes back false, because mayfly is false; the
        // speed 0.07 comes back unchanged.
        assertFalse(player.getAbilities().flying);
        assertEquals(0.07f, player.getAbilities().getFlyingSpeed(), 1e-6);
        // A player who turned creative while leased keeps creative flight, and gets the speed back.
        var turned = pilot(server, true);
        FusionFlight.tickPlayer(turned);
        turned.getAbilities().flying = true;
        turned.getAbilities().setFlyingSpeed(0.12f);
        turned.setGameMode(GameType.CREATIVE);
        // restore is called directly here, not through a tick; the player is now creative, so
        // mayfly and flying stay on, while the speed returns to the 0.05 it had when the lease
        // began, not the 0.12 set during it.
        FusionFlight.restore(turned);
        assertTrue(turned.getAbilities().mayfly && turned.getAbilities().flying);
        assertEquals(0.05f, turned.getAbilities().getFlyingSpeed(), 1e-6);
    }

    @Test
    void hoveringResumesAfterAServerRestartButNotAfterDeath() {
        var server = new MinecraftServer();
        var player = pilot(server, true);
        FusionFlight.tickPlayer(player);
        player.getAbilities().flying = true;
        // A second tick while flying happens before the stop, so the lease sees the hover.
        FusionFlight.tickPlayer(player);
        // The stop event alone must end the lease, with no tick in between.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        // Saved data holds the old abilities, not the lease.
        assertFalse(FusionFlight.leased(player));
        assertFalse(player.getAbilities().mayfly || player.getAbilities().flying);
        // The join event gets a packet listener with no connection; the handler must take the
        // lease again and turn both mayfly and flying back on.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerGamePacketListenerImpl(server, null, player, null), null, server);
        assertTrue(player.getAbilities().mayfly && player.getAbilities().flying);
        assertTrue(FusionFlight.leased(player));
        // Dying drops both the lease and the wish to hover.
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(player, null);
        assertFalse(player.getAbilities().mayfly);
        // RESUME_FLIGHT holds the wish to hover; death removes it, so resumeEquipped afterwards
        // leaves flying off.
        assertNull(player.getAttached(FusionFlight.RESUME_FLIGHT));
        FusionFlight.resumeEquipped(player);
        assertFalse(player.getAbilities().flying);
    }

    @Test
    void upgradeTakesExactlyOneCoreChestplateAndElytraAndKeepsTheBestEnchantments() {
        var lookup = new MinecraftServer().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        // The enchantments are registered by hand in a fresh server's registry so they can be
        // looked up and applied.
        Registry.register(lookup, Enchantments.UNBREAKING, new Enchantment());
        Registry.register(lookup, Enchantments.MENDING, new Enchantment());
        var unbreaking = lookup.getOrThrow(Enchantments.UNBREAKING);
        var mending = lookup.getOrThrow(Enchantments.MENDING);
        var chestplate = new ItemStack(Items.NETHERITE_CHESTPLATE);
        chestplate.enchant(unbreaking, 2);
        chestplate.set(DataComponents.CUSTOM_NAME, Component.literal("Old Faithful"));
        var elytra = new ItemStack(Items.ELYTRA);
        elytra.enchant(unbreaking, 3);
        elytra.enchant(mending, 1);
        var core = new ItemStack(FusionFlight.CORE);
        var recipe = new FusionFlightRecipe();
        // The 3x3 grid holds the three inputs in scattered slots with empty slots between them, so
        // matching must ignore position.
        var grid = CraftingInput.of(3, 3, List.of(ItemStack.EMPTY, elytra, ItemStack.EMPTY, core, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, chestplate));
        assertTrue(recipe.matches(grid, null));
        var result = recipe.assemble(grid);
        assertSame(FusionFlight.CHESTPLATE, result.getItem());
        assertEquals(1, result.getCount());
        // The chestplate's Unbreaking II gives way to the elytra's III, and Mending comes from the
        // elytra alone, so each enchantment keeps its highest level from either input.
        assertEquals(3, result.getEnchantments().getLevel(unbreaking));
        assertEquals(1, result.getEnchantments().getLevel(mending));
        // The chestplate's custom name carries over to the result.
        assertEquals(Component.literal("Old Faithful"), result.get(DataComponents.CUSTOM_NAME));
        // A second core, a missing elytra or anything extra refuses the grid.
        assertFalse(recipe.matches(CraftingInput.of(2, 2, List.of(core, core, chestplate, elytra)), null));
        assertFalse(recipe.matches(CraftingInput.of(2, 1, List.of(core, chestplate)), null));
        assertFalse(recipe.matches(CraftingInput.of(2, 2, List.of(core, chestplate, elytra, new ItemStack(Items.TNT))), null));
        // assemble on a grid with no chestplate returns an empty stack, without matches having
        // been called first.
        assertTrue(recipe.assemble(CraftingInput.of(2, 1, List.of(core, elytra))).isEmpty());
    }

    @Test
    void visualStrengthFollowsFlyingSpeedWhileFlyingWithTheChestplate() {
        var server = new MinecraftServer();
        var player = pilot(server, true);
        FusionFlight.tickPlayer(player);
        // With the lease taken but the player not flying, the strength is 0.
        assertEquals(0, FusionFlightVisualState.strength(player));
        player.getAbilities().flying = true;
        // Flying at the default 0.05 gives 1, not 0, so any flight shows.
        assertEquals(1, FusionFlightVisualState.strength(player));
        player.getAbilities().setFlyingSpeed(0.115f);
        // 0.115 lies halfway between 0.05 and 0.18 and gives 128; 0.5 lies past the top and is
        // capped at 255.
        assertEquals(128, FusionFlightVisualState.strength(player));
        player.getAbilities().setFlyingSpeed(0.5f);
        assertEquals(255, FusionFlightVisualState.strength(player));
        // A plain netherite chestplate gives 0 even while the player flies.
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.NETHERITE_CHESTPLATE));
        assertEquals(0, FusionFlightVisualState.strength(player));
    }

    @Test
    @SuppressWarnings("unchecked")
    void thrustEffectsFollowServerStrengthAndSpreadTheWings() throws Exception {
        // Reflection pulls the client receiver out of the RECEIVERS map so the packet can be
        // handed over without a connection.
        var field = ClientPlayNetworking.class.getDeclaredField("RECEIVERS");
        field.setAccessible(true);
        var receiver = (ClientPlayNetworking.PlayPayloadHandler<FusionFlightVisualState.State>)
                ((Map<?, ?>) field.get(null)).get(FusionFlightVisualState.State.ID);
        var client = Minecraft.getInstance();
        var level = new ClientLevel(null, net.minecraft.world.level.Level.OVERWORLD, new MinecraftServer().registryAccess());
        var pilot = new LocalPlayer(level, null, new GameProfile(UUID.randomUUID(), "pilot"));
        pilot.setItemSlot(EquipmentSlot.CHEST, new ItemStack(FusionFlight.CHESTPLATE));
        pilot.getAbilities().mayfly = true;
        pilot.getAbilities().flying = true;
        level.addEntity(pilot);
        var wings = new AvatarRenderState();
        wings.chestEquipment = new ItemStack(FusionFlight.CHESTPLATE);
        try {
            // The singleton's level and player are set so the client tick finds this pilot; the
            // finally block clears them again.
            client.level = level;
            client.player = pilot;
            // Before any packet the wings rest at 15 degrees.
            FusionFlightEffects.animate(pilot, wings, 1f);
            // -0.2618 radians is the resting 15 degrees.
            assertEquals(-0.2618f, wings.elytraRotZ, 1e-4);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            receiver.receive(new FusionFlightVisualState.State(pilot.getId(), 255), () -> client);
            // Full strength brings the engine to full energy in 8 ticks, the boost 0.09 a tick.
            for (int i = 0; i < 8; i++) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            var debug = FusionFlightEffects.debug(pilot.getId());
            assertEquals(1f, (float) debug.get("energy"), 1e-6);
            // 0.72 is eight ticks of 0.09 boost each.
            assertEquals(0.72f, (float) debug.get("boost"), 1e-5);
            FusionFlightEffects.animate(pilot, wings, 1f);
            // The expected tilt is the rest angle, minus 0.55 at full energy, minus 0.35 times the
            // 0.72 boost, with 0.02 of slack.
            assertEquals(-0.2618f - 0.55f - 0.35f * 0.72f, wings.elytraRotZ, 0.02);
            // Once the local player stops flying, the engine winds down again.
            pilot.getAbilities().flying = false;
            for (int i = 0; i < 8; i++) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            // Eight ticks also bring the energy from 1 back down to 0.
            assertEquals(0f, (float) FusionFlightEffects.debug(pilot.getId()).get("energy"), 1e-6);
        } finally {
            client.level = null;
            client.player = null;
            // One last client tick runs with no level and no player.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
    }
}
