/*
 * Simulates a two-seat speedboat, in oil and nuclear types, that only drives while floating on
 * water. On the server, each tick copies the driver's sprint input into a synced boost flag before
 * the inherited tick runs, and the speed cap reads that flag. travel finds the water surface,
 * steers horizontal velocity toward a capped target or lets it decay, springs the hull toward the
 * surface, and then moves in short sub-steps. Movement stops at unloaded chunks or at the first
 * sideways collision. Type alone decides the variant: nuclear boats get a larger hold and higher
 * speeds and acceleration, and every boat holds one tank of FUEL_PER_UNIT ticks.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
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
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SpeedboatEntity extends RoverEntity {
    /**
     * 90 minutes at 20 ticks per second, which is 108000 ticks.
     */
    public static final int FUEL_PER_UNIT = 90 * 60 * 20;
    /**
     * Synced to clients so speedCap can see boost on either side.
     */
    private static final EntityDataAccessor<Boolean> BOOSTING =
        SynchedEntityData.defineId(SpeedboatEntity.class, EntityDataSerializers.BOOLEAN);

    public SpeedboatEntity(
        EntityType<? extends SpeedboatEntity> type,
        Level world
    ) {
        super(type, world);
    }

    public static AttributeSupplier.Builder attributes() {
        return LivingEntity.createLivingAttributes()
            .add(Rovers.DURABILITY, 800.0)
            .add(Attributes.MOVEMENT_SPEED, 0.6)
            .add(Attributes.STEP_HEIGHT, 0.5)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
            .add(Attributes.ARMOR, 4.0);
    }

    @Override
    public boolean nuclear() {
        return getType() == Speedboats.NUCLEAR_ENTITY;
    }

    @Override
    public Item vehicleItem() {
        return nuclear() ? Speedboats.NUCLEAR : Speedboats.OIL;
    }

    @Override
    protected int cargoCapacity() {
        return nuclear() ? 36 : 18;
    }

    @Override
    protected int serviceSlots() {
        return 1;
    }

    @Override
    public int passengerCapacity() {
        return 2;
    }

    @Override
    public int fuelCapacity() {
        return FUEL_PER_UNIT;
    }

    @Override
    protected double stepHeight(boolean floating) {
        // With no step height while floating, a boat that hits a wall at the waterline stops
        // instead of climbing onto it. On land it can step half a block.
        return floating ? 0.0 : 0.5;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(BOOSTING, false);
    }

    @Override
    public void tick() {
        if (!level().isClientSide()) {
            LivingEntity driver = getControllingPassenger();
            // A server player's boost comes from the sprint key in its last client input; other
            // drivers use their sprinting state. With no driver the flag is cleared.
            entityData.set(BOOSTING, driver instanceof ServerPlayer serverPlayer
                ? serverPlayer.getLastClientInput().sprint()
                : driver != null && driver.isSprinting());
        }
        super.tick();
    }

    @Override
    public double waterSurface() {
        // Negative infinity means no water was found, and travel tests for that with
        // Double.isFinite.
        double surface = Double.NEGATIVE_INFINITY;
        AABB box = getBoundingBox();
        // Scans the blocks under the hull, inset 0.05 on each side, from 0.2 below the bottom to 1
        // above. For a hull bottom at 221.78 that is y 221..222. Blocks in unloaded chunks are
        // skipped.
        for (BlockPos position : BlockPos.betweenClosed(
            Mth.floor(box.minX + 0.05),
            Mth.floor(box.minY - 0.2),
            Mth.floor(box.minZ + 0.05),
            Mth.floor(box.maxX - 0.05),
            Mth.floor(box.minY + 1.0),
            Mth.floor(box.maxZ - 0.05)
        )) {
            if (!level().hasChunkAt(position)) {
                continue;
            }
            FluidState fluid = level().getFluidState(position);
            if (fluid.is(FluidTags.WATER)) {
                double top = position.getY() + fluid.getHeight(level(), position);
                // Only water whose top reaches above 0.15 below the hull bottom counts, which is
                // above 221.63 in that example. The highest such top is returned.
                if (top > box.minY - 0.15) {
                    surface = Math.max(surface, top);
                }
            }
        }
        return surface;
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(
        Entity passenger,
        EntityDimensions dimensions,
        float scale
    ) {
        // Index 0 and any rider not found (-1) sit 0.42 forward, and the others 0.48 back. The
        // offset is rotated by yaw so the seats turn with the hull.
        int seat = getPassengers().indexOf(passenger);
        return new Vec3(0.0, 0.44, seat <= 0 ? 0.42 : -0.48).yRot(-(float) Math.toRadians(getYRot()));
    }

    @Override
    protected Vec3 getRiddenInput(Player player, Vec3 input) {
        // Keeps only forward or back as -1, 0 or 1. Strafe input is used for turning in
        // tickRidden, not for motion.
        return new Vec3(0.0, 0.0, Math.abs(player.zza) < 1.0E-3 ? 0.0 : Math.signum(player.zza));
    }

    @Override
    protected void tickRidden(Player player, Vec3 input) {
        // Turns 2.4 degrees per tick while throttling and 1.2 while idle. The sign flips in
        // reverse so steering follows the direction of travel.
        float turn = player.xxa * (Math.abs(player.zza) > 0.01 ? 2.4F : 1.2F);
        setYRot(getYRot() - turn * (player.zza < 0.0 ? -1 : 1));
        setXRot(0.0F);
        yBodyRot = getYRot();
        yHeadRot = getYRot();
        steeringAngle = player.xxa * 24.0F;
    }

    @Override
    public double speedCap(LivingEntity driver, double forward, boolean floating) {
        // Caps are blocks per tick: 0 on land, 0.3 in reverse, and otherwise a cruise or boost
        // value chosen by type.
        if (!floating) {
            return 0.0;
        }
        if (forward < 0) {
            return 0.3;
        }
        boolean boost = driver != null
            && (driver.isSprinting() || entityData.get(BOOSTING));
        return nuclear() ? (boost ? 2.25 : 1.5) : (boost ? 1.75 : 1.1);
    }

    @Override
    public void travel(Vec3 input) {
        if (!canSimulateMovement()) {
            return;
        }
        double surface = waterSurface();
        boolean floating = Double.isFinite(surface);
        getAttribute(Attributes.STEP_HEIGHT).setBaseValue(stepHeight(floating));
        LivingEntity driver = getControllingPassenger();
        Vec3 old = getDeltaMovement();
        Vec3 horizontal = new Vec3(old.x, 0.0, old.z);
        // Thrust needs water, a driver, fuel and a non-zero throttle. Without any of these,
        // velocity decays by 0.94 on water, 0.60 on ground and 0.98 in air.
        boolean thrust = floating && driver != null && fuelTicks() > 0 && Math.abs(input.z) > 1.0E-3;
        if (thrust) {
            double cap = speedCap(driver, input.z, true);
            Vec3 target = new Vec3(0.0, 0.0, Mth.clamp(input.z, -1.0, 1.0) * cap)
                .yRot(-(float) Math.toRadians(getYRot()));
            Vec3 delta = target.subtract(horizontal);
            double acceleration = nuclear() ? 0.045 : 0.035;
            // Moves at most the acceleration per tick toward the target. From rest, an oil boat
            // reaches 1.75 after 50 ticks of 0.035.
            if (delta.length() > acceleration) {
                delta = delta.normalize().scale(acceleration);
            }
            horizontal = horizontal.add(delta);
        } else {
            horizontal = horizontal.scale(floating ? 0.94 : (onGround() ? 0.60 : 0.98));
        }
        // Caps the result even when coasting, so a velocity set from outside can never exceed the
        // type's top speed.
        double maximum = nuclear() ? 2.25 : 1.75;
        if (horizontal.length() > maximum) {
            horizontal = horizontal.normalize().scale(maximum);
        }

        double vertical = isNoGravity() ? old.y : (old.y - 0.08) * 0.98;
        if (floating) {
            // The spring pulls toward 0.18 below the surface, damped by 0.45 of the old vertical
            // speed. With a surface of 222.0, a y of 221.78 and no vertical speed, this gives 0.04
            // × 0.22 = 0.0088 upward, and it is always clamped to -0.12..0.22.
            vertical = Mth.clamp((surface - 0.18 - getY()) * 0.22 + old.y * 0.45, -0.12, 0.22);
        }
        setDeltaMovement(horizontal.x, vertical, horizontal.z);

        // Sub-steps are at most 0.2 blocks, so full speed cannot pass through a block in one tick.
        // 1.75 splits into ceil(8.75) = 9 steps.
        int steps = Math.max(1, (int)Math.ceil(horizontal.length() / 0.20));
        Vec3 movement = getDeltaMovement().scale(1.0 / steps);
        boolean blocked = false;
        for (int i = 0; i < steps; i++) {
            AABB destination = getBoundingBox().move(movement);
            boolean ready = true;
            // Converts the destination box to chunk coordinates with a shift by 4 and requires all
            // of them to be loaded before moving.
            for (int x = Mth.floor(destination.minX) >> 4;
                x <= Mth.floor(destination.maxX) >> 4; x++) {
                for (int z = Mth.floor(destination.minZ) >> 4;
                    z <= Mth.floor(destination.maxZ) >> 4; z++) {
                    ready &= level().hasChunk(x, z);
                }
            }
            if (!ready) {
                blocked = true;
                break;
            }
            move(MoverType.SELF, movement);
            if (horizontalCollision) {
                blocked = true;
                break;
            }
        }
        // Replaces the flag from the last move with whether any sub-step was cut short. A blocked
        // boat loses its horizontal speed but keeps its vertical speed.
        horizontalCollision = blocked;
        if (blocked) {
            setDeltaMovement(0.0, getDeltaMovement().y, 0.0);
        }
        if (onGround() && !floating) {
            setDeltaMovement(getDeltaMovement().multiply(1.0, 0.0, 1.0));
        }
    }

}
