/*
 * Drivable vehicle entity with four variants, chosen by entity type: tank or not, and nuclear or
 * fuel-burning. The riding player steers through tickRidden and travel, which turn input into
 * capped, accelerated horizontal motion, float the hull on water (and on lava for tanks), and move
 * in sub-steps. Each tick burns fuel, counts down the cannon cooldown, syncs turret angles and
 * spins the wheels. Fuel, rounds, cooldown and turret angles live in synched entity data so
 * clients see them, and they are written both to saves and to the item stack built by asItem,
 * which restoreItem reads back. Tanks launch shells through fire, and damage either is ignored,
 * removes the vehicle for creative players, or leads to the vehicle dropping as an item.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class RoverEntity extends LivingEntity implements CargoCarrier {
   /**
    * Synched values, registered with their defaults in defineSynchedData; FUEL matters only for
    * non-nuclear types, because fuelTicks reports full capacity for nuclear ones.
    */
   private static final EntityDataAccessor<Integer> FUEL = SynchedEntityData.defineId(RoverEntity.class, EntityDataSerializers.INT);
   private static final EntityDataAccessor<Integer> ROUNDS = SynchedEntityData.defineId(RoverEntity.class, EntityDataSerializers.INT);
   private static final EntityDataAccessor<Integer> COOLDOWN = SynchedEntityData.defineId(RoverEntity.class, EntityDataSerializers.INT);
   private static final EntityDataAccessor<Float> TURRET_YAW = SynchedEntityData.defineId(RoverEntity.class, EntityDataSerializers.FLOAT);
   private static final EntityDataAccessor<Float> TURRET_PITCH = SynchedEntityData.defineId(RoverEntity.class, EntityDataSerializers.FLOAT);
   /**
    * Animation state: tick adds distance divided by 0.42 to wheelAngle, and tickRidden sets
    * steeringAngle from strafe input.
    */
   public float wheelAngle;
   public float steeringAngle;
   /**
    * Nuclear variants get 72 cargo slots, the others 54.
    */
   private final VehicleCargo cargo = new VehicleCargo(this, this.nuclear() ? 72 : 54, true);
   /**
    * Position after the previous tick, used only to measure distance travelled for wheel spin and
    * engine sound.
    */
   private double previousVisualX;
   private double previousVisualZ;
   /**
    * Set once the vehicle is removed by a creative player or dropped as an item, so
    * dropFromLootTable never drops a second copy.
    */
   private boolean recovered;

   public VehicleCargo cargo() {
      return this.cargo;
   }

   /**
    * Only the two tank types count as tanks; this flag picks the seat, speeds, damage immunities,
    * cannon use and shell loading.
    */
   public boolean tank() {
      return this.getType() == Rovers.OIL_TANK_ENTITY || this.getType() == Rovers.NUCLEAR_TANK_ENTITY;
   }

   public int rounds() {
      return (Integer)this.entityData.get(ROUNDS);
   }

   public int cooldown() {
      return (Integer)this.entityData.get(COOLDOWN);
   }

   public float turretYaw() {
      return (Float)this.entityData.get(TURRET_YAW);
   }

   public float turretPitch() {
      return (Float)this.entityData.get(TURRET_PITCH);
   }

   public void setRounds(int count) {
      // Rounds are clamped to 0..12, so reloading with too many shells or firing at zero cannot
      // leave that range.
      this.entityData.set(ROUNDS, Mth.clamp(count, 0, 12));
   }

   public static AttributeSupplier.Builder tankAttributes() {
      // Tanks get 6000 durability against 1500 for the other types, plus armour 20 and toughness
      // 12.
      return createLivingAttributes()
         .add(Rovers.DURABILITY, 6000.0)
         .add(Attributes.MOVEMENT_SPEED, 0.6)
         .add(Attributes.STEP_HEIGHT, 3.05)
         .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
         .add(Attributes.ARMOR, 20.0)
         .add(Attributes.ARMOR_TOUGHNESS, 12.0);
   }

   public RoverEntity(EntityType<? extends RoverEntity> type, Level world) {
      super(type, world);
   }

   public boolean nuclear() {
      return this.getType() == Rovers.NUCLEAR_OFFROAD_ENTITY || this.getType() == Rovers.NUCLEAR_TANK_ENTITY;
   }

   // Max health is read from the vehicle's own durability attribute.
   public double getAttributeValue(Holder<Attribute> attribute) {
      // Every other attribute passes through unchanged.
      return super.getAttributeValue(attribute.equals(Attributes.MAX_HEALTH) ? Rovers.DURABILITY : attribute);
   }

   public int fuelCapacity() {
      // 19200 ticks is 960 seconds at 20 ticks per second, the figure shown by the mount message
      // in RoverInteractions.
      return 19200;
   }

   public int fuelTicks() {
      // Nuclear types ignore the stored value and report a full tank, so the fuel checks in travel
      // and tick never stop them.
      return this.nuclear() ? this.fuelCapacity() : (Integer)this.entityData.get(FUEL);
   }

   public void setFuelTicks(int ticks) {
      // Nuclear types always store capacity; others are clamped, so 19250 becomes 19200 and -1
      // becomes 0.
      this.entityData.set(FUEL, this.nuclear() ? this.fuelCapacity() : Mth.clamp(ticks, 0, this.fuelCapacity()));
   }

   public static AttributeSupplier.Builder attributes() {
      return createLivingAttributes()
         .add(Rovers.DURABILITY, 1500.0)
         .add(Attributes.MOVEMENT_SPEED, 0.6)
         .add(Attributes.STEP_HEIGHT, 3.05)
         .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
         .add(Attributes.ARMOR, 8.0);
   }

   protected void defineSynchedData(SynchedEntityData.Builder builder) {
      super.defineSynchedData(builder);
      builder.define(FUEL, 0);
      builder.define(ROUNDS, 0);
      builder.define(COOLDOWN, 0);
      builder.define(TURRET_YAW, 0.0F);
      builder.define(TURRET_PITCH, 0.0F);
   }

   public HumanoidArm getMainArm() {
      return HumanoidArm.RIGHT;
   }

   public ItemStack getItemBySlot(EquipmentSlot slot) {
      // The vehicle holds no equipment: every slot reads empty and writes to slots are discarded.
      return ItemStack.EMPTY;
   }

   public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
   }

   public LivingEntity getControllingPassenger() {
      // Only a player in the first seat drives; any other first passenger leaves the vehicle
      // without a driver.
      return this.getFirstPassenger() instanceof Player player ? player : null;
   }

   protected boolean canAddPassenger(Entity passenger) {
      // At most one passenger, and only a player.
      return !this.isVehicle() && passenger instanceof Player;
   }

   public boolean canSprint() {
      return true;
   }

   protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
      // Seat offsets are in local space, higher and centred for tanks and shifted sideways
      // otherwise; rotating by the negative body yaw turns them into world offsets.
      Vec3 offset = (Vec3)(this.tank() ? new Vec3(0.0, 1.4, -0.35) : new Vec3(-0.35, 0.85, -0.3));
      return offset.yRot((float)(-Math.toRadians(this.getYRot())));
   }

   public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
      return RoverInteractions.interact(this, player, hand);
   }

   protected Vec3 getRiddenInput(Player player, Vec3 movementInput) {
      // Strafe input is damped to 45 percent and vertical input is dropped.
      return new Vec3(player.xxa * 0.45, 0.0, player.zza);
   }

   protected void tickRidden(Player player, Vec3 movementInput) {
      // Body and head follow the rider's look direction; hull pitch stays zero while turret pitch
      // keeps the rider's pitch within plus or minus 25 degrees.
      this.setYRot(player.getYRot());
      this.entityData.set(TURRET_YAW, player.getYRot());
      this.entityData.set(TURRET_PITCH, Mth.clamp(player.getXRot(), -25.0F, 25.0F));
      this.setXRot(0.0F);
      this.yBodyRot = this.getYRot();
      this.yHeadRot = this.getYRot();
      // Full strafe of 1.0 gives a 24 degree steering angle, negative for the other side.
      this.steeringAngle = player.xxa * 24.0F;
   }

   protected float getRiddenSpeed(Player player) {
      // Uses the land cap; travel applies its own fluid check.
      return (float)this.speedCap(player, player.zza, false);
   }

   /**
    * Speed caps per tick: fluid caps come first, then reverse caps, then forward caps that rise
    * while the driver sprints. Example: a non-nuclear offroad gets 2.5 sprinting forward, 0.5 in
    * reverse and 0.75 in fluid whatever the direction.
    */
   public double speedCap(LivingEntity driver, double forward, boolean inWater) {
      if (inWater) {
         return this.tank() ? (this.nuclear() ? 0.8 : 0.5) : (this.nuclear() ? 1.25 : 0.75);
      } else if (forward < 0.0) {
         return this.tank() ? 0.4 : (this.nuclear() ? 0.75 : 0.5);
      } else {
         boolean sprinting = driver != null && driver.isSprinting();
         return this.tank()
            ? (this.nuclear() ? (sprinting ? 2.4 : 1.6) : (sprinting ? 1.8 : 1.1))
            : (this.nuclear() ? (sprinting ? 4.0 : 2.5) : (sprinting ? 2.5 : 1.5));
      }
   }

   // Highest fluid surface under the hull; tanks also float on lava. Negative infinity when none.
   public double waterSurface() {
      double surface = Double.NEGATIVE_INFINITY;
      AABB box = this.getBoundingBox();

      // Scans from just under the hull bottom to one block above it, inset by 0.05 so blocks
      // merely touching the box edge are skipped.
      for (BlockPos pos : BlockPos.betweenClosed(
         Mth.floor(box.minX + 0.05),
         Mth.floor(box.minY - 0.2),
         Mth.floor(box.minZ + 0.05),
         Mth.floor(box.maxX - 0.05),
         Mth.floor(box.minY + 1.0),
         Mth.floor(box.maxZ - 0.05)
      )) {
         FluidState fluid = this.level().getFluidState(pos);
         if (fluid.is(FluidTags.WATER) || this.tank() && fluid.is(FluidTags.LAVA)) {
            double top = pos.getY() + fluid.getHeight(this.level(), pos);
            // Only fluid whose top comes within 0.15 below the hull bottom counts, so shallow
            // fluid under the wheels does not make the vehicle float.
            if (top > box.minY - 0.15) {
               surface = Math.max(surface, top);
            }
         }
      }

      return surface;
   }

   public void travel(Vec3 movementInput) {
      // Skipped entirely when this side does not simulate the vehicle's movement.
      if (this.canSimulateMovement()) {
         LivingEntity driver = this.getControllingPassenger();
         double surface = this.waterSurface();
         boolean floating = Double.isFinite(surface);
         // Step height is 3.65 while floating and 3.05 otherwise, the same rule tick applies.
         this.getAttribute(Attributes.STEP_HEIGHT).setBaseValue(floating ? 3.65 : 3.05);
         // Acceleration needs a driver, fuel left and input that is not negligible; otherwise the
         // vehicle coasts under drag.
         boolean driving = driver != null && this.fuelTicks() > 0 && movementInput.horizontalDistanceSqr() > 1.0E-5;
         // A negative movementInput.z selects the reverse cap; floating selects the fluid caps.
         double cap = this.speedCap(driver, movementInput.z, floating);
         Vec3 local = new Vec3(movementInput.x, 0.0, movementInput.z);
         // Diagonal input is normalised so it cannot exceed the cap: (0.45, 1) has length about
         // 1.097 and is scaled down to 1.
         if (local.lengthSqr() > 1.0) {
            local = local.normalize();
         }

         double yaw = Math.toRadians((double)this.getYRot());
         // Rotates the local input by body yaw into a world-space target velocity of length at
         // most cap.
         Vec3 target = new Vec3(
               local.x * Math.cos(yaw) - local.z * Math.sin(yaw), 0.0, local.z * Math.cos(yaw) + local.x * Math.sin(yaw)
            )
            .scale(cap);
         Vec3 old = this.getDeltaMovement();
         Vec3 horizontal = new Vec3(old.x, 0.0, old.z);
         if (driving) {
            // The velocity moves toward the target by at most this much per tick; an offroad at
            // rest on ground needs 75 ticks to reach a 1.5 target at 0.02.
            double acceleration = floating
               ? (this.tank() ? 0.008 : 0.0125)
               : (this.onGround() ? (this.tank() ? 0.0125 : 0.02) : (this.tank() ? 0.006 : 0.006));
            Vec3 change = target.subtract(horizontal);
            if (change.length() > acceleration) {
               change = change.normalize().scale(acceleration);
            }

            horizontal = horizontal.add(change);
            // Clamps to the cap, which takes effect at once when the cap drops, such as on
            // entering fluid or releasing sprint.
            if (horizontal.length() > cap) {
               horizontal = horizontal.normalize().scale(cap);
            }
         } else {
            // Coasting drag per tick: fluid 0.95, ground 0.91, air 0.99.
            double drag = floating ? 0.95 : (this.onGround() ? 0.91 : 0.99);
            horizontal = horizontal.scale(drag);
         }

         // Gravity of 0.08 and vertical drag of 0.98 per tick, unless gravity is off.
         double vertical = this.isNoGravity() ? old.y : (old.y - 0.08) * 0.98;
         if (floating) {
            // Spring the hull towards a point just below the surface.
            double error = surface - 0.22 - this.getY();
            // Example: with the hull 0.5 below the target point and at rest, the result is 0.5 *
            // 0.22 = 0.11 upward; the clamp keeps sinking under 0.12 and rising under 0.22 per
            // tick.
            vertical = Mth.clamp(error * 0.22 + old.y * 0.45, -0.12, 0.22);
            // Holding jump lifts by at least 0.32, beyond the normal clamp.
            if (driver instanceof Player rider && rider.isJumping()) {
               vertical = Math.max(vertical, 0.32);
            }

            // Floating counts as grounded; it is set again before each sub-step because a move can
            // change it.
            this.setOnGround(true);
         }

         this.setDeltaMovement(horizontal.x, vertical, horizontal.z);
         // Move in small steps so fast vehicles stop at walls instead of skipping past them.
         int parts = Math.max(1, (int)Math.ceil(horizontal.length() / (floating ? 0.25 : 0.9)));
         Vec3 movement = this.getDeltaMovement().scale(1.0 / parts);
         boolean blocked = false;

         for (int i = 0; i < parts; i++) {
            if (floating) {
               this.setOnGround(true);
            }

            this.move(MoverType.SELF, movement);
            // The first sub-step that hits a wall ends the loop, so no later step carries the hull
            // further.
            if (this.horizontalCollision) {
               blocked = true;
               break;
            }
         }

         this.horizontalCollision = blocked;
         // After a wall hit horizontal velocity is zeroed, so the next tick accelerates from rest.
         if (this.horizontalCollision) {
            this.setDeltaMovement(0.0, this.getDeltaMovement().y, 0.0);
         }

         // On land, vertical speed is reset so gravity does not build up on the ground; floating
         // hulls keep the spring value.
         if (this.onGround() && !floating) {
            this.setDeltaMovement(this.getDeltaMovement().x, 0.0, this.getDeltaMovement().z);
         }
      }
   }

   public boolean dismountsUnderwater() {
      return false;
   }

   public boolean canBreatheUnderwater() {
      return true;
   }

   public void tick() {
      // Same fluid test and step height as travel, applied before super.tick runs.
      boolean supportedFluid = Double.isFinite(this.waterSurface());
      this.getAttribute(Attributes.STEP_HEIGHT).setBaseValue(supportedFluid ? 3.65 : 3.05);
      if (supportedFluid) {
         this.setOnGround(true);
      }

      // Fuel burns only on the server, for non-nuclear vehicles with a player driver and fuel
      // left.
      if (this.level() instanceof ServerLevel
         && !this.nuclear()
         && this.getControllingPassenger() instanceof Player rider
         && this.fuelTicks() > 0) {
         // Input counts from the movement fields or, for server players, from the last client
         // keys, where opposite keys held together cancel.
         boolean driving = Math.abs(rider.zza) > 1.0E-4 || Math.abs(rider.xxa) > 1.0E-4;
         boolean sprinting = rider.isSprinting();
         if (rider instanceof ServerPlayer serverPlayer) {
            Input input = serverPlayer.getLastClientInput();
            driving |= input.forward() != input.backward() || input.left() != input.right();
            sprinting |= input.sprint();
         }

         if (driving) {
            // One tick of fuel per driving tick, two while sprinting, so a full 19200 lasts 9600
            // ticks of sprinting.
            this.setFuelTicks(this.fuelTicks() - (sprinting ? 2 : 1));
         }
      }

      if (this.level() instanceof ServerLevel) {
         // Counts down one per server tick from the 60 set by fire.
         if (this.cooldown() > 0) {
            this.entityData.set(COOLDOWN, this.cooldown() - 1);
         }

         if (this.getControllingPassenger() instanceof Player gunner) {
            if (this.tank()) {
               // Tank drivers are put out every server tick.
               gunner.clearFire();
            }

            // Same turret update as tickRidden, done on the server each tick that has a driver.
            this.entityData.set(TURRET_YAW, gunner.getYRot());
            this.entityData.set(TURRET_PITCH, Mth.clamp(gunner.getXRot(), -25.0F, 25.0F));
         }
      }

      super.tick();
      // Measured after super.tick has moved the vehicle; it reads zero until the previous position
      // has been recorded.
      double distance = this.tickCount > 1 ? Math.hypot(this.getX() - this.previousVisualX, this.getZ() - this.previousVisualZ) : 0.0;
      this.previousVisualX = this.getX();
      this.previousVisualZ = this.getZ();
      // Ignore teleports when spinning the wheels.
      if (distance > 16.0) {
         distance = 0.0;
      }

      // Each block travelled adds 1 / 0.42, about 2.38, to the angle.
      this.wheelAngle += (float)(distance / 0.42);
      // Sound and exhaust come every tenth tick while carrying a passenger, fuelled and moving
      // over 0.01 per tick; pitch rises with speed up to 1.2.
      if (this.level() instanceof ServerLevel world
         && this.isVehicle()
         && this.fuelTicks() > 0
         && distance > 0.01
         && this.tickCount % 10 == 0) {
         world.playSound(
            null,
            this.blockPosition(),
            this.nuclear() ? Rovers.NUCLEAR_SOUND : Rovers.ENGINE_SOUND,
            SoundSource.PLAYERS,
            0.22F,
            0.6F + (float)Math.min(0.6, distance)
         );
         if (!this.nuclear()) {
            // Fixed local exhaust offset rotated by body yaw into world space.
            Vec3 exhaust = new Vec3(0.6, 0.6, -1.2).yRot((float)(-Math.toRadians(this.getYRot()))).add(this.getX(), this.getY(), this.getZ());
            world.sendParticles(ParticleTypes.SMOKE, exhaust.x, exhaust.y, exhaust.z, 1, 0.02, 0.02, 0.02, 0.015);
         }
      }
   }

   protected void addAdditionalSaveData(ValueOutput view) {
      super.addAdditionalSaveData(view);
      this.cargo.write(view);
      // Same keys as asItem and restoreItem.
      view.putInt("DriveFuel", this.fuelTicks());
      view.putInt("TankRounds", this.rounds());
      view.putInt("CannonCooldown", this.cooldown());
   }

   protected void readAdditionalSaveData(ValueInput view) {
      super.readAdditionalSaveData(view);
      this.cargo.read(view);
      // Loads go through the setters, so values are clamped again: fuel to capacity, rounds to 12,
      // cooldown to 0..60.
      this.setFuelTicks(view.getIntOr("DriveFuel", 0));
      this.setRounds(view.getIntOr("TankRounds", 0));
      this.entityData.set(COOLDOWN, Mth.clamp(view.getIntOr("CannonCooldown", 0), 0, 60));
   }

   public ItemStack asItem() {
      // One of four items, chosen by the tank and nuclear flags.
      ItemStack stack = new ItemStack(this.tank() ? (this.nuclear() ? Rovers.NUCLEAR_TANK : Rovers.OIL_TANK) : (this.nuclear() ? Rovers.NUCLEAR_OFFROAD : Rovers.OFFROAD));
      CompoundTag nbt = new CompoundTag();
      nbt.putInt("DriveFuel", this.fuelTicks());
      nbt.putInt("TankRounds", this.rounds());
      nbt.putInt("CannonCooldown", this.cooldown());
      // Health is stored as at least 1, and restoreItem clamps it to 1..max again.
      nbt.putFloat("VehicleHealth", Math.max(1.0F, this.getHealth()));
      stack.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt));
      if (this.hasCustomName()) {
         stack.set(DataComponents.CUSTOM_NAME, this.getCustomName());
      }

      this.cargo.pack(stack);
      return stack;
   }

   public static int savedFuel(ItemStack stack) {
      // Nuclear items report 19200 without reading the stack; others read DriveFuel, or 0 when
      // absent.
      return !stack.is(Rovers.NUCLEAR_OFFROAD) && !stack.is(Rovers.NUCLEAR_TANK)
         ? stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr("DriveFuel", 0)
         : 19200;
   }

   public static int savedRounds(ItemStack stack) {
      // A stack without custom data reads as 0 rounds.
      return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr("TankRounds", 0);
   }

   public void restoreItem(ItemStack stack) {
      this.setCustomName((Component)stack.get(DataComponents.CUSTOM_NAME));
      CompoundTag nbt = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
      this.cargo.restore(stack);
      // Clamped as in readAdditionalSaveData; missing health means full health, and any value is
      // kept between 1 and max health.
      this.setFuelTicks(nbt.getIntOr("DriveFuel", 0));
      this.setRounds(nbt.getIntOr("TankRounds", 0));
      this.entityData.set(COOLDOWN, Mth.clamp(nbt.getIntOr("CannonCooldown", 0), 0, 60));
      this.setHealth(Mth.clamp(nbt.getFloatOr("VehicleHealth", this.getMaxHealth()), 1.0F, this.getMaxHealth()));
   }

   public boolean fire(Player player) {
      // Fires only from a living tank driven by this living, non-spectator player, with rounds
      // left, cooldown at zero, on the server.
      if (this.tank()
         && this.getControllingPassenger() == player
         && this.isAlive()
         && !player.isSpectator()
         && player.isAlive()
         && this.rounds() != 0
         && this.cooldown() <= 0
         && this.level() instanceof ServerLevel world) {
         // Aim uses the same plus or minus 25 degree pitch limit as the turret.
         float pitch = Mth.clamp(player.getXRot(), -25.0F, 25.0F);
         Vec3 direction = Vec3.directionFromRotation(pitch, player.getYRot());
         Vec3 centre = this.position().add(0.0, 1.8, 0.0);
         // Muzzle is 2.65 blocks along the aim from a point 1.8 above the base.
         Vec3 muzzle = centre.add(direction.scale(2.65));
         // Refuse to fire when the barrel is inside a block.
         if (world.clip(new ClipContext(centre, muzzle, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() != HitResult.Type.MISS) {
            return false;
         }

         TankShellEntity shell = new TankShellEntity(Rovers.SHELL_ENTITY, world);
         shell.setOwner(player);
         shell.setPos(muzzle);
         // The shell leaves at 6 blocks per tick along the aim.
         shell.setDeltaMovement(direction.scale(6.0));
         // If the world rejects the shell, no round or cooldown is spent.
         if (!world.addFreshEntity(shell)) {
            return false;
         }

         this.setRounds(this.rounds() - 1);
         // 60 ticks between shots, counted down in tick.
         this.entityData.set(COOLDOWN, 60);
         if (player instanceof ServerPlayer serverPlayer) {
            TechnologyAdvancements.step(serverPlayer, "mobility/cannon");
         }

         world.playSound(null, this.blockPosition(), AstraRifle.EXPLOSION, SoundSource.PLAYERS, 2.8F, 0.55F);
         world.sendParticles(ParticleTypes.FLAME, muzzle.x, muzzle.y, muzzle.z, 25, 0.18, 0.18, 0.18, 0.04);
         world.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, muzzle.x, muzzle.y, muzzle.z, 14, 0.2, 0.2, 0.2, 0.08);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Checks run in order: recovery, tank immunity to player melee and mace hits, tank immunity to
    * bullets, arrows and fire, creative-player removal, then normal damage.
    */
   public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
      if (VehicleRecovery.fromDamage(this, source)) {
         return false;
      } else if (this.tank() && (source.is(DamageTypes.PLAYER_ATTACK) || source.is(DamageTypes.MACE_SMASH))) {
         return false;
      } else if (this.tank() && (source.is(AstraRifle.BULLET_DAMAGE) || source.is(DamageTypes.ARROW) || source.is(DamageTypeTags.IS_FIRE))) {
         return false;
      } else if (source.getEntity() instanceof Player player && player.isCreative()) {
         // A creative player's hit removes the vehicle at once, and setting recovered stops any
         // vehicle item from dropping.
         this.cargo.dropContents(world);
         this.ejectPassengers();
         this.recovered = true;
         this.discard();
         return true;
      } else {
         return super.hurtServer(world, source, amount);
      }
   }

   protected boolean shouldDropLoot(ServerLevel world) {
      // Drops follow the entity drops game rule.
      return (Boolean)world.getGameRules().get(GameRules.ENTITY_DROPS);
   }

   protected void dropFromLootTable(ServerLevel world, DamageSource source, boolean byPlayer) {
      // Drops the vehicle as an item only once; its container component is stripped while the
      // cargo drops loose beside it.
      if (!this.recovered && (Boolean)world.getGameRules().get(GameRules.ENTITY_DROPS)) {
         this.recovered = true;
         ItemStack item = this.asItem();
         item.remove(DataComponents.CONTAINER);
         this.spawnAtLocation(world, item);
         this.cargo.dropContents(world);
      }
   }
}
