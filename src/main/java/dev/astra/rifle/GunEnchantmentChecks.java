/*
 * Runs an in-game self-test of gun enchantments against a live server player and level, appending
 * a "PASS" line to REPORT for each passed check and throwing AssertionError at the first failure.
 * listen must be registered before run so that item entities loading into the world are copied
 * into capture, which reset replaces with an empty list before every scenario. shot fires a real
 * weapon at a stationary Target cow, swaps in a differently enchanted sword, and drives the
 * projectile until the kill. It then counts the captured drops. run walks through anvil,
 * enchanting-table, durability, melee, explosive, persisted-projectile and Mending scenarios in a
 * fixed order on a prepared stone platform.
 */
package dev.astra.rifle;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.loot.LootTable;

/** Exercises actual vanilla mechanics on gameplay objects owned by the server level. */
public final class GunEnchantmentChecks {
  /**
   * Collects one "PASS ..." line per successful check and a final "RESULT: PASS" line; nothing
   * here ever clears it, so repeated runs keep appending.
   */
  public static final List<String> REPORT = new ArrayList<>();
  private static final ResourceKey<LootTable> TEST_LOOT =
      ResourceKey.create(Registries.LOOT_TABLE, AstraRifle.id("testing/gun_looting"));
  /**
   * Drop buffer shared by the entity-load listener and count; null means nothing is recorded, and
   * a new list from reset starts recording.
   */
  private static List<ItemStack> capture;

  /**
   * Clears capture before throwing so that item entities spawned after a failure are not recorded
   * into a stale buffer.
   */
  private static void check(boolean ok, String message) {
    if (!ok) {
      capture = null;
      throw new AssertionError(message);
    }
    REPORT.add("PASS " + message);
  }

  public static void listen() {
    ServerEntityEvents.ENTITY_LOAD.register(
        (entity, world) -> {
          // Copies the stack so that later changes to the live item entity, such as merging or
          // pickup, cannot change the recorded count.
          if (capture != null && entity instanceof ItemEntity item) {
            capture.add(item.getItem().copy());
          }
        });
  }

  /** Stationary cow that drops from the test loot table. */
  private static final class Target extends Cow {
    /**
     * AI and gravity are turned off so the cow stays exactly where target places it, on the firing
     * line.
     */
    Target(ServerLevel world) {
      super(EntityTypes.COW, world);
      setNoAi(true);
      setNoGravity(true);
    }

    @Override
    protected void dropFromLootTable(ServerLevel world, DamageSource source, boolean playerKill) {
      // Every kill goes through the test loot table instead of the cow's own drops, which keeps
      // the expected counts in drops independent of cow loot.
      super.dropFromLootTable(world, source, playerKill, TEST_LOOT);
    }
  }

  private static int count(Item item) {
    // Sums stack sizes rather than counting entities, so two stacks of 2 sticks count as 4.
    return capture.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
  }

  private static Holder.Reference<Enchantment> enchant(ServerLevel w, ResourceKey<Enchantment> key) {
    return w.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
  }

  /**
   * Builds a weapon stack with optional Looting and, for items that have a magazine spec, a full
   * magazine of spec.capacity rounds of the spec's ammunition item. Items without a spec, such as
   * the grenade, get no magazine.
   */
  private static ItemStack weapon(ServerLevel w, Item item, int level) {
    ItemStack stack = new ItemStack(item);
    if (level > 0) {
      stack.enchant(enchant(w, Enchantments.LOOTING), level);
    }
    WeaponSpec spec = Magazines.spec(stack);
    if (spec != null) {
      stack.set(
          AstraRifle.MAGAZINE,
          new Magazine(
              spec.capacity,
              BuiltInRegistries.ITEM.getKey(spec.ammunition())));
    }
    return stack;
  }

  private static Target target(ServerLevel w) {
    Target mob = new Target(w);
    // x=12 lies straight ahead of the player at 0,200,0 once reset turns them to yaw -90, which in
    // Minecraft faces positive X.
    mob.setPos(12, 201, 0);
    w.addFreshEntity(mob);
    return mob;
  }

  /**
   * Returns the player and level to a known baseline: no magazine or mount state, no in-flight
   * ballistics, an empty inventory, level aim toward +X with previous-tick rotations matched so no
   * interpolated aim leaks in, no loose item entities, and a fresh capture list.
   */
  private static void reset(ServerPlayer p) {
    Magazines.clear(p);
    MountedGuns.release(p);
    Ballistics.clear();
    p.setShiftKeyDown(false);
    p.getInventory().clearContent();
    p.setYRot(-90);
    p.setYHeadRot(-90);
    p.setYBodyRot(-90);
    p.yRotO = -90;
    p.xRotO = 0;
    p.yHeadRotO = -90;
    p.setXRot(0);
    // Old item entities are removed so that they cannot merge with new drops or be counted again.
    p.level().getEntities(EntityTypes.ITEM, e -> true).forEach(Entity::discard);
    capture = new ArrayList<>();
  }

  private static void drops(int level, String name) {
    // The test loot table is expected to give one stick plus one per Looting level (Looting 3
    // gives 4) and an emerald only when Looting is above zero.
    check(count(Items.STICK) == 1 + level, name + " native count modifier: " + count(Items.STICK));
    check(count(Items.EMERALD) == (level > 0 ? 1 : 0), name + " native enchanted rare-drop predicate");
  }

  /**
   * level enchants the fired gun, and switchedLevel enchants the sword swapped into the main hand
   * after firing, so a passing drop count proves that Looting was fixed at shot time. The mounted
   * flag routes firing through a placed machine-gun block instead of the hand.
   */
  private static void shot(ServerPlayer p, Item gun, int level, int switchedLevel, boolean mounted) {
    reset(p);
    ServerLevel w = p.level();
    ItemStack stack = weapon(w, gun, level);
    // The Looting II launcher is loaded with incendiary_rocket ammunition so that the rocket
    // variant is exercised too.
    if (gun == AstraRifle.ROCKET_LAUNCHER && level == 2) {
      stack.set(AstraRifle.MAGAZINE, new Magazine(1, AstraRifle.id("incendiary_rocket")));
    }
    if (mounted) {
      BlockPos pos = new BlockPos(0, 200, 1);
      w.setBlockAndUpdate(pos, AstraRifle.MACHINE_GUN_BLOCK.defaultBlockState());
      MachineGunBlockEntity be = (MachineGunBlockEntity) w.getBlockEntity(pos);
      be.setWeapon(stack);
      check(MountedGuns.mount(p, pos), "fixture enters mounted gun control");
    } else {
      p.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }
    Target mob = target(w);
    check(GunActions.attack(p), gun + " actual shot fired looting=" + level + " mounted=" + mounted);
    ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
    if (switchedLevel > 0) {
      sword.enchant(enchant(w, Enchantments.LOOTING), switchedLevel);
    }
    // The swap happens before the projectile travels, so the kill happens while the sword is held.
    p.setItemInHand(InteractionHand.MAIN_HAND, sword);
    if (gun == AstraRifle.ROCKET_LAUNCHER) {
      List<? extends ExplosiveProjectile> rockets =
          w.getEntities(AstraRifle.ROCKET_ENTITY, e -> true);
      check(rockets.size() == 1, "actual firing creates a tracked rocket");
      ExplosiveProjectile rocket = rockets.getFirst();
      // Rockets are ticked directly for up to 20 ticks until they detonate and remove themselves.
      // Bullets advance through Ballistics.tick for up to 5 steps and stop early once the target
      // dies.
      for (int i = 0; i < 20 && !rocket.isRemoved(); i++) {
        rocket.tick();
      }
    } else {
      for (int i = 0; i < 5 && mob.isAlive(); i++) {
        Ballistics.tick(w);
      }
    }
    check(!mob.isAlive(),
        gun + " real projectile killed fixture; eye="
            + p.getEyePosition() + " aim=" + p.getViewVector(1) + " targetHealth="
            + mob.getHealth());
    drops(level, gun + " shot-time looting " + level + " with held sword " + switchedLevel
        + " mounted=" + mounted);
    // Exactly one round is spent per shot whatever the Looting level, so a full magazine of
    // capacity 30 must read 29.
    check(Magazines.get(stack).rounds() == Magazines.spec(stack).capacity - 1,
        "looting does not change ammunition consumption");
    // After the kill the player's effective Looting must again come only from the held sword,
    // proving that the gun's override ended with the shot.
    check(EnchantmentHelper.getEnchantmentLevel(enchant(w, Enchantments.LOOTING), p) == switchedLevel,
        "gun context restored after actual kill");
    mob.discard();
    // Releasing here means the next scenario starts without mounted control even when this one
    // mounted a gun.
    MountedGuns.release(p);
  }

  public static void run(MinecraftServer server, ServerPlayer p) {
    ServerLevel w = p.level();
    p.setGameMode(GameType.SURVIVAL);
    p.teleportTo(0, 200, 0);
    p.setNoGravity(true);
    p.setHealth(p.getMaxHealth());
    // Forces chunks x -1..2, z -1..1 to load so the player, the mounted-gun block and targets out
    // to x=15 exist in loaded chunks.
    for (int x = -1; x <= 2; x++) {
      for (int z = -1; z <= 1; z++) {
        w.getChunk(x, z);
      }
    }
    // A 7x7 stone floor at y=199 gives the player, dropped items and the block-mounted gun solid
    // ground.
    for (int x = -3; x <= 3; x++) {
      for (int z = -3; z <= 3; z++) {
        w.setBlockAndUpdate(new BlockPos(x, 199, z), Blocks.STONE.defaultBlockState());
      }
    }
    Holder.Reference<Enchantment> looting = enchant(w, Enchantments.LOOTING);
    Holder.Reference<Enchantment> unbreaking = enchant(w, Enchantments.UNBREAKING);
    Holder.Reference<Enchantment> mending = enchant(w, Enchantments.MENDING);
    ArrayList<Item> guns =
        new ArrayList<>(
            List.of(
                AstraRifle.RIFLE,
                AstraRifle.PISTOL,
                AstraRifle.SNIPER_RIFLE,
                AstraRifle.MACHINE_GUN,
                AstraRifle.ROCKET_LAUNCHER,
                AstraRifle.GRENADE));
    guns.addAll(AstraRifle.BAYONETS.values());
    for (Item item : guns) {
      reset(p);
      ItemStack gun = weapon(w, item, 0);
      // Only damageable guns get Mending and Unbreaking III, so the anvil check can confirm that
      // existing enchantments survive combining.
      if (gun.isDamageableItem()) {
        gun.enchant(mending, 1);
        gun.enchant(unbreaking, 3);
      }
      check(looting.value().isSupportedItem(gun), item + " accepts vanilla Looting");
      check(
          EnchantmentHelper.getAvailableEnchantmentResults(35, gun, Stream.of(looting)).stream()
              .anyMatch(e -> e.enchantment().is(Enchantments.LOOTING)),
          item + " Looting is available to enchanting-table selection");
      ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
      book.enchant(looting, 3);
      // The anvil runs on the player's inventory with the gun in slot 0, the Looting III book in
      // slot 1, and the result read from slot 2.
      p.experienceLevel = 100;
      AnvilMenu anvil = new AnvilMenu(171, p.getInventory());
      anvil.getSlot(0).set(gun);
      anvil.getSlot(1).set(book);
      anvil.createResult();
      ItemStack result = anvil.getSlot(2).getItem();
      check(!result.isEmpty() && EnchantmentHelper.getItemEnchantmentLevel(looting, result) == 3,
          item + " real anvil applies Looting III book");
      if (gun.isDamageableItem()) {
        check(EnchantmentHelper.getItemEnchantmentLevel(mending, result) == 1
                && EnchantmentHelper.getItemEnchantmentLevel(unbreaking, result) == 3,
            item + " anvil preserves Mending and Unbreaking III");
      }
      check(Magazines.get(result).equals(Magazines.get(gun)),
          item + " anvil preserves loaded magazine");
      // Items without durability skip the durability comparison.
      if (!gun.isDamageableItem()) {
        continue;
      }
      // Compare plain and Unbreaking III durability loss over the same number of hits.
      ItemStack plain = new ItemStack(item);
      ItemStack durable = new ItemStack(item);
      durable.enchant(unbreaking, 3);
      // Stops one short of max damage so the plain copy never breaks; capped at 256, so a gun with
      // 300 durability is hit 256 times.
      int attempts = Math.min(256, plain.getMaxDamage() - 1);
      for (int i = 0; i < attempts; i++) {
        plain.hurtAndBreak(1, w, p, s -> {});
        durable.hurtAndBreak(1, w, p, s -> {});
      }
      check(plain.getDamageValue() == attempts, item + " native normal durability consumption");
      // With 256 attempts the Unbreaking III copy must stay below 193 damage, that is, under three
      // quarters of the loss plus one.
      check(
          durable.getDamageValue() < attempts * 0.75 + 1,
          item + " native Unbreaking III loss=" + durable.getDamageValue() + "/" + attempts);
    }
    // Levels 0 to 3 on the rifle; at level 0 the swapped sword carries Looting III, which must not
    // leak into the drops.
    for (int level = 0; level <= 3; level++) {
      shot(p, AstraRifle.RIFLE, level, level == 0 ? 3 : 0, false);
    }
    for (Item gun : List.of(AstraRifle.PISTOL, AstraRifle.SNIPER_RIFLE, AstraRifle.ROCKET_LAUNCHER)) {
      shot(p, gun, 3, 0, false);
    }
    shot(p, AstraRifle.ROCKET_LAUNCHER, 2, 0, false);
    for (Item gun : AstraRifle.BAYONETS.values()) {
      shot(p, gun, 3, 0, false);
    }
    shot(p, AstraRifle.MACHINE_GUN, 3, 0, true);
    // Mounted machine gun without Looting but with a Looting III sword held at kill time, which
    // must yield no Looting drops.
    shot(p, AstraRifle.MACHINE_GUN, 0, 3, true);

    // The gun's Looting, not the held sword's, drives the equipment drop chance, and the context
    // is cleaned up when the action throws.
    reset(p);
    ItemStack snapshot = weapon(w, AstraRifle.RIFLE, 2);
    ItemStack held = new ItemStack(Items.DIAMOND_SWORD);
    held.enchant(looting, 3);
    p.setItemInHand(InteractionHand.MAIN_HAND, held);
    Target chanceTarget = target(w);
    DamageSource source = w.damageSources().playerAttack(p);
    float chance =
        GunLoot.withWeapon(
            p,
            snapshot,
            () -> EnchantmentHelper.processEquipmentDropChance(w, chanceTarget, source, 0.085f));
    // Base 0.085 plus 0.01 per Looting level from Looting II gives 0.105; the held sword's Looting
    // III would give 0.115.
    check(Math.abs(chance - 0.105f) < 1.0e-6,
        "Looting II adds exactly 2 percentage points to native equipment drops, "
            + "ignoring held Looting III sword");
    chanceTarget.discard();
    // The supplier throws on purpose; withWeapon's finally block must still remove the override,
    // leaving the sword's Looting III visible afterwards.
    try {
      GunLoot.withWeapon(
          p,
          snapshot,
          () -> {
            throw new IllegalStateException("intentional context cleanup probe");
          });
    } catch (IllegalStateException ignored) {
    }
    check(EnchantmentHelper.getEnchantmentLevel(looting, p) == 3,
        "exception path leaves vanilla held-item Looting intact");

    reset(p);
    Target melee = new Target(w);
    melee.setPos(1, 201, 0);
    // One health point makes sure a single bayonet hit kills, so the check measures drops rather
    // than damage.
    melee.setHealth(1);
    w.addFreshEntity(melee);
    p.setItemInHand(InteractionHand.MAIN_HAND, weapon(w, AstraRifle.BAYONETS.values().iterator().next(), 3));
    GunActions.attack(p);
    check(!melee.isAlive(), "real bayonet melee kills");
    drops(3, "bayonet melee retains native Looting");
    melee.discard();

    // Restore a persisted rocket and check that splash kills use the saved firing weapon's Looting.
    reset(p);
    ExplosiveProjectile rocket = new ExplosiveProjectile(AstraRifle.ROCKET_ENTITY, w);
    rocket.setOwner(p);
    rocket.setFiringWeapon(weapon(w, AstraRifle.ROCKET_LAUNCHER, 3));
    rocket.setPos(15, 202, 0);
    // Serializes the rocket's extra data, including the firing weapon, and loads it into a new
    // entity, so the Looting seen at detonation comes only from saved data.
    TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, w.registryAccess());
    rocket.addAdditionalSaveData(saved);
    ExplosiveProjectile restored = new ExplosiveProjectile(AstraRifle.ROCKET_ENTITY, w);
    restored.readAdditionalSaveData(
        TagValueInput.create(ProblemReporter.DISCARDING, w.registryAccess(), saved.buildResult()));
    restored.setPos(15, 202, 0);
    Target blastTarget = target(w);
    // Detonates directly without adding the restored rocket to the level; the blast must reach the
    // target at x=12 while sparing the player at the origin.
    restored.detonate();
    check(!blastTarget.isAlive(), "restored rocket splash damage kills");
    check(p.isAlive(), "operator remains outside rocket acceptance blast radius");
    drops(3, "rocket NBT retains firing weapon Looting for splash kills");
    blastTarget.discard();

    // The natural grenade projectile owns the same capability through its explosion and NBT.
    reset(p);
    ItemStack grenadeItem = weapon(w, AstraRifle.GRENADE, 3);
    // A stack of two shows that a throw takes exactly one grenade and leaves the rest in hand.
    grenadeItem.setCount(2);
    p.setItemInHand(InteractionHand.MAIN_HAND, grenadeItem);
    check(GrenadeItem.throwGrenade(p) && grenadeItem.getCount() == 1,
        "real enchanted grenade throw consumes exactly one");
    ExplosiveProjectile thrown =
        w.getEntities(AstraRifle.GRENADE_ENTITY, e -> true).getFirst();
    saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, w.registryAccess());
    thrown.addAdditionalSaveData(saved);
    thrown.discard();
    restored = new ExplosiveProjectile(AstraRifle.GRENADE_ENTITY, w);
    restored.readAdditionalSaveData(
        TagValueInput.create(ProblemReporter.DISCARDING, w.registryAccess(), saved.buildResult()));
    restored.setPos(9, 202, 0);
    restored.setNoGravity(true);
    w.addFreshEntity(restored);
    // Emptying the hand leaves the grenade's saved data as the only possible Looting source.
    p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    blastTarget = target(w);
    // With gravity off and the entity ticked up to 60 times, the grenade sits at x=9 until its own
    // fuse sets it off.
    for (int i = 0; i < 60 && !restored.isRemoved(); i++) {
      restored.tick();
    }
    check(!blastTarget.isAlive(), "saved and restored grenade detonates through its natural fuse");
    drops(3, "grenade NBT retains thrown-item Looting for explosion kills");
    blastTarget.discard();

    // Mending repairs from a native orb pickup without touching the magazine.
    reset(p);
    ItemStack repair = weapon(w, AstraRifle.RIFLE, 3);
    repair.enchant(mending, 1);
    repair.setDamageValue(200);
    p.setItemInHand(InteractionHand.MAIN_HAND, repair);
    // Zeroing the pickup delay lets playerTouch absorb the orb at once.
    p.takeXpDelay = 0;
    ExperienceOrb orb = new ExperienceOrb(w, p.getX(), p.getY(), p.getZ(), 10);
    w.addFreshEntity(orb);
    orb.playerTouch(p);
    // Mending repairs 2 durability per XP point, so the 10 XP orb lowers damage from 200 to 180.
    check(repair.getDamageValue() == 180,
        "actual 10 XP orb repairs 20 gun durability through Mending");
    // The freshly built rifle magazine holds 30 rounds, and Mending must leave that unchanged.
    check(Magazines.get(repair).rounds() == 30, "Mending does not refill or consume magazine");

    // A placed gun is not equipped until recovered; it must not receive the operator's XP.
    reset(p);
    ItemStack ground = weapon(w, AstraRifle.MACHINE_GUN, 3);
    ground.enchant(mending, 1);
    ground.setDamageValue(200);
    BlockPos pos = new BlockPos(0, 200, 1);
    w.setBlockAndUpdate(pos, AstraRifle.MACHINE_GUN_BLOCK.defaultBlockState());
    MachineGunBlockEntity be = (MachineGunBlockEntity) w.getBlockEntity(pos);
    be.setWeapon(ground);
    p.takeXpDelay = 0;
    orb = new ExperienceOrb(w, p.getX(), p.getY(), p.getZ(), 10);
    w.addFreshEntity(orb);
    orb.playerTouch(p);
    // The gun sits only in the block entity, not in any equipment slot, so Mending has no eligible
    // item and damage stays 200.
    check(ground.getDamageValue() == 200, "placed gun does not repair from operator XP while unequipped");
    // A copy is held, so the block entity's stack stays unrepaired and the two results can be told
    // apart.
    ItemStack recovered = ground.copy();
    p.setItemInHand(InteractionHand.MAIN_HAND, recovered);
    p.takeXpDelay = 0;
    orb = new ExperienceOrb(w, p.getX(), p.getY(), p.getZ(), 10);
    w.addFreshEntity(orb);
    orb.playerTouch(p);
    check(recovered.getDamageValue() == 180, "recovered held machine gun accepts Mending XP");
    // Stops drop recording once every check has passed.
    capture = null;
    REPORT.add("RESULT: PASS");
  }
}
