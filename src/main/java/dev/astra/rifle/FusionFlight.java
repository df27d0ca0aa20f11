/*
 * Grants survival flight to players wearing an intact fusion flight chestplate and hands back
 * their own flight abilities when they stop. Before the first change it saves the player's mayfly,
 * flying and flight speed in a persistent lease attachment, which restore writes back and removes.
 * A second attachment remembers hovering so join, level change and shutdown can carry flight over.
 * tickPlayer runs for every player at the end of each server tick, easing flight speed between
 * cruise and boost values. Static fields register the core, the chestplate and the upgrade recipe
 * serializer on class load.
 */
package dev.astra.rifle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;

public final class FusionFlight {
  /**
   * ACCELERATION is the most the speed changes per tick, so cruise to boost takes 13 ticks (0.13 /
   * 0.01).
   */
  public static final float CRUISE_SPEED = 0.05f;
  public static final float BOOST_SPEED = 0.18f;
  public static final float ACCELERATION = 0.01f;
  public static final Item CORE = register("fusion_core", new Item.Properties().rarity(Rarity.EPIC).fireResistant(), false);
  /**
   * Must precede CHESTPLATE: static fields initialise in order, and the chestplate's equippable
   * component needs this asset key.
   */
  public static final ResourceKey<EquipmentAsset> EQUIPMENT =
      ResourceKey.create(EquipmentAssets.ROOT_ID, AstraRifle.id("fusion_flight"));
  public static final Item CHESTPLATE = register("fusion_flight_chestplate", new Item.Properties()
      .humanoidArmor(ArmorMaterials.NETHERITE, ArmorType.CHESTPLATE).rarity(Rarity.EPIC).fireResistant()
      .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.CHEST)
          .setEquipSound(SoundEvents.ARMOR_EQUIP_NETHERITE).setAsset(EQUIPMENT).build()), true);
  public static final RecipeSerializer<FusionFlightRecipe> RECIPE = Registry.register(
      BuiltInRegistries.RECIPE_SERIALIZER, AstraRifle.id("fusion_flight_upgrade"),
      new RecipeSerializer<>(MapCodec.unit(FusionFlightRecipe::new), StreamCodec.unit(new FusionFlightRecipe())));

  /**
   * The player's own abilities captured before the chestplate took over; restore writes them back.
   */
  public record Lease(boolean mayfly, boolean flying, float speed) {
    public static final Codec<Lease> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.BOOL.fieldOf("mayfly").forGetter(Lease::mayfly),
        Codec.BOOL.fieldOf("flying").forGetter(Lease::flying),
        Codec.FLOAT.fieldOf("speed").forGetter(Lease::speed)).apply(i, Lease::new));
  }

  public static final AttachmentType<Lease> LEASE =
      AttachmentRegistry.createPersistent(AstraRifle.id("fusion_flight_lease"), Lease.CODEC);
  /**
   * Present and true only while the player hovers with the chestplate; rememberHover removes it
   * rather than storing false.
   */
  public static final AttachmentType<Boolean> RESUME_FLIGHT =
      AttachmentRegistry.createPersistent(AstraRifle.id("fusion_flight_resume"), Codec.BOOL);

  private FusionFlight() {
  }

  private static Item register(String id, Item.Properties properties, boolean armor) {
    ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, AstraRifle.id(id));
    return Registry.register(BuiltInRegistries.ITEM, key, new FusionFlightItem(properties.setId(key), armor));
  }

  public static boolean equipped(ServerPlayer player) {
    ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
    return player.isAlive() && !player.isSpectator() && chest.is(CHESTPLATE) && !chest.isBroken();
  }

  public static boolean leased(ServerPlayer player) {
    return player.hasAttached(LEASE);
  }

  public static void restore(ServerPlayer player) {
    AttachmentTarget target = player;
    Lease lease = target.removeAttached(LEASE);
    if (lease == null)
      return;
    var abilities = player.getAbilities();
    // Creative and spectator keep their own flight settings, so only the speed is handed back
    // there; flying is restored only together with mayfly.
    if (!player.isCreative() && !player.isSpectator()) {
      abilities.mayfly = lease.mayfly();
      abilities.flying = lease.mayfly() && lease.flying();
    }
    abilities.setFlyingSpeed(lease.speed());
    player.fallDistance = 0.0;
    player.onUpdateAbilities();
  }

  public static void tickPlayer(ServerPlayer player) {
    AttachmentTarget target = player;
    // Removing or breaking the chestplate, dying or entering creative ends control on the next
    // tick and restores the lease.
    if (!controlsFlight(player)) {
      rememberHover(target, false);
      restore(player);
      return;
    }
    var abilities = player.getAbilities();
    // Captured only once, so the original abilities survive however long the chestplate stays
    // active.
    if (!target.hasAttached(LEASE))
      target.setAttached(LEASE, new Lease(abilities.mayfly, abilities.flying, abilities.getFlyingSpeed()));
    boolean changed = !abilities.mayfly;
    abilities.mayfly = true;
    // Boost needs flying and sprinting. A flying sprinter at 0.05 goes 0.06, 0.07 and on up to
    // 0.18; releasing sprint steps back 0.01 per tick. Out-of-range speeds are clamped first, so
    // 0.3 becomes 0.18, then 0.17 while cruising.
    float desired = abilities.flying && player.isSprinting() ? BOOST_SPEED : CRUISE_SPEED;
    float current = abilities.getFlyingSpeed();
    float bounded = Math.clamp(current, CRUISE_SPEED, BOOST_SPEED);
    float next = bounded < desired ? Math.min(desired, bounded + ACCELERATION) : Math.max(desired, bounded - ACCELERATION);
    // The tolerance keeps float rounding from resending abilities every tick; onUpdateAbilities
    // runs only when mayfly or speed changed.
    if (Math.abs(current - next) > 1.0e-5f) {
      abilities.setFlyingSpeed(next);
      changed = true;
    }
    if (abilities.flying)
      player.fallDistance = 0.0;
    rememberHover(target, abilities.flying);
    if (changed)
      player.onUpdateAbilities();
  }

  public static void suspend(ServerPlayer player) {
    AttachmentTarget target = player;
    // While leased the live flying flag is accurate; otherwise the remembered hover state is used.
    boolean hovering = leased(player) ? player.getAbilities().flying
        : Boolean.TRUE.equals(target.getAttached(RESUME_FLIGHT));
    // Stored before restore so shutdown saves the player's own abilities plus a hover flag that
    // resumeEquipped reads on the next join.
    rememberHover(target, equipped(player) && hovering);
    restore(player);
  }

  public static void resumeEquipped(ServerPlayer player) {
    AttachmentTarget target = player;
    boolean remembered = Boolean.TRUE.equals(target.removeAttached(RESUME_FLIGHT));
    boolean hover = player.getAbilities().flying || remembered;
    // Restoring first clears any stale lease, so tickPlayer below captures the player's own
    // abilities rather than armor-granted ones.
    restore(player);
    if (controlsFlight(player)) {
      tickPlayer(player);
      if (hover) {
        player.getAbilities().flying = true;
        rememberHover(target, true);
        player.onUpdateAbilities();
      }
    }
  }

  private static boolean controlsFlight(ServerPlayer player) {
    return !player.isCreative() && equipped(player);
  }

  /**
   * Writes only on change; absence of the attachment means not hovering.
   */
  private static void rememberHover(AttachmentTarget target, boolean hovering) {
    Boolean current = target.getAttached(RESUME_FLIGHT);
    if (hovering && !Boolean.TRUE.equals(current))
      target.setAttached(RESUME_FLIGHT, true);
    else if (!hovering && current != null)
      target.removeAttached(RESUME_FLIGHT);
  }

  public static void initialize() {
    ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> resumeEquipped(handler.player));
    ServerLifecycleEvents.SERVER_STOPPING.register(server -> server.getPlayerList().getPlayers().forEach(FusionFlight::suspend));
    // Death drops the hover memory so a respawned player does not resume flight, and hands back
    // the leased abilities.
    ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
      if (entity instanceof ServerPlayer player) {
        AttachmentTarget target = player;
        target.removeAttached(RESUME_FLIGHT);
        restore(player);
      }
    });
    ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL
        .register((player, origin, destination) -> resumeEquipped(player));
    ServerTickEvents.END_SERVER_TICK.register(server -> server.getPlayerList().getPlayers().forEach(FusionFlight::tickPlayer));
  }
}
