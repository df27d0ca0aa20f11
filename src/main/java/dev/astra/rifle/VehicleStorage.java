/*
 * Handles the path that opens a vehicle's cargo menu. The client sends an Open payload carrying an
 * entity id; the server handler runs on the server thread, looks the entity up in the player's
 * level and calls open. open checks canUse again and opens an extended menu whose opening data is
 * the packed layout int. TYPE decodes that int into the client-side VehicleCargoHandler, while the
 * server side builds the menu from the entity. canUse also serves as the menu's stillValid test.
 */
package dev.astra.rifle;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class VehicleStorage {

    public static boolean canUse(Player player, Entity vehicle) {
        // Requires a live, unremoved cargo carrier in the same level, and the player either riding
        // it or within 6 blocks (36 squared).
        return vehicle instanceof CargoCarrier && vehicle.isAlive() && !vehicle.isRemoved() &&
                player.level() == vehicle.level()
                && (player.getVehicle() == vehicle || player.distanceToSqr(vehicle) <= 36);
    }

    public static void open(Player player, Entity vehicle) {
        // Only server players who are not spectators open menus.
        if (!(player instanceof ServerPlayer sp) || !canUse(player, vehicle) || player.isSpectator())
            return;

        var vc = ((CargoCarrier) vehicle).cargo();

        sp.openMenu(new ExtendedMenuProvider<Integer>() {

            @Override
            public Integer getScreenOpeningData(ServerPlayer who) {
                // Packs rows into the low bits and sets 16 for submarines; capacity 72 on a
                // submarine gives 8 | 16 = 24.
                return vc.capacity / 9 | (vehicle instanceof SubmarineEntity ? 16 : 0);
            }

            @Override
            public Component getDisplayName() {
                return Component.translatable("container.yueyue.vehicle", vehicle.getName());
            }

            @Override
            public AbstractContainerMenu createMenu(int sync, Inventory inv, Player player) {
                return new VehicleCargoHandler(sync, inv, vehicle);
            }
        });
    }

    public static void initialize() {
        PayloadTypeRegistry.serverboundPlay().register(Open.ID, Open.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(Open.ID, (payload, context) -> {
            // The work is handed to the server thread, since it reads the level and opens a menu.
            context.server().execute(() -> {
                var p = context.player();
                var entity = p.level().getEntity(payload.entityId);

                // Ids that match no entity in the player's level are ignored.
                if (entity != null)
                    open(p, entity);
            });
        });
    }

    /**
     * The client factory receives the VAR_INT layout and builds the menu from it alone.
     */
    public static final ExtendedMenuType<VehicleCargoHandler, Integer> TYPE = Registry.register(BuiltInRegistries.MENU,
            AstraRifle.id("vehicle_cargo"),
            new ExtendedMenuType<>((sync, inv, rows) -> new VehicleCargoHandler(sync, inv, rows), ByteBufCodecs.VAR_INT));

    public static record Open(int entityId) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Open> ID = new CustomPacketPayload.Type<>(
                AstraRifle.id("open_vehicle_cargo"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Open> CODEC = StreamCodec.composite(ByteBufCodecs.VAR_INT,
                Open::entityId, Open::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }
}
