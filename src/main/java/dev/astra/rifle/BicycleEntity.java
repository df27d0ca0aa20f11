/*
 * A rideable living entity that one player steers, with its own cargo store, which can be turned
 * into an item stack and back again. asItem packs the cargo, the current health (at least 1) and
 * any custom name into a stack, and restoreItem reads them back. Each tick, travel turns the
 * rider's input into a world-space target velocity, eases toward it and applies gravity. tick adds
 * horizontal distance to wheelAngle and adds chain sounds and dust. Damage is first offered to
 * VehicleRecovery, creative players remove the bike outright, and death drops it once as an item
 * together with its cargo.
 */
package dev.astra.rifle;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class BicycleEntity extends LivingEntity implements CargoCarrier {
    /**
     * Grows in tick by the horizontal distance moved divided by 0.32, so 0.3 blocks in one tick
     * adds about 0.94.
     */
    public float wheelAngle;
    private final VehicleCargo cargo = new VehicleCargo(this, 27, false);
    @Override public VehicleCargo cargo() { return cargo; }
    /**
     * Health is floored at 1 so a bike placed from this stack never starts dead; for example, 0.4
     * health is saved as 1.0.
     */
    public ItemStack asItem() {
        var stack = new ItemStack(AstraRifle.BICYCLE);
        cargo.pack(stack);
        var tag = new CompoundTag();
        tag.putFloat("VehicleHealth", Math.max(1.0F, getHealth()));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        if (hasCustomName()) stack.set(DataComponents.CUSTOM_NAME, getCustomName());
        return stack;
    }
    /**
     * A stack without the saved value gives full health, and larger values are clamped, so a saved
     * 500 becomes 300 under the default max-health attribute; a stack with no name clears the
     * entity's name.
     */
    public void restoreItem(ItemStack stack) {
        cargo.restore(stack);
        setCustomName(stack.get(DataComponents.CUSTOM_NAME));
        setHealth(Mth.clamp(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()
                .getFloatOr("VehicleHealth", getMaxHealth()), 1.0F, getMaxHealth()));
    }
    /**
     * Cargo is written after the living-entity data, and readAdditionalSaveData below reads it
     * back in the same place.
     */
    @Override protected void addAdditionalSaveData(ValueOutput view) {
        super.addAdditionalSaveData(view);
        cargo.write(view);
    }
    @Override protected void readAdditionalSaveData(ValueInput view) {
        super.readAdditionalSaveData(view);
        cargo.read(view);
    }
    /**
     * Position from the previous tick, used only to measure horizontal movement per tick.
     */
    private double visualX, visualZ;
    public BicycleEntity(EntityType<? extends BicycleEntity> type, Level world) { super(type, world); }
    /**
     * A step height of 1.05 lets the bike climb full blocks, and a knockback resistance of 1 stops
     * hits from shoving it.
     */
    public static AttributeSupplier.Builder attributes() { return LivingEntity.createLivingAttributes().add(Attributes.MAX_HEALTH, 300).add(Attributes.MOVEMENT_SPEED, .30).add(Attributes.STEP_HEIGHT, 1.05).add(Attributes.KNOCKBACK_RESISTANCE, 1); }
    @Override public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    /**
     * The bike has no equipment: every slot reads as empty and writes are ignored.
     */
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return ItemStack.EMPTY; }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {}
    /**
     * Only a player in the first seat steers; any other passenger leaves the bike uncontrolled.
     */
    @Override public LivingEntity getControllingPassenger() { return getFirstPassenger() instanceof Player p ? p : null; }
    /**
     * One rider at a time, and only players.
     */
    @Override protected boolean canAddPassenger(Entity passenger) { return !isVehicle() && passenger instanceof Player; }
    public boolean canSprint() { return true; }
    /**
     * The seat is 1.2 up and 0.3 behind the centre, rotated by the yaw so it stays behind the bike
     * as it turns.
     */
    @Override protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) { return new Vec3(0,1.2,-.30).yRot((float)-Math.toRadians(getYRot())); }
    /**
     * Sneaking with the main hand opens storage even while someone rides. Otherwise an empty bike
     * is mounted, with a bell, on the server only. The client still returns SUCCESS so the hand
     * swings. Off-hand use and spectators pass.
     */
    @Override public InteractionResult interact(Player player, InteractionHand hand, Vec3 hit) {
        if (hand == InteractionHand.MAIN_HAND && !player.isSpectator()) {
            if (player.isShiftKeyDown()) { VehicleStorage.open(player, this); return InteractionResult.SUCCESS; }
            if (!player.isShiftKeyDown() && !isVehicle()) {
                if (!level().isClientSide()) {
                    player.startRiding(this);
                    level().playSound(null, blockPosition(), AstraRifle.BICYCLE_BELL, SoundSource.PLAYERS, 0.7F, 1.0F);
                }
                return InteractionResult.SUCCESS;
            }
        }
        return InteractionResult.PASS;
    }
    /**
     * Strafing is cut to 65% of forward input and vertical input is dropped.
     */
    @Override protected Vec3 getRiddenInput(Player player, Vec3 input) { return new Vec3(player.xxa * .65, 0, player.zza); }
    /**
     * The bike always faces where the rider looks, with pitch kept level.
     */
    @Override protected void tickRidden(Player player, Vec3 input) { setYRot(player.getYRot()); setXRot(0); yBodyRot = getYRot(); yHeadRot = getYRot(); }
    @Override protected float getRiddenSpeed(Player player) { return player.isSprinting() ? 0.5F : 0.3F; }
    @Override public void travel(Vec3 input) {
        // Returns early when this side is not simulating the movement, so the physics below runs
        // only on the simulating side.
        if (!canSimulateMovement()) return;
        LivingEntity rider = getControllingPassenger();
        // Base speed is 0.5 when sprinting and 0.3 otherwise; reversing multiplies it by 0.45, so
        // walking backwards gives 0.135.
        double speed = rider != null && rider.isSprinting() ? .5 : .3;
        if (input.z < 0) speed *= .45;
        double yaw = Math.toRadians(getYRot());
        Vec3 local = new Vec3(input.x, 0, input.z);
        // Input is normalised so diagonal input is not faster; near-zero input is left alone to
        // avoid dividing by zero.
        if (local.lengthSqr() > 1.0E-6) local = local.normalize();
        // Rotates local input into world space by yaw: at yaw 0, forward input gives +Z, and at
        // yaw 90 it gives -X.
        Vec3 target = new Vec3(local.x*Math.cos(yaw)-local.z*Math.sin(yaw), 0, local.z*Math.cos(yaw)+local.x*Math.sin(yaw)).scale(speed);
        Vec3 old = getDeltaMovement();
        // Caps the change in velocity per tick, so from rest on the ground reaching 0.3 takes
        // about 7 ticks (0.3 / 0.045), and about 20 in the air.
        double response = onGround() ? .045 : .015;
        Vec3 horizontal = new Vec3(old.x, 0, old.z);
        Vec3 delta = target.subtract(horizontal);
        if (delta.length() > response) delta = delta.normalize().scale(response);
        horizontal = horizontal.add(delta);
        // Clamps the combined velocity to the current speed, so releasing sprint slows the bike
        // down instead of keeping 0.5.
        if (horizontal.length() > speed) horizontal = horizontal.normalize().scale(speed);
        if (isInWater()) horizontal = horizontal.scale(.45);
        // Vanilla-style gravity and drag: from rest, falling speed is -0.0784 after one tick.
        double y = isNoGravity() ? old.y : (old.y - .08) * .98;
        // After moving, a wall stops horizontal motion, and landing zeroes vertical speed so
        // gravity does not build up while grounded.
        setDeltaMovement(horizontal.x, y, horizontal.z); move(MoverType.SELF, getDeltaMovement()); if (horizontalCollision) setDeltaMovement(0, getDeltaMovement().y, 0); if (onGround()) setDeltaMovement(getDeltaMovement().x, 0, getDeltaMovement().z);
    }
    @Override public void tick() {
        super.tick();
        // The stored position is still at its starting value on the first ticks, so the distance
        // is forced to 0 there.
        double movedX = tickCount > 1 ? Math.hypot(getX() - visualX, getZ() - visualZ) : 0;
        visualX = getX(); visualZ = getZ();
        // Jumps of more than 2 blocks in one tick, such as teleports, do not spin the wheels.
        if (movedX > 2) movedX = 0;
        wheelAngle += (float)(movedX / 0.32);
        // Every 12 ticks, while ridden and moving, the server plays the chain sound with pitch 1 +
        // min(0.6, distance), so 0.3 blocks per tick gives 1.3.
        if (level() instanceof ServerLevel world && isVehicle() && tickCount % 12 == 0 && movedX > .01) {
            world.playSound(null, blockPosition(), AstraRifle.BICYCLE_CHAIN, SoundSource.PLAYERS, .18F, 1.0F + (float)Math.min(.6, movedX));
            if (onGround()) world.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, world.getBlockState(blockPosition().below())), getX(), getY()+.05, getZ(), 2, .10, .01, .10, .01);
        }
    }
    @Override public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        // When VehicleRecovery handles the hit, the bike takes no damage.
        if (VehicleRecovery.fromDamage(this, source)) return false;
        // A creative player's hit drops the cargo, ejects the rider and removes the bike with no
        // item drop.
        if (source.getEntity() instanceof Player player && player.isCreative()) { cargo.dropContents(world); ejectPassengers(); discard(); return true; }
        return super.hurtServer(world, source, amount);
    }
    /**
     * Guards dropFromLootTable so the bike item is spawned at most once.
     */
    private boolean dropped;
    @Override protected boolean shouldDropLoot(ServerLevel world) { return world.getGameRules().get(GameRules.ENTITY_DROPS); }
    @Override protected void dropFromLootTable(ServerLevel world, DamageSource source, boolean recentlyHit) {
        if (dropped || !world.getGameRules().get(GameRules.ENTITY_DROPS)) return;
        // The CONTAINER component is removed from the dropped bike, so the cargo leaves only as
        // the loose drops on the next line.
        dropped = true; var stack = asItem(); stack.remove(DataComponents.CONTAINER); spawnAtLocation(world, stack);
        cargo.dropContents(world);
    }
}
