/*
 * Temporarily makes a gun or grenade stack count as an entity's Looting source and main-hand item
 * while a supplied action runs on the current thread. withWeapon installs a thread-local context
 * and restores the previous one afterwards, even when the action throws, so nested calls unwind
 * correctly. looting and equipment read that context and return an override only for the context's
 * owner; otherwise they return null or the given original, so callers can fall back to the
 * entity's real equipment.
 */
package dev.astra.rifle;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Scopes a weapon as the owner's Looting source and main-hand equipment for the duration of an
 * action on the current thread.
 */
public final class GunLoot {
  /**
   * The owner is compared by identity, so only that exact entity instance receives the override.
   */
  private record Context(LivingEntity owner, ItemStack weapon) {}

  private static final ThreadLocal<Context> ACTIVE = new ThreadLocal<>();

  private GunLoot() {}

  public static boolean isWeapon(ItemStack weapon) {
    return Magazines.spec(weapon) != null || weapon.is(AstraRifle.GRENADE);
  }

  public static <T> T withWeapon(Entity owner, ItemStack weapon, Supplier<T> action) {
    // Non-living owners and stacks that are neither magazine weapons nor grenades run the action
    // with no override in place.
    if (!(owner instanceof LivingEntity living) || !isWeapon(weapon)) {
      return action.get();
    }
    Context previous = ACTIVE.get();
    ACTIVE.set(new Context(living, weapon));
    try {
      return action.get();
    } finally {
      // Restoring the saved context rather than always clearing it keeps an outer withWeapon
      // active after a nested call returns.
      if (previous == null) {
        ACTIVE.remove();
      } else {
        ACTIVE.set(previous);
      }
    }
  }

  public static boolean hurt(
      ServerLevel world, Entity target, DamageSource source, float damage, Entity owner, ItemStack weapon) {
    return withWeapon(owner, weapon, () -> target.hurtServer(world, source, damage));
  }

  /**
   * Returns null when no override applies, including for enchantments other than Looting.
   * Otherwise it returns the weapon's own Looting level, which may be 0.
   */
  public static Integer looting(Holder<Enchantment> enchantment, LivingEntity entity) {
    Context c = ACTIVE.get();
    return c != null && c.owner == entity && enchantment.is(Enchantments.LOOTING)
        ? Integer.valueOf(EnchantmentHelper.getItemEnchantmentLevel(enchantment, c.weapon))
        : null;
  }

  public static ItemStack equipment(LivingEntity entity, EquipmentSlot slot, ItemStack original) {
    Context c = ACTIVE.get();
    return c != null && c.owner == entity && slot == EquipmentSlot.MAINHAND ? c.weapon : original;
  }
}
