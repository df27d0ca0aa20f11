/*
 * Implements the rifle's grenade and rocket as one projectile entity, told apart by its registered
 * entity type. Rockets fly straight at a fixed speed with a trail and explode on their first hit,
 * or vanish after 200 ticks. Grenades fall under gravity, stick where they land and detonate when
 * a 60-tick server-side fuse runs out. detonate deals its own distance-scaled, line-of-sight
 * damage through GunLoot.hurt before a vanilla explosion. A synced incendiary flag lowers rocket
 * damage, adds fire and swaps the rendered item.
 */
package dev.astra.rifle;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ExplosiveProjectile extends ThrowableItemProjectile {
  /**
   * Synced data rather than a plain field so clients can read it in getItem and render the
   * incendiary rocket item; defaults to false.
   */
  private static final EntityDataAccessor<Boolean> INCENDIARY =
      SynchedEntityData.defineId(ExplosiveProjectile.class, EntityDataSerializers.BOOLEAN);
  @Override protected void defineSynchedData(SynchedEntityData.Builder b) { super.defineSynchedData(b); b.define(INCENDIARY, false); }
  public void setIncendiary(boolean v) { entityData.set(INCENDIARY, v); }
  public boolean isIncendiary() { return entityData.get(INCENDIARY); }
  @Override public ItemStack getItem() { return isIncendiary() ? new ItemStack(AstraRifle.INCENDIARY_ROCKET) : super.getItem(); }
  /**
   * fuse counts down once per server tick, for grenades only; landed marks a grenade that stuck in
   * onHit; firingWeapon is a one-item copy of the firing weapon, passed to GunLoot for damage and
   * the explosion.
   */
  private int fuse = 60; private boolean landed; private ItemStack firingWeapon = ItemStack.EMPTY;
  public void setFiringWeapon(ItemStack wpn) { firingWeapon = wpn.copyWithCount(1); }
  public ExplosiveProjectile(EntityType<? extends ExplosiveProjectile> t, Level w) { super(t, w); }
  public boolean isRocket() { return getType() == AstraRifle.ROCKET_ENTITY; }
  public int fuse() { return fuse; }
  @Override protected Item getDefaultItem() { return isRocket() ? AstraRifle.ROCKET : AstraRifle.GRENADE; }
  @Override protected double getDefaultGravity() { return isRocket() ? 0.00 : 0.04; }

  @Override public void tick() {
    // A landed grenade has no gravity and almost no motion; its rotation is saved here and put
    // back after super.tick so its resting facing stays fixed.
    boolean hovering = !isRocket() && isNoGravity() && getDeltaMovement().lengthSqr() < 1.0E-8;
    float yaw = getYRot(), pitch = getXRot();
    // Re-normalises the rocket's velocity every tick; dividing 3.0 by 0.99 offsets a 0.99 slowdown
    // so it keeps about 3 blocks per tick. Near-zero velocity is skipped because it has no usable
    // direction.
    if (isRocket() && getDeltaMovement().lengthSqr() > 1.0E-8) setDeltaMovement(getDeltaMovement().normalize().scale(3.0 / 0.99));
    super.tick();
    if (hovering) { setYRot(yaw); setXRot(pitch); }
    if (isRemoved()) return;
    if (level() instanceof ServerLevel sw) {
      if (isRocket()) {
        Vec3 d = getDeltaMovement().normalize(), nozzle = position().subtract(d.scale(0.25)), smoke = position().subtract(d.scale(0.85));
        sw.sendParticles(ParticleTypes.SMOKE, smoke.x, smoke.y, smoke.z, 3, 0.05, 0.05, 0.05, 0.012);
        sw.sendParticles(ParticleTypes.FLAME, nozzle.x, nozzle.y, nozzle.z, 2, 0.012, 0.012, 0.012, 0.008);
        // A rocket that hits nothing is removed after 200 ticks without exploding.
        if (tickCount >= 200) discard();
      } else {
        sw.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 0.15, getZ(), 1, 0, 0, 0, 0.01);
        // Starting at 60, the fuse reaches 0 on the 60th server tick, whether or not the grenade
        // has landed.
        if (--fuse <= 0) detonate();
      }
    }
    if (landed) setDeltaMovement(Vec3.ZERO);
  }

  /**
   * Only the server resolves hits. A rocket moves to the impact point, deals 420 direct damage
   * (300 if incendiary) to a struck entity, then detonates; a grenade sticks with no gravity or
   * motion until its fuse ends.
   */
  @Override protected void onHit(HitResult hit) { if (level().isClientSide()) return;
    if (isRocket()) {
      setPos(hit.getLocation());
      if (hit instanceof EntityHitResult eh && level() instanceof ServerLevel sw) GunLoot.hurt(sw, eh.getEntity(), sw.damageSources().explosion(this, getOwner()), isIncendiary() ? 300.0F : 420.0F, getOwner(), firingWeapon);
      detonate();
    } else { landed = true; setNoGravity(true); setDeltaMovement(Vec3.ZERO); }
  }

  public void detonate() { if (isRemoved() || !(level() instanceof ServerLevel sw)) return;
    // With TNT explosions disabled by game rule the projectile is removed with no damage, blocks
    // or effects.
    if (!sw.getGameRules().get(GameRules.TNT_EXPLODES)) { discard(); return; }
    double radius = isRocket() ? 10.0 : 7.5; float maxDamage = isRocket() ? isIncendiary() ? 240 : 320 : 180;
    // The inflated box is a cube, so the distance check below trims it to a sphere; targets whose
    // center is behind a block collider are skipped.
    for (LivingEntity target : sw.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius), e -> e.isAlive() && !e.isSpectator())) {
      Vec3 c = target.getBoundingBox().getCenter(), delta = c.subtract(position()); double d = delta.length(); if (d > radius) continue;
      var ray = sw.clip(new ClipContext(position(), c, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
      // Linear falloff: a rocket (320 max) hitting a target 5 of 10 blocks away deals 320 × 0.5 =
      // 160; a grenade target 6 of 7.5 blocks away takes 180 × 0.2 = 36.
      if (ray.getType() != HitResult.Type.MISS) continue; float damage = maxDamage * (float) (1.0 - d / radius);
      GunLoot.hurt(sw, target, sw.damageSources().explosion(this, getOwner()), Math.max(0.0F, damage), getOwner(), firingWeapon);
    }
    // Explosion power is 3.5 for rockets, 2.0 for incendiary rockets and 2.5 for grenades, with
    // fire only when incendiary; it runs inside GunLoot.withWeapon with the owner and firing
    // weapon.
    GunLoot.withWeapon(getOwner(), firingWeapon, () -> { sw.explode(this, getX(), getY(), getZ(), isRocket() ? isIncendiary() ? 2.0F : 3.5F : 2.5F, isIncendiary(), Level.ExplosionInteraction.TNT); return null; });
    sw.playSound(null, blockPosition(), AstraRifle.EXPLOSION, SoundSource.BLOCKS, 2.8f, isIncendiary() ? 0.8f : 1.0f);
    // Incendiary blasts also ignite for 6 seconds each living entity in a 4-block inflated box
    // that has a clear line to its center.
    if (isIncendiary()) { for (Entity entity : sw.getEntities(this, getBoundingBox().inflate(4), e -> e instanceof LivingEntity && !e.isSpectator() && e.isAlive())) { var hit = sw.clip(new ClipContext(position(), entity.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)); if (hit.getType() == HitResult.Type.MISS) entity.igniteForSeconds(6.0F); } sw.sendParticles(ParticleTypes.LAVA, getX(), getY(), getZ(), 20, 1.2, 0.5, 1.2, 0.15); }
    sw.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, getX(), getY(), getZ(), 18, 0.7, 0.7, 0.7, 0.06);
    sw.sendParticles(ParticleTypes.FLAME, getX(), getY(), getZ(), 22, 0.6, 0.6, 0.6, 0.10); discard(); }

  @Override protected void addAdditionalSaveData(ValueOutput view) { super.addAdditionalSaveData(view); view.putBoolean("Incendiary", isIncendiary()); view.putInt("AstraFuse", fuse); view.putBoolean("AstraLanded", landed); if (!firingWeapon.isEmpty()) view.store("YueyueFiringWeapon", ItemStack.CODEC, firingWeapon); }
  /**
   * The fuse is clamped to 1..60 (60 if absent), a stored weapon is dropped unless
   * GunLoot.isWeapon accepts it, and a landed grenade gets its no-gravity, zero-motion state back.
   */
  @Override protected void readAdditionalSaveData(ValueInput view) { super.readAdditionalSaveData(view); setIncendiary(view.getBooleanOr("Incendiary", false)); fuse = Mth.clamp(view.getIntOr("AstraFuse", 60), 1, 60); firingWeapon = view.read("YueyueFiringWeapon", ItemStack.CODEC).filter(GunLoot::isWeapon).orElse(ItemStack.EMPTY); landed = view.getBooleanOr("AstraLanded", false); if (landed) { setNoGravity(true); setDeltaMovement(Vec3.ZERO); } }
}
