/*
 * A rideable vehicle entity whose variant (oil or nuclear, off-road or tank) is chosen from its
 * entity type and sets speed, capacity, fuel rules and whether it has a cannon. Each tick, tick()
 * burns fuel on the server from the rider's input, updates the turret and cooldown, then calls
 * super.tick(), which runs travel(). travel() turns input into velocity, with buoyancy on water,
 * and moves in substeps. Fuel, rounds, cooldown and turret angles live in synced entity data. They
 * round-trip through save data and, by way of asItem and restoreItem, through the item's custom
 * data under the same keys.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.item.Item;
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

public class RoverEntity extends LivingEntity implements CargoCarrier {
    /**
     * Driving ticks that one fuel item supplies, and also the tank's capacity. Plain driving burns
     * 1 per tick and sprinting 2, so a full tank lasts 172800 driving ticks or 86400 sprinting
     * ticks.
     */
    public static final int FUEL_PER_UNIT = 172800;
    private static final EntityDataAccessor<Integer> FUEL = SynchedEntityData.defineId(RoverEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ROUNDS = SynchedEntityData.defineId(RoverEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COOLDOWN = SynchedEntityData.defineId(RoverEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> TURRET_YAW = SynchedEntityData.defineId(RoverEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> TURRET_PITCH = SynchedEntityData.defineId(RoverEntity.class, EntityDataSerializers.FLOAT);
    public float wheelAngle;
    public float steeringAngle;
    /**
     * Built in a field initializer, which runs after the superclass constructor has set the type,
     * so nuclear() works here. Overrides of serviceSlots or cargoCapacity must not read subclass
     * fields, which are still unset at this point.
     */
    private final VehicleCargo cargo = new VehicleCargo(this, cargoCapacity(), serviceSlots());
    /**
     * Position at the end of the previous tick. Wheel spin is derived from it.
     */
    private double previousVisualX;
    private double previousVisualZ;
    /**
     * Set once the vehicle has been turned into drops or cleared by a creative hit, so
     * dropFromLootTable drops nothing a second time.
     */
    private boolean recovered;

    protected int serviceSlots() { return 2; }

    protected int cargoCapacity() { return nuclear() ? 72 : 54; }

    public int passengerCapacity() { return 1; }

    /**
     * Set as the step-height base value by both tick and travel, depending on whether the hull is
     * over fluid.
     */
    protected double stepHeight(boolean floating) { return floating ? 3.65 : 3.05; }

    public Item vehicleItem() {
        return tank() ? (nuclear() ? Rovers.NUCLEAR_TANK : Rovers.OIL_TANK)
                : (nuclear() ? Rovers.NUCLEAR_OFFROAD : Rovers.OFFROAD);
    }

    @Override public VehicleCargo cargo() { return cargo; }

    public boolean tank() { return getType() == Rovers.OIL_TANK_ENTITY || getType() == Rovers.NUCLEAR_TANK_ENTITY; }

    public int rounds() { return entityData.get(ROUNDS); }

    public int cooldown() { return entityData.get(COOLDOWN); }

    public float turretYaw() { return entityData.get(TURRET_YAW); }

    public float turretPitch() { return entityData.get(TURRET_PITCH); }

    /**
     * Stored rounds are clamped to 0..12, so save data or item data can never push them out of
     * range.
     */
    public void setRounds(int value) { entityData.set(ROUNDS, Mth.clamp(value, 0, 12)); }

    /**
     * Tank variant: 6000 durability instead of 1500, plus heavier armor and armor toughness.
     */
    public static AttributeSupplier.Builder tankAttributes() {
        return LivingEntity.createLivingAttributes().add(Rovers.DURABILITY, 6000)
                .add(Attributes.MOVEMENT_SPEED, 0.6).add(Attributes.STEP_HEIGHT, 3.05).add(Attributes.KNOCKBACK_RESISTANCE, 1).add(Attributes.ARMOR, 20).add(Attributes.ARMOR_TOUGHNESS, 12);
    }

    public RoverEntity(EntityType<? extends RoverEntity> type, Level world) { super(type, world); }

    public boolean nuclear() {
        return getType() == Rovers.NUCLEAR_OFFROAD_ENTITY || getType() == Rovers.NUCLEAR_TANK_ENTITY;
    }

    /**
     * Redirects max-health lookups to the durability attribute, so getMaxHealth reflects 1500 or
     * 6000 rather than the living-entity default.
     */
    @Override public double getAttributeValue(Holder<Attribute> attribute) {
        return super.getAttributeValue(attribute.equals(Attributes.MAX_HEALTH) ? Rovers.DURABILITY : attribute);
    }

    public int fuelCapacity() { return FUEL_PER_UNIT; }
    public Item fuelItem() {
        return tank() ? PetroleumProducts.DIESEL_UNIT : Oil.PROCESSED;
    }
    /**
     * Nuclear variants never accept fuel. Others take only their own fuel item, diesel for tanks
     * and processed oil otherwise.
     */
    public boolean acceptsFuel(ItemStack stack) { return !nuclear() && stack.is(fuelItem()); }

    /**
     * Server-only, and only when the tank is fully empty. It takes one item from the slot just
     * after the cargo slots. Example: fuel 0 and 3 items in that slot leave 2 items and 172800
     * fuel. setChanged marks the inventory as modified.
     */
    public boolean refuelFromReserve() {
        if (!(level() instanceof ServerLevel) || nuclear() || fuelTicks() > 0) return false;
        var stack = cargo.inventory.getItem(cargo.capacity);
        if (!acceptsFuel(stack)) return false;
        stack.shrink(1); setFuelTicks(fuelCapacity());
        cargo.inventory.setChanged(); return true;
    }
    /**
     * Accepts only 1 or 2 units. The loop refuels in the middle of a burn: with fuel 1 and amount
     * 2, it burns 1, refuels, then burns the rest, leaving 172799. With no reserve, the remainder
     * is simply not burned.
     */
    void consumeDrivingFuel(int amount) {
        if (!(level() instanceof ServerLevel) || nuclear() || amount < 1 || amount > 2) return;
        int remaining = amount;
        while (remaining > 0) {
            if (fuelTicks() == 0 && !refuelFromReserve()) return;
            int burned = Math.min(remaining, fuelTicks());
            setFuelTicks(fuelTicks() - burned); remaining -= burned;
        }
    }

    /**
     * Nuclear vehicles always report a full tank, and the setter pins them there whatever value is
     * passed.
     */
    public int fuelTicks() { return nuclear() ? fuelCapacity() : entityData.get(FUEL); }
    public void setFuelTicks(int value) { entityData.set(FUEL, nuclear() ? fuelCapacity() : Mth.clamp(value, 0, fuelCapacity())); }

    public static AttributeSupplier.Builder attributes() {
        return LivingEntity.createLivingAttributes().add(Rovers.DURABILITY, 1500)
                .add(Attributes.MOVEMENT_SPEED, 0.6).add(Attributes.STEP_HEIGHT, 3.05).add(Attributes.KNOCKBACK_RESISTANCE, 1).add(Attributes.ARMOR, 8);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder); builder.define(FUEL, 0);
        builder.define(ROUNDS, 0); builder.define(COOLDOWN, 0);
        builder.define(TURRET_YAW, 0F); builder.define(TURRET_PITCH, 0F);
    }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    /**
     * The vehicle holds no equipment. Reads return empty and writes are ignored.
     */
    public ItemStack getItemBySlot(EquipmentSlot slot) { return ItemStack.EMPTY; }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { }

    /**
     * Only a player in the first passenger seat drives. Any other first passenger leaves the
     * vehicle uncontrolled.
     */
    @Override public LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof Player player ? player : null;
    }
    /**
     * Only players may board, up to passengerCapacity (1 here).
     */
    protected boolean canAddPassenger(Entity passenger) {
        return getPassengers().size() < passengerCapacity() && passenger instanceof Player;
    }

    public boolean canSprint() { return true; }
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        // The seat offset is local to the hull: higher and centred on tanks, shifted sideways on
        // off-road models. It is rotated by the hull yaw so the seat turns with the body.
        Vec3 local = tank() ? new Vec3(0, 1.4, -0.35) : new Vec3(-0.35, 0.85, -0.3);
        return local.yRot((float) -Math.toRadians(getYRot()));
    }

    @Override public InteractionResult interact(Player player, InteractionHand hand, Vec3 hitPos) {
        return RoverInteractions.interact(this, player, hand);
    }

    /**
     * Strafe input is damped to 45 percent, so sideways input turns less than forward input
     * drives. There is no vertical input.
     */
    protected Vec3 getRiddenInput(Player player, Vec3 movement) { return new Vec3(player.xxa * 0.45, 0, player.zza); }
    /**
     * The hull and turret follow the rider's view yaw. Turret pitch is clamped to plus or minus 25
     * and hull pitch is flattened. steeringAngle is strafe times 24, so full strafe input of 1
     * gives 24.
     */
    protected void tickRidden(Player player, Vec3 movement) {
        setYRot(player.getYRot()); entityData.set(TURRET_YAW, player.getYRot());
        entityData.set(TURRET_PITCH, Mth.clamp(player.getXRot(), -25, 25)); setXRot(0);
        yBodyRot = getYRot(); yHeadRot = getYRot();
        steeringAngle = player.xxa * 24;
    }
    /**
     * Rider speed uses the land cap. travel applies the floating cap itself.
     */
    protected float getRiddenSpeed(Player player) { return (float) speedCap(player, player.zza, false); }
    /**
     * Floating caps are checked first, then reverse (forward < 0), then forward with sprint.
     * Example: a sprinting oil off-road gets 2.5, a nuclear tank in reverse 0.4. A null driver
     * counts as not sprinting.
     */
    public double speedCap(LivingEntity driver, double forward, boolean floating) {
        if (floating) return tank() ? (nuclear() ? 0.8 : 0.5) : (nuclear() ? 1.25 : 0.75);
        if (forward < 0) return tank() ? 0.4 : (nuclear() ? 0.75 : 0.5);
        boolean sprint = driver != null && driver.isSprinting();
        return tank() ? (nuclear() ? (sprint ? 2.4 : 1.6) : (sprint ? 1.8 : 1.1))
                : (nuclear() ? (sprint ? 4 : 2.5) : (sprint ? 2.5 : 1.5));
    }

    /** Returns the top surface of fluid beneath the hull, or -INFINITY when dry. */
    public double waterSurface() {
        // Scans blocks from 0.2 below the hull bottom to 1 above it, inset 0.05 on each side so
        // neighbouring blocks that are barely touched don't count. Tanks also float on lava. A
        // fluid counts only if its top is above minY - 0.15. Example: minY 64.0 and a full water
        // block at y 63 gives a top of 64.0, which is above 63.85, so the surface is 64.0.
        double surface = Double.NEGATIVE_INFINITY;
        AABB box = getBoundingBox();
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(box.minX + 0.05), Mth.floor(box.minY - 0.2), Mth.floor(box.minZ + 0.05),
                Mth.floor(box.maxX - 0.05), Mth.floor(box.minY + 1), Mth.floor(box.maxZ - 0.05))) {
            FluidState fluid = level().getFluidState(pos);
            if (fluid.is(FluidTags.WATER) || (tank() && fluid.is(FluidTags.LAVA))) {
                double top = pos.getY() + fluid.getHeight(level(), pos);
                if (top > box.minY - 0.15) surface = Math.max(surface, top);
            }
        }
        return surface;
    }

    @Override public void travel(Vec3 movement) {
        // Skips the movement simulation on the side that doesn't simulate this entity.
        if (!canSimulateMovement()) return;
        LivingEntity driver = getControllingPassenger();
        double surface = waterSurface(); boolean floating = Double.isFinite(surface);
        getAttribute(Attributes.STEP_HEIGHT).setBaseValue(stepHeight(floating));
        // Power is applied only with a driver, fuel and non-negligible input. Nuclear fuel always
        // reads full.
        boolean moving = driver != null && fuelTicks() > 0 && movement.horizontalDistanceSqr() > 1e-5;
        // movement.z selects the reverse cap when backing up.
        double maxSpeed = speedCap(driver, movement.z, floating);
        Vec3 input = new Vec3(movement.x, 0, movement.z);
        // Normalising keeps diagonal input from exceeding the straight-line speed.
        if (input.lengthSqr() > 1) input = input.normalize();
        double yaw = Math.toRadians(getYRot());
        // Rotates local input into world axes by the hull yaw, then scales it to the cap. Example:
        // yaw 90 and input (0,0,1) give (-maxSpeed, 0, 0).
        Vec3 target = new Vec3(input.x * Math.cos(yaw) - input.z * Math.sin(yaw), 0,
                input.z * Math.cos(yaw) + input.x * Math.sin(yaw)).scale(maxSpeed);
        Vec3 old = getDeltaMovement(); Vec3 horizontal = new Vec3(old.x, 0, old.z);
        if (moving) {
            // Per-tick acceleration, lowest in the air and on water, and lower for tanks.
            double accel = floating ? (tank() ? 0.008 : 0.0125) : (onGround() ? (tank() ? 0.0125 : 0.02) : 0.006);
            Vec3 delta = target.subtract(horizontal);
            // Velocity moves toward the target by at most accel per tick. Example: a grounded oil
            // off-road at 0.02 per tick needs 75 ticks to reach 1.5.
            if (delta.length() > accel) delta = delta.normalize().scale(accel);
            horizontal = horizontal.add(delta);
            if (horizontal.length() > maxSpeed) horizontal = horizontal.normalize().scale(maxSpeed);
        } else horizontal = horizontal.scale(floating ? 0.95 : (onGround() ? 0.91 : 0.99));
        // Standard living-entity gravity and drag.
        double vertical = isNoGravity() ? old.y : (old.y - 0.08) * 0.98;
        if (floating) {
            // The hull is pulled toward sitting 0.22 below the surface. Example: surface 64, Y
            // 63.5 and old.y 0 give depth 0.28 and vertical 0.0616. The result is clamped to
            // -0.12..0.22, and jumping forces at least 0.32.
            double draft = 0.22, depth = surface - draft - getY();
            vertical = Mth.clamp(depth * 0.22 + old.y * 0.45, -0.12, 0.22);
            if (driver instanceof Player player && player.isJumping()) vertical = Math.max(vertical, 0.32);
            setOnGround(true);
        }
        setDeltaMovement(horizontal.x, vertical, horizontal.z);
        // Movement is split into substeps of at most 0.9 blocks on land or 0.25 afloat. Example:
        // length 2.5 on land gives 3 steps, and 1.25 afloat gives 5. The loop stops at the first
        // wall hit.
        int steps = Math.max(1, (int) Math.ceil(horizontal.length() / (floating ? 0.25 : 0.9)));
        Vec3 step = getDeltaMovement().scale(1.0 / steps); boolean horizontalHit = false;
        for (int i = 0; i < steps; i++) {
            if (floating) setOnGround(true); move(MoverType.SELF, step);
            if (horizontalCollision) { horizontalHit = true; break; }
        }
        // move() resets horizontalCollision on each call, so it is restored from whether any
        // substep hit. A hit then cancels horizontal velocity.
        horizontalCollision = horizontalHit;
        if (horizontalCollision) setDeltaMovement(0, getDeltaMovement().y, 0);
        // Grounded on land, vertical velocity is zeroed so gravity doesn't build up between ticks.
        if (onGround() && !floating) setDeltaMovement(getDeltaMovement().x, 0, getDeltaMovement().z);
    }
    /**
     * Riders stay seated underwater, and the hull takes no drowning damage.
     */
    public boolean dismountsUnderwater() { return false; }
    public boolean canBreatheUnderwater() { return true; }
    /**
     * Fuel and turret updates run before super.tick, which runs travel, so this tick's burn
     * already affects whether the vehicle moves.
     */
    @Override public void tick() {
        boolean supportedFluid = Double.isFinite(waterSurface());
        getAttribute(Attributes.STEP_HEIGHT).setBaseValue(stepHeight(supportedFluid));
        if (supportedFluid) setOnGround(true);
        if (level() instanceof ServerLevel && !nuclear() && getControllingPassenger() instanceof Player player) {
            // Movement and sprint are taken from the rider's fields or the last client input
            // packet, whichever shows them. Fuel burns on input even if the vehicle is blocked.
            boolean inputMoving = Math.abs(player.zza) > 1e-4 || Math.abs(player.xxa) > 1e-4;
            boolean inputSprint = player.isSprinting();
            if (player instanceof ServerPlayer serverPlayer) {
                Input input = serverPlayer.getLastClientInput();
                inputMoving |= input.forward() != input.backward() || input.left() != input.right();
                inputSprint |= input.sprint();
            }
            if (inputMoving) consumeDrivingFuel(inputSprint ? 2 : 1);
        }
        if (level() instanceof ServerLevel) {
            // Cooldown counts down 1 per tick from the 60 that fire sets.
            if (cooldown() > 0) entityData.set(COOLDOWN, cooldown() - 1);
            if (getControllingPassenger() instanceof Player player) {
                // Tanks put out the driver's fire, and the turret tracks the rider's view every
                // server tick.
                if (tank()) player.clearFire(); entityData.set(TURRET_YAW, player.getYRot());
                entityData.set(TURRET_PITCH, Mth.clamp(player.getXRot(), -25, 25));
            }
        }
        super.tick();
        // Horizontal distance moved since the last tick, taken as 0 on the first ticks and after
        // jumps over 16 blocks. Each 0.42 moved adds 1.0 to wheelAngle.
        double drive = tickCount > 1 ? Math.hypot(getX() - previousVisualX, getZ() - previousVisualZ) : 0;
        previousVisualX = getX(); previousVisualZ = getZ(); if (drive > 16) drive = 0; wheelAngle += (float) (drive / 0.42);
        // Every 10 ticks while ridden, fuelled and moving, engine sound plays with pitch 0.6 +
        // min(0.6, drive). Example: drive 0.3 gives pitch 0.9.
        if (level() instanceof ServerLevel world && isVehicle() && fuelTicks() > 0 && drive > 0.01 && tickCount % 10 == 0) {
            world.playSound(null, blockPosition(), nuclear() ? Rovers.NUCLEAR_SOUND : Rovers.ENGINE_SOUND, SoundSource.PLAYERS, 0.22F, 0.6F + (float) Math.min(0.6, drive));
            if (!nuclear()) {
                // Exhaust point behind the hull, rotated with its yaw. Only non-nuclear vehicles
                // smoke.
                Vec3 rear = new Vec3(0.6, 0.6, -1.2).yRot((float) -Math.toRadians(getYRot())).add(getX(), getY(), getZ());
                world.sendParticles(ParticleTypes.SMOKE, rear.x, rear.y, rear.z, 1, 0.02, 0.02, 0.02, 0.015);
            }
        }
    }

    /**
     * These keys match those in asItem, savedFuel and savedRounds.
     */
    @Override protected void addAdditionalSaveData(ValueOutput view) {
        super.addAdditionalSaveData(view); cargo.write(view);
        view.putInt("DriveFuel", fuelTicks()); view.putInt("TankRounds", rounds());
        view.putInt("CannonCooldown", cooldown());
    }
    /**
     * Loaded values pass through the setters' clamps. Cooldown is clamped to 0..60.
     */
    @Override protected void readAdditionalSaveData(ValueInput view) {
        super.readAdditionalSaveData(view); cargo.read(view);
        setFuelTicks(view.getIntOr("DriveFuel", 0)); setRounds(view.getIntOr("TankRounds", 0));
        entityData.set(COOLDOWN, Mth.clamp(view.getIntOr("CannonCooldown", 0), 0, 60));
    }
    /**
     * Packs fuel, rounds, cooldown and health into custom data, plus the name and the cargo.
     * Health is stored as at least 1 so a restored vehicle never starts dead.
     */
    public ItemStack asItem() {
        var stack = new ItemStack(vehicleItem()); CompoundTag tag = new CompoundTag();
        tag.putInt("DriveFuel", fuelTicks()); tag.putInt("TankRounds", rounds());
        tag.putInt("CannonCooldown", cooldown()); tag.putFloat("VehicleHealth", Math.max(1, getHealth()));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        if (hasCustomName()) stack.set(DataComponents.CUSTOM_NAME, getCustomName()); cargo.pack(stack); return stack;
    }
    /**
     * Nuclear items always report a full tank. A missing tag reads as 0.
     */
    public static int savedFuel(ItemStack stack) {
        if (stack.is(Rovers.NUCLEAR_OFFROAD) || stack.is(Rovers.NUCLEAR_TANK)) return FUEL_PER_UNIT;
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getIntOr("DriveFuel", 0);
    }
    public static int savedRounds(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getIntOr("TankRounds", 0);
    }
    /**
     * The counterpart of asItem. Missing health defaults to max, and every value is clamped to the
     * range the entity allows.
     */
    public void restoreItem(ItemStack stack) {
        setCustomName(stack.get(DataComponents.CUSTOM_NAME));
        var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag(); cargo.restore(stack);
        setFuelTicks(tag.getIntOr("DriveFuel", 0)); setRounds(tag.getIntOr("TankRounds", 0));
        entityData.set(COOLDOWN, Mth.clamp(tag.getIntOr("CannonCooldown", 0), 0, 60));
        setHealth(Mth.clamp(tag.getFloatOr("VehicleHealth", getMaxHealth()), 1, getMaxHealth()));
    }

    /**
     * Only the tank's living, non-spectator driver can fire, with rounds left, no cooldown, and
     * only on the server.
     */
    public boolean fire(Player player) {
        if (!tank() || getControllingPassenger() != player || !isAlive() || player.isSpectator()
                || !player.isAlive() || rounds() == 0 || cooldown() > 0 || !(level() instanceof ServerLevel world)) return false;
        float aimPitch = Mth.clamp(player.getXRot(), -25, 25); Vec3 aim = Vec3.directionFromRotation(aimPitch, player.getYRot());
        // The muzzle sits 1.8 above the hull origin and 2.65 along the aim. If a block lies
        // between centre and muzzle, firing is refused so no shell spawns inside a wall.
        Vec3 muzzleCenter = position().add(0, 1.8, 0), muzzle = muzzleCenter.add(aim.scale(2.65));
        if (world.clip(new ClipContext(muzzleCenter, muzzle, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() != HitResult.Type.MISS) return false;
        var shell = new TankShellEntity(Rovers.SHELL_ENTITY, world); shell.setOwner(player);
        shell.setPos(muzzle); shell.setDeltaMovement(aim.scale(6));
        // A round and the 60-tick cooldown are spent only after the shell actually spawns.
        if (!world.addFreshEntity(shell)) return false;
        setRounds(rounds() - 1); entityData.set(COOLDOWN, 60);
        if (player instanceof ServerPlayer serverPlayer) TechnologyAdvancements.step(serverPlayer, "mobility/cannon");
        world.playSound(null, blockPosition(), AstraRifle.EXPLOSION, SoundSource.PLAYERS, 2.8F, 0.55F);
        world.sendParticles(ParticleTypes.FLAME, muzzle.x, muzzle.y, muzzle.z, 25, 0.18, 0.18, 0.18, 0.04);
        world.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, muzzle.x, muzzle.y, muzzle.z, 14, 0.2, 0.2, 0.2, 0.08);
        return true;
    }

    /**
     * Recovery is checked first. Tanks then ignore player melee, mace, bullet, arrow and fire
     * damage. A creative player's hit drops the cargo and removes the vehicle without its item,
     * because recovered is set.
     */
    @Override public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        if (VehicleRecovery.fromDamage(this, source)) return false;
        if (tank() && (source.is(DamageTypes.PLAYER_ATTACK) || source.is(DamageTypes.MACE_SMASH))) {
            return false;
        }
        if (tank() && (source.is(AstraRifle.BULLET_DAMAGE) || source.is(DamageTypes.ARROW) || source.is(DamageTypeTags.IS_FIRE))) return false;
        if (source.getEntity() instanceof Player player && player.isCreative()) {
            cargo.dropContents(world); ejectPassengers(); recovered = true; discard();
            return true;
        }
        return super.hurtServer(world, source, amount);
    }
    @Override protected boolean shouldDropLoot(ServerLevel world) { return world.getGameRules().get(GameRules.ENTITY_DROPS); }
    /**
     * Drops the vehicle as an item with its state but without the container component, then drops
     * the cargo contents loose.
     */
    @Override protected void dropFromLootTable(ServerLevel world, DamageSource source, boolean byPlayer) {
        if (recovered || !world.getGameRules().get(GameRules.ENTITY_DROPS)) return; recovered = true;
        var stack = asItem(); stack.remove(DataComponents.CONTAINER); spawnAtLocation(world, stack); cargo.dropContents(world);
    }
}
