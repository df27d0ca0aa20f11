/*
 * Verifies that Launch.start runs the main and client entrypoints and that each listed part of the
 * mod has registered its content. This covers items, entity types, default attributes, network
 * payload types, the reload command, the technology creative tab, key mappings, entity renderers
 * and menu screens. Registration is shown either by identity against registry lookups or by a
 * second registration being refused. Both checks depend on the start having run once in start()
 * before any test.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import dev.astra.rifle.client.ClientDiagnostics;
import dev.astra.rifle.client.RifleClient;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModStartTest {
    /**
     * Holds the result of the single start, whose entrypoints are listed under keys such as main
     * and client.
     */
    static Launch.Started started;

    @BeforeAll static void start() { started = Launch.start(); }

    /** Fabric refuses a second registration of a payload type, so a refusal shows the start registered it. */
    private static <T extends CustomPacketPayload> void alreadyRegistered(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry,
                                                                        CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        assertThrows(IllegalArgumentException.class, () -> registry.register(type, codec), type.id() + " registered by the start");
    }

    @Test void startRunsTheEntrypointsAndJoinsEveryPartsRegistrations() throws Exception {
        // The first main entrypoint must be the AstraRifle instance. The client list is searched,
        // because both RifleClient and ClientDiagnostics must appear in it.
        assertTrue(started.entrypoints().get("main").get(0) instanceof AstraRifle);
        assertTrue(started.entrypoints().get("client").stream().anyMatch(e -> e instanceof RifleClient));
        assertTrue(started.entrypoints().get("client").stream().anyMatch(e -> e instanceof ClientDiagnostics));

        // Looked up before the test touches the classes, so only what the start registered is found.
        Object rifle = BuiltInRegistries.ITEM.getValue(AstraRifle.id("rifle"));
        Object blubber = BuiltInRegistries.ITEM.getValue(AstraRifle.id("whale_blubber"));
        Object core = BuiltInRegistries.ITEM.getValue(AstraRifle.id("fusion_core"));
        Object speedboat = BuiltInRegistries.ENTITY_TYPE.getValue(AstraRifle.id("oil_speedboat"));
        Object submarine = BuiltInRegistries.ENTITY_TYPE.getValue(AstraRifle.id("small_submarine"));
        assertSame(AstraRifle.RIFLE, rifle);
        assertNotNull(blubber, "003 OceanContent");
        assertSame(FusionFlight.CORE, core, "003 FusionFlight");
        assertSame(Speedboats.OIL_ENTITY, speedboat, "002/003 Speedboats");
        assertSame(Submarines.SMALL, submarine, "003 Submarines");
        // What only the parts' initialize methods do, beyond loading their classes.
        assertNotNull(WeaponsWorld.registered(FabricDefaultAttributeRegistry.class, "ATTRIBUTES", speedboat), "Speedboats.initialize");
        assertNotNull(WeaponsWorld.registered(FabricDefaultAttributeRegistry.class, "ATTRIBUTES", submarine), "Submarines.initialize");
        alreadyRegistered(PayloadTypeRegistry.serverboundPlay(), Submarines.Control.ID, Submarines.Control.CODEC);

        MinecraftServer server = WeaponsWorld.server();
        // The command is parsed from the console source without being run, so no player is needed.
        // No parse error means the dispatcher knows the reload command.
        assertNull(server.getCommands().getDispatcher().parse("yueyue reload", server.createCommandSourceStack()).getError());

        // Each serverbound gun packet, and then each clientbound one, must already be registered
        // in the registry for its own direction.
        alreadyRegistered(PayloadTypeRegistry.serverboundPlay(), GunPackets.Trigger.ID, GunPackets.Trigger.CODEC);
        alreadyRegistered(PayloadTypeRegistry.serverboundPlay(), GunPackets.Aim.ID, GunPackets.Aim.CODEC);
        alreadyRegistered(PayloadTypeRegistry.serverboundPlay(), GunPackets.Fire.ID, GunPackets.Fire.CODEC);
        alreadyRegistered(PayloadTypeRegistry.serverboundPlay(), GunPackets.Reload.ID, GunPackets.Reload.CODEC);
        alreadyRegistered(PayloadTypeRegistry.serverboundPlay(), GunPackets.Unload.ID, GunPackets.Unload.CODEC);
        alreadyRegistered(PayloadTypeRegistry.clientboundPlay(), GunPackets.Mount.ID, GunPackets.Mount.CODEC);
        alreadyRegistered(PayloadTypeRegistry.clientboundPlay(), GunPackets.Effect.ID, GunPackets.Effect.CODEC);
        alreadyRegistered(PayloadTypeRegistry.clientboundPlay(), GunPackets.ReloadState.ID, GunPackets.ReloadState.CODEC);
    }

    @Test void technologyTabShowsExactlyWhatTechnologyCreativeTabLists() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(AstraRifle.id("technology"));
        // Builds the tab contents with no feature flags, permissions on and the test server's
        // registries, so that getDisplayItems has entries to return.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlagSet.of(), true, WeaponsWorld.server().registryAccess()));
        List<String> expected = new ArrayList<>();
        TechnologyCreativeTab.entries((stack, visibility) -> expected.add(stack.getItem() + " x" + stack.getCount()));

        List<String> shown = tab.getDisplayItems().stream().map(s -> s.getItem() + " x" + s.getCount()).toList();
        assertFalse(shown.isEmpty());
        // Stacks are compared in order as item plus count strings, so the tab must list the same
        // items, amounts and order as TechnologyCreativeTab.entries. The non-empty check above
        // keeps two empty lists from passing.
        assertEquals(expected, shown);
        assertTrue(shown.contains(AstraRifle.ASSAULT_RIFLE + " x1"));
        assertSame(AstraRifle.YUEYUE_ICON, tab.getIconItem().getItem());
    }

    @Test void clientPartRegistersTheReloadKeyRenderersAndScreens() {
        assertNotNull(RifleClient.RELOAD_KEY);
        // Registering the reload and unload keys a second time must throw, which shows the client
        // start registered both.
        assertThrows(IllegalArgumentException.class, () -> KeyMappingHelper.registerKeyMapping(RifleClient.RELOAD_KEY), "registered by the start");
        assertThrows(IllegalArgumentException.class, () -> KeyMappingHelper.registerKeyMapping(RifleClient.UNLOAD_KEY), "registered by the start");

        List<EntityType<?>> vehiclesAndMarineLife = List.of(AstraRifle.BICYCLE_ENTITY, Rovers.OFFROAD_ENTITY, Rovers.NUCLEAR_OFFROAD_ENTITY,
                Rovers.OIL_TANK_ENTITY, Rovers.NUCLEAR_TANK_ENTITY, Speedboats.OIL_ENTITY, Speedboats.NUCLEAR_ENTITY,
                Submarines.SMALL, Submarines.NUCLEAR, MarineLife.BLUE_WHALE, MarineLife.ORCA, MarineLife.SPERM_WHALE,
                MarineLife.HUMPBACK_WHALE, MarineLife.WHITE_SHARK, MarineLife.GIANT_SQUID, GiantSquidNursery.FRY);
        for (EntityType<?> type : vehiclesAndMarineLife)
            assertNotNull(WeaponsWorld.registered(EntityRendererRegistry.class, "PROVIDERS", type), "renderer for " + type);

        // Reads the menu-to-screen map from the static SCREENS field of MenuScreens, passing null
        // as the instance.
        Map<?, ?> screens = WeaponsWorld.get(MenuScreens.class, null, "SCREENS");
        assertTrue(screens.containsKey(Sawmill.TYPE));
        assertTrue(screens.containsKey(AdvancedFurnaces.DIAMOND_MENU));
        assertTrue(screens.containsKey(AdvancedFurnaces.NETHERITE_MENU));
    }
}
