/*
 * Registers the two submarine entity types and their items, their default attributes, and a
 * serverbound control packet. The static fields perform the registrations when the class loads,
 * while initialize must be called to add attributes and the packet receiver. Control packets are
 * handled on the server's executor. A packet only acts when the sender is riding a submarine whose
 * network id matches it. It then either dismounts the player or passes the forward, turn and
 * vertical inputs to the submarine.
 */
package dev.astra.rifle;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class Submarines {
    /**
     * The nuclear hull is slightly larger: 2.3 by 2.0 against 2.0 by 1.8.
     */
    public static final EntityType<SubmarineEntity> SMALL = entity("small_submarine", 2.0F, 1.8F);
    public static final EntityType<SubmarineEntity> NUCLEAR = entity("nuclear_submarine", 2.3F, 2.0F);
    public static final Item SMALL_ITEM = item("small_submarine", false);
    public static final Item NUCLEAR_ITEM = item("nuclear_submarine", true);

    private Submarines() {}

    /**
     * The same id serves as registry name and resource key; an update interval of 1 sends entity
     * updates to tracking clients every tick.
     */
    private static EntityType<SubmarineEntity> entity(String name, float width, float height) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, AstraRifle.id(name), EntityType.Builder
                .of(SubmarineEntity::new, MobCategory.MISC).sized(width, height).clientTrackingRange(16).updateInterval(1)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AstraRifle.id(name))));
    }

    /**
     * Each item stacks to one and carries the nuclear flag that SubmarineItem uses to pick the
     * spawned type.
     */
    private static Item item(String name, boolean nuclear) {
        var key = ResourceKey.create(Registries.ITEM, AstraRifle.id(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new SubmarineItem(new Item.Properties()
                .stacksTo(1).setId(key).rarity(Rarity.UNCOMMON), nuclear));
    }

    public static void initialize() {
        FabricDefaultAttributeRegistry.register(SMALL, SubmarineEntity.attributes());
        FabricDefaultAttributeRegistry.register(NUCLEAR, SubmarineEntity.attributes());
        PayloadTypeRegistry.serverboundPlay().register(Control.ID, Control.CODEC);
        // Handling is queued onto the server's executor before the player or entity is touched.
        ServerPlayNetworking.registerGlobalReceiver(Control.ID, (packet, context) -> context.server().execute(() -> {
            ServerPlayer player = context.player();
            // The id check ignores packets naming any entity other than the submarine the sender
            // currently rides, including ids left over after a dismount.
            if (player.getVehicle() instanceof SubmarineEntity submarine && submarine.getId() == packet.entityId()) {
                // exit takes priority: when it is set, the movement fields are ignored.
                if (packet.exit()) player.stopRiding();
                else submarine.applyControls(player, packet.forward(), packet.turn(), packet.vertical());
            }
        }));
    }

    /**
     * Adds both items to a creative tab output, small first.
     */
    public static void entries(CreativeModeTab.Output output) {
        output.accept(SMALL_ITEM);
        output.accept(NUCLEAR_ITEM);
    }

    /**
     * Carries the submarine's entity id, three integer inputs and an exit flag from client to
     * server.
     */
    public record Control(int entityId, int forward, int turn, int vertical, boolean exit) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Control> ID = new CustomPacketPayload.Type<>(AstraRifle.id("submarine_control"));
        /**
         * Fields are written in declaration order, four VarInts then a boolean, and read back into
         * the canonical constructor in the same order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Control> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT,
                Control::entityId,
                ByteBufCodecs.VAR_INT,
                Control::forward,
                ByteBufCodecs.VAR_INT,
                Control::turn,
                ByteBufCodecs.VAR_INT,
                Control::vertical,
                ByteBufCodecs.BOOL,
                Control::exit,
                Control::new
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }
}
