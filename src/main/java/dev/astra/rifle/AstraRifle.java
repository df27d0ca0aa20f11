/*
 * Registers the mod's guns, ammunition, sounds, magazine data component, machine-gun block,
 * projectile and bicycle entity types and bayonet recipe serializer in static fields, so they
 * enter the game registries when the class is first initialized, which happens before onInitialize
 * runs. onInitialize then starts the other feature modules, adds the /yueyue reload command, and
 * declares the network payload types with their server receivers. It also hooks the tick,
 * disconnect and server-stopped events that drive and reset the reload, mounted-gun, trigger and
 * ballistic state held in other classes. Each packet receiver hands its work to the server thread
 * instead of acting on the network thread. Optional check harnesses are installed only when their
 * system property is true, and ModernItemRarities is initialized last.
 */
package dev.astra.rifle;

import com.mojang.serialization.MapCodec;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AstraRifle implements ModInitializer {
    public static final String ID = "yueyue";
    public static final Logger LOG = LoggerFactory.getLogger(ID);
    /**
     * Maps a vanilla sword item to the bayonet rifle registered for it. The static block below
     * fills it. The LinkedHashMap keeps insertion order, so any iteration runs wooden through
     * netherite. It must be declared above that block, because static initializers run in textual
     * order and the block would otherwise find it null.
     */
    public static final java.util.Map<Item, RifleItem> BAYONETS = new java.util.LinkedHashMap<>();
    /**
     * Only a key into the damage-type registry is created here; this class registers no damage
     * type under it.
     */
    public static final ResourceKey<DamageType> BULLET_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, id("bullet"));
    public static final SoundEvent SHOT = sound("rifle_shot");
    public static final SoundEvent EMPTY = sound("empty");
    public static final SoundEvent SCOPE = sound("scope");
    public static final SoundEvent IMPACT = sound("impact");

    /**
     * Used only as the icon of the creative tab registered in onInitialize.
     */
    public static final Item YUEYUE_ICON = register("yueyue_icon", Item::new, new Item.Properties());
    public static final Item BULLET = register("bullet", AmmoItem::new, new Item.Properties());
    public static final Item PISTOL_BULLET = register("pistol_bullet", AmmoItem::new, new Item.Properties());
    public static final Item MACHINE_GUN_BULLET = register("machine_gun_bullet", AmmoItem::new, new Item.Properties());
    public static final Item SNIPER_BULLET = register("sniper_bullet", AmmoItem::new, new Item.Properties());
    public static final Item INCENDIARY_ROCKET = register(
            "incendiary_rocket",
            AmmoItem::new,
            new Item.Properties().stacksTo(16));
    /**
     * Persistent means the value is saved with the item stack through Magazine.CODEC.
     * Network-synchronized means it is sent to clients through PACKET_CODEC.
     */
    public static final DataComponentType<Magazine> MAGAZINE = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            id("magazine"),
            DataComponentType.<Magazine>builder()
                    .persistent(Magazine.CODEC)
                    .networkSynchronized(Magazine.PACKET_CODEC)
                    .build());
    public static final SoundEvent PISTOL_SHOT = sound("pistol_shot");
    public static final SoundEvent SNIPER_SHOT = sound("sniper_shot");
    public static final SoundEvent MACHINE_GUN_SHOT = sound("machine_gun_shot");
    public static final SoundEvent ROCKET_SHOT = sound("rocket_shot");
    public static final SoundEvent RELOAD_OUT = sound("reload_out");
    public static final SoundEvent RELOAD_IN = sound("reload_in");
    public static final SoundEvent EXPLOSION = sound("explosion");
    public static final SoundEvent BICYCLE_BELL = sound("bicycle_bell");
    public static final SoundEvent BICYCLE_CHAIN = sound("bicycle_chain");
    /**
     * The cast holds because the factory always builds a RifleItem. This two-argument constructor
     * takes no WeaponSpec, unlike the guns built by gun().
     */
    public static final RifleItem RIFLE = (RifleItem) register(
            "rifle",
            settings -> new RifleItem(settings, false),
            new Item.Properties().durability(1024).enchantable(14).repairable(Items.IRON_INGOT));
    /**
     * The block's properties get their id before the block is constructed. The block is registered
     * ahead of the MACHINE_GUN item and block entity type because both read this field during
     * static initialization.
     */
    public static final MachineGunBlock MACHINE_GUN_BLOCK = Registry.register(
            BuiltInRegistries.BLOCK,
            id("machine_gun"),
            new MachineGunBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, id("machine_gun")))
                    .strength(3.0F)
                    .noOcclusion()));
    /**
     * The item places MACHINE_GUN_BLOCK and carries its own durability of 4096.
     */
    public static final Item MACHINE_GUN = register(
            "machine_gun",
            settings -> new BlockItem(MACHINE_GUN_BLOCK, settings),
            new Item.Properties().durability(4096).enchantable(14).repairable(Items.IRON_INGOT));
    /**
     * Reuses the id machine_gun; that is allowed because block, item and block-entity-type
     * registries are separate namespaces. The block entity type is valid only on
     * MACHINE_GUN_BLOCK.
     */
    public static final BlockEntityType<MachineGunBlockEntity> MACHINE_GUN_BE = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            id("machine_gun"),
            FabricBlockEntityTypeBuilder.create(MachineGunBlockEntity::new, MACHINE_GUN_BLOCK).build());
    /**
     * Durability for each of these guns comes from its WeaponSpec; see gun().
     */
    public static final RifleItem SNIPER_RIFLE = gun("sniper_rifle", WeaponSpec.SNIPER_RIFLE);
    public static final RifleItem ASSAULT_RIFLE = gun("assault_rifle", WeaponSpec.ASSAULT_RIFLE);
    public static final RifleItem PISTOL = gun("pistol", WeaponSpec.PISTOL);
    public static final RifleItem ROCKET_LAUNCHER = gun("rocket_launcher", WeaponSpec.ROCKET_LAUNCHER);
    public static final Item ROCKET = register("rocket", Item::new, new Item.Properties().stacksTo(16));
    public static final Item GRENADE = register("grenade", GrenadeItem::new, new Item.Properties().stacksTo(16).enchantable(14));
    /**
     * Rockets and grenades share the ExplosiveProjectile class and differ only in their registered
     * type.
     */
    public static final EntityType<ExplosiveProjectile> ROCKET_ENTITY = projectile("rocket_projectile");
    public static final EntityType<ExplosiveProjectile> GRENADE_ENTITY = projectile("grenade_projectile");
    /**
     * The entity type has a 0.8-by-1.1 block hitbox and a tracking range of 10 chunks, and it
     * sends position updates to clients every tick.
     */
    public static final EntityType<BicycleEntity> BICYCLE_ENTITY = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            id("bicycle"),
            EntityType.Builder.of(BicycleEntity::new, MobCategory.MISC)
                    .sized(0.8F, 1.1F)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, id("bicycle"))));
    public static final Item BICYCLE = register("bicycle", BicycleItem::new, new Item.Properties().stacksTo(1));
    /**
     * Neither codec carries data. Decoding from data builds a new BayonetRecipe in the MISC
     * category each time, while the network codec always returns the one shared instance.
     */
    public static final RecipeSerializer<BayonetRecipe> BAYONET_RECIPE = Registry.register(
            BuiltInRegistries.RECIPE_SERIALIZER,
            id("attach_bayonet"),
            new RecipeSerializer<>(
                    MapCodec.unit(() -> new BayonetRecipe(CraftingBookCategory.MISC)),
                    StreamCodec.unit(new BayonetRecipe(CraftingBookCategory.MISC))));

    /**
     * Registers a RifleItem configured by spec, using spec.durability, enchantability 14 and
     * iron-ingot repair.
     */
    private static RifleItem gun(String name, WeaponSpec spec) {
        return (RifleItem) register(name, settings -> new RifleItem(settings, false, spec),
                new Item.Properties().durability(spec.durability).enchantable(14).repairable(Items.IRON_INGOT));
    }

    /**
     * The same key is passed both to registration and to the builder, so the entity type's id and
     * its registry entry always agree. Each type is a 0.25-block cube with a tracking range of 8
     * chunks.
     */
    private static EntityType<ExplosiveProjectile> projectile(String name) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id(name));
        return Registry.register(
                BuiltInRegistries.ENTITY_TYPE,
                key,
                EntityType.Builder.of(ExplosiveProjectile::new, MobCategory.MISC)
                        .sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(1).build(key));
    }

    /**
     * For example, id("bullet") gives the identifier yueyue:bullet.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(ID, path);
    }

    static {
        // This block runs once during class initialization, after the fields declared above it,
        // and registers seven bayonet rifles, one per vanilla sword.
        bayonet("wooden", Items.WOODEN_SWORD, ToolMaterial.WOOD);
        bayonet("stone", Items.STONE_SWORD, ToolMaterial.STONE);
        bayonet("copper", Items.COPPER_SWORD, ToolMaterial.COPPER);
        bayonet("iron", Items.IRON_SWORD, ToolMaterial.IRON);
        bayonet("golden", Items.GOLDEN_SWORD, ToolMaterial.GOLD);
        bayonet("diamond", Items.DIAMOND_SWORD, ToolMaterial.DIAMOND);
        bayonet("netherite", Items.NETHERITE_SWORD, ToolMaterial.NETHERITE);
    }

    /**
     * The same identifier serves as both the registry name and the sound location. With a
     * variable-range event, the distance at which the sound is heard follows the volume it is
     * played at.
     */
    private static SoundEvent sound(String name) {
        return Registry.register(
                BuiltInRegistries.SOUND_EVENT,
                id(name),
                SoundEvent.createVariableRangeEvent(id(name)));
    }

    /**
     * The key is stamped onto the properties before the factory runs, so the item is constructed
     * already knowing its id, then registered under that same key. For example, register("bullet",
     * AmmoItem::new, ...) creates and registers yueyue:bullet.
     */
    private static Item register(String path, java.util.function.Function<Item.Properties, Item> factory, Item.Properties settings) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id(path));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(settings.setId(key)));
    }

    /**
     * Each bayonet rifle is registered as material plus _bayonet_rifle and keyed by its sword; for
     * example, "iron" registers iron_bayonet_rifle under Items.IRON_SWORD. The sword properties
     * take the given tool material with 3.0 attack damage and -2.4 attack speed modifiers.
     */
    private static void bayonet(String material, Item sword, ToolMaterial toolMaterial) {
        Item.Properties settings = new Item.Properties().sword(toolMaterial, 3.0F, -2.4F);
        // Only the netherite variant resists fire, matching the vanilla netherite sword.
        if (sword == Items.NETHERITE_SWORD) settings.fireResistant();
        BAYONETS.put(sword, (RifleItem) register(
                material + "_bayonet_rifle",
                item -> new RifleItem(item, true),
                settings));
    }

    @Override
    public void onInitialize() {
        // The feature modules start here, before the command, payload and event hooks below are
        // registered.
        Uranium.initialize();
        IndustrialResources.initialize();
        ProcessingContainers.initialize();
        Oil.initialize();
        PetroleumProducts.initialize();
        PourableLiquids.initialize();
        Crushing.initialize();
        NuclearTechnology.initialize();
        ThermonuclearTechnology.initialize();
        EnchantedTnt.initialize();
        Rovers.initialize();
        Speedboats.initialize();
        Submarines.initialize();
        TechnologyAdvancements.initialize();
        OilFieldLocator.initialize();
        VerticalSlabs.initialize();
        Sawmill.initialize();
        AdvancedFurnaces.initialize();
        StoneBuildingBlocks.initialize();
        OceanContent.initialize();
        OceanFeasts.initialize();
        MarineSounds.initialize();
        MarineLife.initialize();
        GiantSquidNursery.initialize();
        FusionFlight.initialize();
        FusionFlightSounds.initialize();
        FusionFlightVisualState.initialize();
        LiquidCauldrons.initialize();
        // The command returns 1 when Magazines.start reports that a reload started, and 0
        // otherwise. getPlayerOrException throws for sources that are not players, so the console
        // cannot run it.
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, environment) ->
                dispatcher.register(Commands.literal("yueyue")
                        .then(Commands.literal("reload").executes(ctx -> Magazines.start(ctx.getSource().getPlayerOrException()) ? 1 : 0))));
        // Fabric needs a payload type registered before a receiver is registered for it, so each
        // serverbound type below is declared ahead of its receiver.
        PayloadTypeRegistry.clientboundPlay().register(GunPackets.Mount.ID, GunPackets.Mount.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GunPackets.Effect.ID, GunPackets.Effect.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(GunPackets.Aim.ID, GunPackets.Aim.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(GunPackets.Trigger.ID, GunPackets.Trigger.CODEC);
        // The press-or-release state in payload.down() is forwarded to ServerTriggers on the
        // server thread.
        ServerPlayNetworking.registerGlobalReceiver(GunPackets.Trigger.ID,
                (payload, ctx) -> ctx.server().execute(() -> ServerTriggers.input(ctx.player(), payload.down())));
        PayloadTypeRegistry.serverboundPlay().register(GunPackets.Fire.ID, GunPackets.Fire.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(GunPackets.Aim.ID,
                (payload, ctx) -> ctx.server().execute(() -> {
                    final ServerPlayer p = ctx.player();
                    // The use action starts only when the client reports aiming, no reload is
                    // running, the player is alive and not spectating, and the main hand holds a
                    // rifle or grenade. In every other case, use is released, but only if the item
                    // in use is a rifle or grenade, so eating or blocking is never interrupted.
                    // For example, aiming while reloading falls to the else branch and stops any
                    // rifle use.
                    if (payload.aiming() && !Magazines.reloading(p) && p.isAlive() && !p.isSpectator()
                            && (p.getMainHandItem().getItem() instanceof RifleItem || p.getMainHandItem().is(GRENADE))) p.startUsingItem(InteractionHand.MAIN_HAND);
                    else if (p.getUseItem().getItem() instanceof RifleItem || p.getUseItem().is(GRENADE)) p.releaseUsingItem();
                }));
        // Fire packets carry no checks here; GunActions.attack receives only the player.
        ServerPlayNetworking.registerGlobalReceiver(GunPackets.Fire.ID,
                (payload, ctx) -> ctx.server().execute(() -> GunActions.attack(ctx.player())));
        // The tab's contents come entirely from TechnologyCreativeTab, and it uses YUEYUE_ICON as
        // its icon.
        Registry.register(
                BuiltInRegistries.CREATIVE_MODE_TAB,
                id("technology"),
                FabricCreativeModeTab.builder()
                        .title(Component.translatable("itemGroup.yueyue.technology"))
                        .icon(() -> new ItemStack(YUEYUE_ICON))
                        .displayItems((context, entries) -> {
                            TechnologyCreativeTab.entries(entries);
                        })
                        .build());
        // Supplies the attribute set the bicycle entity type gets when it is spawned.
        FabricDefaultAttributeRegistry.register(BICYCLE_ENTITY, BicycleEntity.attributes());
        VehicleStorage.initialize();
        PayloadTypeRegistry.serverboundPlay().register(GunPackets.Reload.ID, GunPackets.Reload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GunPackets.ReloadState.ID, GunPackets.ReloadState.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(GunPackets.Reload.ID,
                (packet, ctx) -> ctx.server().execute(() -> Magazines.start(ctx.player())));
        PayloadTypeRegistry.serverboundPlay().register(GunPackets.Unload.ID, GunPackets.Unload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(GunPackets.Unload.ID,
                (packet, ctx) -> ctx.server().execute(() -> Magazines.unload(ctx.player())));
        // Ticks run at the end of each server tick in registration order: magazines, then mounted
        // guns, then triggers. Ballistics instead ticks once per level.
        ServerTickEvents.END_SERVER_TICK.register(Magazines::tick);
        ServerTickEvents.END_SERVER_TICK.register(MountedGuns::tick);
        ServerTickEvents.END_SERVER_TICK.register(ServerTriggers::tick);
        // Drops the leaving player's mounted gun, trigger and reload state so nothing stays keyed
        // to a player who has gone.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> { MountedGuns.release(handler.player); ServerTriggers.clear(handler.player); Magazines.clear(handler.player); });
        ServerTickEvents.END_LEVEL_TICK.register(Ballistics::tick);
        // Clears the shared state kept in these classes so it does not carry into another server
        // started in the same process, such as reopening a single-player world.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> { Ballistics.clear(); MountedGuns.clear(); ServerTriggers.clear(); Magazines.clear(); OilContactSounds.clear(); });
        // Test harnesses, each enabled by a system property.
        if (Boolean.getBoolean("yueyue.oilpipelinetest")) OilPipelineChecks.install();
        if (Boolean.getBoolean("yueyue.advancedfurnacetest")) AdvancedFurnaceChecks.install();
        if (Boolean.getBoolean("yueyue.furnaceadvancementtest")) FurnaceAdvancementChecks.install();
        if (Boolean.getBoolean("yueyue.yellowcaketest")) YellowcakeChecks.install();
        if (Boolean.getBoolean("yueyue.rawrubbertest")) RawRubberChecks.install();
        if (Boolean.getBoolean("yueyue.thermonucleartest")) ThermonuclearChecks.install();
        if (Boolean.getBoolean("yueyue.nuclearrevisiontest")) NuclearRevisionChecks.install();
        if (Boolean.getBoolean("yueyue.processingprogresstest")) ProcessingProgressChecks.install();
        if (Boolean.getBoolean("yueyue.vehiclerecoverytest")) VehicleRecoveryChecks.install();
        if (Boolean.getBoolean("yueyue.thermonuclearworldtest")) ThermonuclearWorldChecks.install();
        if (Boolean.getBoolean("yueyue.verticalstairtest")) VerticalStairChecks.install();
        if (Boolean.getBoolean("yueyue.rotatedslabtest")) RotatedSlabChecks.install();
        if (Boolean.getBoolean("yueyue.selftest")) SelfTests.install();
        if (Boolean.getBoolean("yueyue.worldgentest")) UraniumTests.installNatural();
        // This handler runs at the end of the first server tick. It writes one PASS or FAIL line
        // per check to fluid-focused-test.txt in the working directory, logs any exception, and
        // then halts the server whether the run succeeded or not.
        if (Boolean.getBoolean("yueyue.fluidtest")) ServerTickEvents.END_SERVER_TICK.register(server -> {
            try {
                java.util.List<String> rows = new java.util.ArrayList<>();
                FluidTests.run(server, (ok, name) -> rows.add((ok ? "PASS " : "FAIL ") + name));
                java.nio.file.Files.write(java.nio.file.Path.of("fluid-focused-test.txt"), rows);
            } catch (Exception e) { LOG.error("focused fluid test", e); }
            server.halt(false);
        });
        // Either property installs the same harness.
        if (Boolean.getBoolean("yueyue.largeoiltest") || Boolean.getBoolean("yueyue.smoothoiltest")) {
            LargeOilFieldTests.install();
        }
        if (Boolean.getBoolean("yueyue.oilrefinementtest")) OilRefinementChecks.install();
        if (Boolean.getBoolean("yueyue.trialoiltest")) TrialOilGenerationChecks.install();
        if (Boolean.getBoolean("yueyue.oilbiomelocatetest")) OilBiomeLocateTests.install();
        if (Boolean.getBoolean("yueyue.industrialworldtest")) IndustrialWorldTests.install();
        if (Boolean.getBoolean("yueyue.naturallaketreetest")) NaturalLakeTreeChecks.install();
        if (Boolean.getBoolean("yueyue.nuclearterraintest")) NuclearTerrainTest.install();
        if (Boolean.getBoolean("yueyue.processingcontainertest")) ProcessingContainerChecks.install();
        if (Boolean.getBoolean("yueyue.sawmilltest")) SawmillChecks.install();
        if (Boolean.getBoolean("yueyue.petroleumtest")) PetroleumChecks.install();
        // Last: every item it names must already be registered when the class loads.
        ModernItemRarities.initialize();
        // Reads this mod's version from its loader metadata; orElseThrow throws if no mod with ID
        // is loaded.
        LOG.info("Yueyue Modern {} / Minecraft 26.3: 600 m/s",
                FabricLoader.getInstance().getModContainer(ID).orElseThrow().getMetadata().getVersion().getFriendlyString());
    }
}
