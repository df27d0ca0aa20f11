// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Holds position, motion, rotation, flags, fire and air counters and riding links in plain fields;
 * nothing here touches blocks, fluids or collisions except the pick raycast.
 */
public abstract class Entity implements SyncedDataHolder, AttachmentTarget {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final EntityType<?> type;
    private final Level level;
    private int id = IDS.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    public double xo, yo, zo;
    public float yRotO, xRotO;
    public boolean horizontalCollision, verticalCollision, needsSync;
    public double fallDistance;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround, noGravity, silent, shiftKeyDown, sprinting, customNameVisible, glowingTag, invulnerable;
    private Component customName;
    private final Set<String> tags = new HashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private RemovalReason removalReason;
    private int remainingFireTicks, airSupply = 300, invulnerableTime;
    private EntityDimensions dimensions;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type == null ? EntityDimensions.scalable(0.6F, 1.8F) : type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) { }
    protected void readAdditionalSaveData(ValueInput input) { }
    protected void addAdditionalSaveData(ValueOutput output) { }

    /**
     * Writes only position, rotation, NoGravity and Silent before the subclass data, whereas
     * Minecraft also saves motion, UUID, fire, air and many other fields.
     */
    public void saveWithoutId(ValueOutput output) {
        output.putDouble("X", x); output.putDouble("Y", y); output.putDouble("Z", z);
        output.putFloat("YRot", yRot); output.putFloat("XRot", xRot);
        output.putBoolean("NoGravity", noGravity); output.putBoolean("Silent", silent);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        setPos(input.getDoubleOr("X", x), input.getDoubleOr("Y", y), input.getDoubleOr("Z", z));
        setYRot(input.getFloatOr("YRot", yRot)); setXRot(input.getFloatOr("XRot", xRot));
        noGravity = input.getBooleanOr("NoGravity", noGravity); silent = input.getBooleanOr("Silent", silent);
        readAdditionalSaveData(input);
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }
    public boolean is(Entity other) { return this == other; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return new BlockPos(getBlockX(), getBlockY(), getBlockZ()); }
    public Vec3 getPosition(float partialTick) { return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void snapTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setYRot(yRot); setXRot(xRot); xo = x; yo = y; zo = z; }
    public void snapTo(Vec3 pos) { snapTo(pos.x, pos.y, pos.z, yRot, xRot); }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }
    public void copyPosition(Entity other) { snapTo(other.getX(), other.getY(), other.getZ(), other.getYRot(), other.getXRot()); }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
    /**
     * Ignores partialTick and returns the current eye position, unlike Minecraft, which
     * interpolates between the previous and current position.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public Vec3 getViewVector(float partialTick) { return Vec3.directionFromRotation(xRot, yRot); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void addDeltaMovement(Vec3 motion) { deltaMovement = deltaMovement.add(motion); }
    /**
     * Adds the movement straight to the position with no collision checks, unlike Minecraft's
     * move, which clips the motion against blocks and entities.
     */
    public void move(MoverType type, Vec3 movement) { setPos(x + movement.x, y + movement.y, z + movement.z); }
    public void moveRelative(float speed, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7D) return;
        Vec3 v = (len > 1.0D ? input.normalize() : input).scale(speed);
        double sin = Math.sin(Math.toRadians(yRot)), cos = Math.cos(Math.toRadians(yRot));
        setDeltaMovement(deltaMovement.add(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
    }
    public void push(Vec3 impulse) { addDeltaMovement(impulse); }
    public boolean isPickable() { return false; }
    /**
     * Plays nothing in this stub, while Minecraft plays the sound at the entity unless it is
     * silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) { }
    public Direction getDirection() {
        return switch (Math.floorMod((int) Math.floor(yRot / 90.0D + 0.5D), 4)) {
            case 0 -> Direction.SOUTH; case 1 -> Direction.WEST; case 2 -> Direction.NORTH; default -> Direction.EAST;
        };
    }
    /**
     * Casts against block collision shapes, whereas Minecraft's pick uses block outline shapes.
     */
    public HitResult pick(double range, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition(partialTick);
        return level.clip(new ClipContext(eye, eye.add(getViewVector(partialTick).scale(range)), ClipContext.Block.COLLIDER,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }
    public boolean canSimulateMovement() { return true; }
    public boolean isLocalInstanceAuthoritative() { return true; }
    public boolean isClientAuthoritative() { return false; }
    public float maxUpStep() { return 0.0F; }
    protected double getDefaultGravity() { return 0.0D; }
    public boolean isPushedByFluid() { return true; }
    public void push(Entity entity) { }
    /**
     * Always true here, while Minecraft compares the distance with a limit based on the bounding
     * box size and the view scale.
     */
    public boolean shouldRenderAtSqrDistance(double distance) { return true; }
    public static double getViewScale() { return 1.0D; }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getYRot(float partialTick) { return partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick; }
    public float getXRot(float partialTick) { return partialTick == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTick; }
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float yHeadRot) { }
    public void setYBodyRot(float yBodyRot) { }

    public AABB getBoundingBox() {
        double w = dimensions.width() / 2.0D;
        return new AABB(x - w, y, z - w, x + w, y + dimensions.height(), z + w);
    }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public EntityDimensions getDimensions(Pose pose) { return type == null ? dimensions : type.getDimensions(); }
    public void refreshDimensions() { dimensions = getDimensions(Pose.STANDING); }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isSpectator() { return false; }
    /**
     * isInvisible and isInWater always return false here, while Minecraft reads the invisible flag
     * and tracks whether the entity is in water.
     */
    public boolean isInvisible() { return false; }
    public boolean isInWater() { return false; }
    public boolean isEyeInFluid(TagKey<Fluid> fluid) { return false; }
    public boolean fireImmune() { return type != null && type.fireImmune(); }
    public boolean isOnFire() { return remainingFireTicks > 0; }
    public void clearFire() { remainingFireTicks = 0; }
    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { airSupply = air; }
    public int getMaxAirSupply() { return 300; }
    public boolean isPermanentlyInvulnerable() { return invulnerable; }
    public void setPermanentlyInvulnerable(boolean value) { invulnerable = value; }
    public int getInvulnerableTime() { return invulnerableTime; }
    public void setInvulnerableTime(int ticks) { invulnerableTime = ticks; }
    public boolean hasGlowingTag() { return glowingTag; }
    public void setGlowingTag(boolean value) { glowingTag = value; }
    public Set<String> entityTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }

    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { customName = name; }
    public boolean hasCustomName() { return customName != null; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    protected Component getTypeName() { return type == null ? Component.literal("entity") : type.getDescription(); }
    public Component getName() { return customName != null ? customName : getTypeName(); }
    public Component getDisplayName() { return getName(); }

    public double distanceToSqr(double x, double y, double z) { double dx = this.x - x, dy = this.y - y, dz = this.z - z; return dx * dx + dy * dy + dz * dz; }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.getX(), other.getY(), other.getZ()); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public void tick() { baseTick(); }
    /**
     * Only saves the previous position and rotation, counts ticks and counts fire down, whereas
     * Minecraft's base tick also handles fire damage, fluids and falling out of the world.
     */
    public void baseTick() { xo = x; yo = y; zo = z; yRotO = yRot; xRotO = xRot; tickCount++; if (remainingFireTicks > 0) remainingFireTicks--; }
    public boolean isAlive() { return removalReason == null; }
    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) { removalReason = reason; ejectPassengers(); stopRiding(); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    public void playerTouch(Player player) { }
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) { return InteractionResult.PASS; }
    /**
     * Spawns the item at the entity's exact position with no pickup delay, whereas Minecraft gives
     * the dropped item its default pickup delay.
     */
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.addFreshEntity(item);
        return item;
    }
    public ItemEntity spawnAtLocation(ServerLevel level, ItemLike item) { return spawnAtLocation(level, new ItemStack(item)); }

    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean isPassenger() { return vehicle != null; }
    public Entity getVehicle() { return vehicle; }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public LivingEntity getControllingPassenger() { return null; }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) { return new Vec3(0, dimensions.height(), 0); }
    public boolean startRiding(Entity target) { return startRiding(target, false, true); }
    public boolean startRiding(Entity target, boolean force, boolean sendEvent) {
        if (target == this || target == vehicle || (!force && !target.canAddPassenger(this))) return false;
        stopRiding();
        vehicle = target;
        target.passengers.add(this);
        return true;
    }
    public void positionRider(Entity passenger) {
        if (passengers.contains(passenger)) passenger.setPos(position().add(getPassengerAttachmentPoint(passenger, getDimensions(Pose.STANDING), 1.0F)));
    }
    public void stopRiding() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }
    public void ejectPassengers() { for (Entity passenger : List.copyOf(passengers)) passenger.stopRiding(); }

    public enum RemovalReason { DISCARDED }
}
