/*
 * Server-driven submarine built on RoverEntity. The controlling passenger's inputs arrive through
 * applyControls, are clamped to -1, 0 or 1, and expire after 10 ticks without a fresh call or when
 * the controller changes. tick burns one fuel tick per server tick while the hull is wet and any
 * input is held, and keeps every passenger at full air and unburned. tickRidden turns and pitches
 * the hull, while travel replaces normal movement with its own acceleration, drag, buoyancy-free
 * vertical control and chunk-checked sub-steps. The cabin transforms map points between world
 * space and a hull-aligned box.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SubmarineEntity extends RoverEntity {
    public static final int FUEL_PER_UNIT = 108_000;

    private int forwardControl;
    private int turnControl;
    private int verticalControl;
    /**
     * Starts above the 10-tick expiry, so the first server tick clears the controls before any
     * input has been accepted.
     */
    private int controlAge = 11;

    private Player lastController;
    public SubmarineEntity(EntityType<? extends SubmarineEntity> type, Level world) {
        super(type, world);
    }
    public static AttributeSupplier.Builder attributes() {
        return LivingEntity.createLivingAttributes()
                .add(Rovers.DURABILITY, 1800.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.4D)
                .add(Attributes.STEP_HEIGHT, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.ARMOR, 12.0D);
    }

    @Override
    public boolean nuclear() {
        return getType() == Submarines.NUCLEAR;
    }
    public Item vehicleItem() {
        return nuclear() ? Submarines.NUCLEAR_ITEM : Submarines.SMALL_ITEM;
    }
    public Item fuelItem() {
        return PetroleumProducts.DIESEL_UNIT;
    }

    public int fuelCapacity() {
        return FUEL_PER_UNIT;
    }
    protected int cargoCapacity() {
        return nuclear() ? 36 : 18;
    }
    protected int serviceSlots() {
        return 1;
    }
    public int passengerCapacity() {
        return 2;
    }

    protected double stepHeight(boolean driving) {
        return 0.0D;
    }

    public boolean isClientAuthoritative() {
        return false;
    }

    protected boolean isLocalClientAuthoritative() {
        return false;
    }

    private int acceptedControls;
    private int rejectedControls;
    private int verticalCommands;
    private int riddenTicks;
    private int travelCalls;
    private int simulatedTravelCalls;

    /**
     * Rejected off the server, when either party is dead, when the player is spectating, or when
     * the player is not both riding and controlling this submarine. A rejection only bumps the
     * counter and leaves the previous inputs to expire.
     */
    public boolean applyControls(Player player, int forward, int turn, int vertical) {
        if (!(level() instanceof ServerLevel) || !isAlive() || player.isSpectator() || !player.isAlive()
                || player.getVehicle() != this || getControllingPassenger() != player) {
            ++rejectedControls;
            return false;
        }
        // Out-of-range values collapse to their sign, so a forward of 5 becomes 1 and -3 becomes
        // -1; values already in -1..1 pass unchanged.
        forwardControl = forward < -1 || forward > 1 ? Integer.signum(forward) : forward;
        turnControl = turn < -1 || turn > 1 ? Integer.signum(turn) : turn;
        verticalControl = vertical < -1 || vertical > 1 ? Integer.signum(vertical) : vertical;
        lastController = player;
        // Resetting the age keeps these inputs alive for the next 10 server ticks.
        controlAge = 0;
        ++acceptedControls;
        if (verticalControl != 0) {
            ++verticalCommands;
        }
        return true;
    }

    /**
     * Builds one comma-separated line of state and counters. The counters only ever increase in
     * this class, so they are totals since this instance was created.
     */
    public String controlDiagnostics() {
        return "position=" + position()
                + ",motion=" + getDeltaMovement()
                + ",fuel=" + fuelTicks()
                + ",wet=" + hullWet()
                + ",clientAuthority=" + isClientAuthoritative()
                + ",localAuthority=" + isLocalInstanceAuthoritative()
                + ",canSimulate=" + canSimulateMovement()
                + ",controls=" + forwardControl + "," + turnControl + "," + verticalControl
                + ",age=" + controlAge
                + ",accepted=" + acceptedControls
                + ",rejected=" + rejectedControls
                + ",verticalCommands=" + verticalCommands
                + ",riddenTicks=" + riddenTicks
                + ",travelCalls=" + travelCalls
                + ",simulatedTravelCalls=" + simulatedTravelCalls
                + ",controller=" + (getControllingPassenger() == null ? "none" : getControllingPassenger().getId());
    }

    public int verticalInput() {
        return verticalControl;
    }
    public float propellerSpeed() {
        // Ratio of the current speed to the forward cap, limited to 1; an oil hull moving at 0.225
        // per tick gives 0.5.
        return (float)Math.min(1.0D, getDeltaMovement().length() / (nuclear() ? 0.65D : 0.45D));
    }
    /**
     * Cabin box in the hull-local frame used by worldToCabin: x across, y up from the pivot, z
     * toward the bow.
     */
    public static final AABB CABIN = new AABB(-0.675D, -0.525D, -0.95D, 0.675D, 1.235D, 1.30D);

    /**
     * Applies pitch about the local x axis first and then yaw, and finally adds the interpolated
     * position and a pivot height of 0.84 for nuclear or 0.75 for oil. The yaw step matches
     * Vec3.yRot with the negated yaw used in travel, so local +z is the direction of forward
     * thrust.
     */
    public Vec3 cabinToWorld(Vec3 point, float delta) {
        double yaw = Math.toRadians(getYRot(delta));
        double pitch = Math.toRadians(getXRot(delta));
        double sy = Math.sin(yaw), cy = Math.cos(yaw), sp = Math.sin(pitch), cp = Math.cos(pitch);
        double y = point.y * cp - point.z * sp;
        double z = point.y * sp + point.z * cp;
        return new Vec3(point.x * cy - z * sy, y, point.x * sy + z * cy)
                .add(getPosition(delta)).add(0.0D, nuclear() ? 0.84D : 0.75D, 0.0D);
    }

    /**
     * Undoes cabinToWorld step by step in reverse order: removes the pivot offset, then the yaw,
     * then the pitch, so cabinToWorld(worldToCabin(p)) returns p for the same delta.
     */
    public Vec3 worldToCabin(Vec3 point, float delta) {
        Vec3 local = point.subtract(getPosition(delta)).subtract(0.0D, nuclear() ? 0.84D : 0.75D, 0.0D);
        double yaw = Math.toRadians(getYRot(delta));
        double pitch = Math.toRadians(getXRot(delta));
        double sy = Math.sin(yaw), cy = Math.cos(yaw), sp = Math.sin(pitch), cp = Math.cos(pitch);
        double x = local.x * cy + local.z * sy;
        double z = -local.x * sy + local.z * cy;
        return new Vec3(x, local.y * cp + z * sp, -local.y * sp + z * cp);
    }

    public boolean containsCabinPoint(Vec3 point, float delta) {
        return isAlive() && CABIN.contains(worldToCabin(point, delta));
    }

    /**
     * Samples block positions inside the hitbox shrunk by 0.12 on each side, but only in the band
     * from minY + 0.12 to minY + 0.65, so a hull with just its keel in water counts as wet.
     * Unloaded positions are skipped, and the first water block ends the scan.
     */
    public boolean hullWet() {
        AABB box = getBoundingBox();
        for (BlockPos pos : BlockPos.betweenClosed(
                Mth.floor(box.minX + 0.12D), Mth.floor(box.minY + 0.12D), Mth.floor(box.minZ + 0.12D),
                Mth.floor(box.maxX - 0.12D), Mth.floor(box.minY + 0.65D), Mth.floor(box.maxZ - 0.12D))) {
            if (level().hasChunkAt(pos) && level().getFluidState(pos).is(FluidTags.WATER)) {
                return true;
            }
        }
        return false;
    }

    public double waterSurface() {
        // Submarines descend below the waterline; they do not float on it.
        return Double.NEGATIVE_INFINITY;
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        // The first passenger, or one not in the list yet (index -1), takes the front seat at z
        // 0.50; the second sits at -0.50.
        boolean front = getPassengers().indexOf(passenger) <= 0;
        return new Vec3(0.0D, nuclear() ? 0.70D : 0.55D, front ? 0.50D : -0.50D)
                .yRot((float)(-Math.toRadians(getYRot())));
    }

    /**
     * The vector carries the stored vertical and forward inputs; the player's own travel vector is
     * ignored.
     */
    protected Vec3 getRiddenInput(Player passenger, Vec3 travelVector) {
        return new Vec3(0.0D, verticalControl, forwardControl);
    }

    /**
     * Turning and pitching happen only on the server, with a wet hull and fuel left. Yaw changes
     * by 2.0 degrees per tick (2.3 for nuclear) per unit of turn input. Pitch moves 1 degree per
     * tick toward -8 times the vertical input, so a climb from level reaches -8 after 8 ticks.
     * Body and head rotation are synced on both sides.
     */
    protected void tickRidden(Player passenger, Vec3 input) {
        if (!level().isClientSide()) {
            ++riddenTicks;
        }
        if (!level().isClientSide() && hullWet() && fuelTicks() > 0) {
            setYRot(getYRot() - turnControl * (nuclear() ? 2.3F : 2.0F));
            setXRot(Mth.approach(getXRot(), -verticalControl * 8.0F, 1.0F));
        }
        this.yBodyRot = this.yHeadRot = getYRot();
        steeringAngle = turnControl * 24.0F;
    }

    /**
     * Reverse is capped at 0.20 for both variants. travel passes the signed forward input as the
     * target, so an input of -1 selects the reverse cap.
     */
    public double speedCap(LivingEntity passenger, double targetForwardSpeed, boolean driving) {
        return targetForwardSpeed < 0.0D ? 0.20D : (nuclear() ? 0.65D : 0.45D);
    }

    public void travel(Vec3 ignored) {
        ++travelCalls;
        // travelCalls counts every call; simulatedTravelCalls counts only the calls where
        // canSimulateMovement holds and the hull actually moves.
        if (!canSimulateMovement()) {
            return;
        }
        ++simulatedTravelCalls;
        boolean wet = hullWet();
        boolean driving = wet && getControllingPassenger() != null && fuelTicks() > 0;
        Vec3 motion = getDeltaMovement();
        Vec3 horizontal = new Vec3(motion.x, 0.0D, motion.z);
        if (driving && forwardControl != 0) {
            // Acceleration is limited per tick. From rest, an oil hull with cap 0.45 and maxChange
            // 0.018 needs 25 ticks to reach full speed; a nuclear hull needs 0.65 / 0.025 = 26
            // ticks.
            Vec3 target = new Vec3(0.0D, 0.0D, forwardControl * speedCap(getControllingPassenger(), forwardControl, true))
                    .yRot((float)(-Math.toRadians(getYRot())));
            Vec3 change = target.subtract(horizontal);
            double maxChange = nuclear() ? 0.025D : 0.018D;
            if (change.length() > maxChange) {
                change = change.normalize().scale(maxChange);
            }
            horizontal = horizontal.add(change);
        } else {
            // Without thrust, horizontal speed drops by 28% per tick in water, halves on the
            // ground and keeps 98% in the air.
            horizontal = horizontal.scale(wet ? 0.72D : (onGround() ? 0.50D : 0.98D));
        }
        // Speeds under about 3.2e-4 per tick are zeroed, so drag ends in a full stop instead of
        // endless creep.
        if (horizontal.lengthSqr() < 1.0E-7D) {
            horizontal = Vec3.ZERO;
        }
        double vertical;
        if (wet) {
            // In water, vertical speed eases toward the input target (0.18 for oil, 0.24 for
            // nuclear, 0 when not driving) by at most 0.025 per tick, so an oil dive from rest
            // takes 8 ticks to reach 0.18. No buoyancy term is applied.
            double targetVertical = driving ? verticalControl * (nuclear() ? 0.24D : 0.18D) : 0.0D;
            vertical = motion.y + Mth.clamp(targetVertical - motion.y, -0.025D, 0.025D);
            if (Math.abs(vertical) < 1.0E-5D) {
                vertical = 0.0D;
            }
        } else {
            // Out of water, gravity applies: from rest the next speed is (0 - 0.08) × 0.98 =
            // -0.0784, and falling is capped at 0.60 per tick.
            vertical = isNoGravity() ? motion.y : Math.max(-0.60D, (motion.y - 0.08D) * 0.98D);
        }
        setOnGround(false);
        setDeltaMovement(horizontal.x, vertical, horizontal.z);
        // Movement is split into steps of at most 0.15 blocks; a speed of 0.65 gives ceil(4.33) =
        // 5 steps of 0.13.
        int steps = Math.max(1, (int)Math.ceil(getDeltaMovement().length() / 0.15D));
        Vec3 step = getDeltaMovement().scale(1.0D / steps);
        for (int i = 0; i < steps; i++) {
            AABB bounds = getBoundingBox().move(step);
            // If either corner of the next box lies in an unloaded chunk, motion is cleared and
            // the remaining steps are skipped.
            if (!level().hasChunkAt(BlockPos.containing(bounds.minX, bounds.minY, bounds.minZ))
                    || !level().hasChunkAt(BlockPos.containing(bounds.maxX, bounds.maxY, bounds.maxZ))) {
                setDeltaMovement(Vec3.ZERO);
                break;
            }
            move(MoverType.SELF, step);
            // A collision on an axis clears the stored velocity on that axis.
            if (horizontalCollision) {
                setDeltaMovement(0.0D, getDeltaMovement().y, 0.0D);
            }
            if (verticalCollision) {
                setDeltaMovement(getDeltaMovement().x, 0.0D, getDeltaMovement().z);
            }
        }
        // Fall distance is reset on every simulated call, so none builds up while the hull
        // descends.
        fallDistance = 0.0D;
    }

    /**
     * With the inherited hook disabled, the only fuel drain is tick, which calls the superclass
     * version directly.
     */
    @Override
    void consumeDrivingFuel(int ticks) {
        // Fuel is consumed in tick() while the submarine is actively driven in water.
    }

    public void tick() {
        if (level() instanceof ServerLevel) {
            // Inputs expire once more than 10 ticks pass without applyControls, or as soon as the
            // controlling passenger is no longer the player who sent them.
            if (++controlAge > 10 || getControllingPassenger() != lastController) {
                verticalControl = 0;
                turnControl = 0;
                forwardControl = 0;
                lastController = null;
            }
            // Fuel is drawn one tick at a time, and only while wet, controlled and with some input
            // non-zero, so holding still costs nothing.
            if (hullWet() && getControllingPassenger() != null && (forwardControl != 0 || turnControl != 0 || verticalControl != 0)) {
                super.consumeDrivingFuel(1);
            }
            // Each server tick, before the inherited tick runs, every passenger is refilled to
            // full air and has fire cleared.
            for (Entity passenger : getPassengers()) {
                passenger.setAirSupply(passenger.getMaxAirSupply());
                passenger.clearFire();
            }
        }
        super.tick();
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 hit) {
        // A nuclear drive in hand never reaches the inherited interaction. Off-hand use,
        // spectators and hulls that are already nuclear fail. The client answers SUCCESS without
        // changing anything, and on the server the result depends on SubmarineUpgrade.upgrade.
        if (player.getItemInHand(hand).is(Rovers.NUCLEAR_DRIVE)) {
            if (hand != InteractionHand.MAIN_HAND || player.isSpectator() || nuclear()) {
                return InteractionResult.FAIL;
            }
            if (level().isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            return SubmarineUpgrade.upgrade(this, player, player.getItemInHand(hand))
                    ? InteractionResult.SUCCESS : InteractionResult.FAIL;
        }
        return super.interact(player, hand, hit);
    }

}
