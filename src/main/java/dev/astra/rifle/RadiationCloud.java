/*
 * A gravity-free entity that counts down a lifetime and, once per second on the server, deals 1
 * point of radiation damage to living entities inside its radius. Damage is skipped when a block
 * tagged as shielding lies on the line from the cloud to the target's bounding-box center. The
 * server advances cloudAge and remaining each tick and pushes them through synced entity data
 * every 20 ticks. Between those updates the client advances its own visual age. configure sets
 * lifetime, damage window and radius after construction, and save data restores them, deriving
 * missing keys from the radius.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RadiationCloud extends Entity {
    public static final TagKey<Block> SHIELDING = TagKey.create(Registries.BLOCK, AstraRifle.id("radiation_shielding"));
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, AstraRifle.id("radiation"));
    private static final EntityDataAccessor<Integer> CLOUD_AGE =
            SynchedEntityData.defineId(RadiationCloud.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> CLOUD_REMAINING =
            SynchedEntityData.defineId(RadiationCloud.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> VISUAL_SCALE =
            SynchedEntityData.defineId(RadiationCloud.class, EntityDataSerializers.FLOAT);
    public static final int NORMAL_DURATION = 3600;
    public static final int THERMONUCLEAR_DURATION = 6000;
    private int remaining = NORMAL_DURATION;
    /**
     * Damage window in ticks, kept apart from the lifetime: when it hits 0 damage stops, but the
     * cloud and its ash particles stay until remaining runs out.
     */
    private int radiationRemaining = 20 * 60;
    private float radius = 24f;
    private int cloudAge;
    private int clientVisualAge;
    /**
     * Starts at -1 so the first synced age a client sees always counts as new and resets
     * clientVisualAge.
     */
    private int lastSyncedAge = -1;

    public RadiationCloud(EntityType<? extends RadiationCloud> type, Level world) {
        super(type, world);
        setNoGravity(true);
    }

    @Override public boolean hurtServer(ServerLevel world, DamageSource source, float amount) { return false; }
    public int remaining() { return remaining; }
    public float radius() { return radius; }
    public float visualScale() { return entityData.get(VISUAL_SCALE); }
    public int radiationRemaining() { return radiationRemaining; }
    /**
     * Duration is clamped to 1..6000 ticks, and the damage window is 1800 ticks for fallout radii
     * above 24 or 1200 otherwise, never longer than the lifetime; e.g. configure(6000, 40f, 2f)
     * gives remaining 6000, radiationRemaining 1800, radius 40.
     */
    public void configure(int duration, float falloutRadius, float scale) {
        remaining = Mth.clamp(duration, 1, THERMONUCLEAR_DURATION);
        radiationRemaining = Math.min(remaining, falloutRadius > 24f ? 30 * 60 : 20 * 60);
        radius = Mth.clamp(falloutRadius, 1f, 48f);
        entityData.set(CLOUD_REMAINING, remaining);
        entityData.set(VISUAL_SCALE, Mth.clamp(scale, 1f, 3f));
    }
    public int visualAge() { return level().isClientSide() ? clientVisualAge : cloudAge; }
    /**
     * On the client, remaining is estimated as the last synced value minus ticks since that sync;
     * e.g. synced 1000 at age 200 with a client age of 210 gives 990, floored at 0.
     */
    public int visualRemaining() {
        return level().isClientSide()
                ? Math.max(0, entityData.get(CLOUD_REMAINING) - (clientVisualAge - entityData.get(CLOUD_AGE)))
                : remaining;
    }
    /**
     * Renders out to 1024 blocks, compared as a squared distance.
     */
    @Override public boolean shouldRenderAtSqrDistance(double distance) { return distance < 1024.0 * 1024.0; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(CLOUD_AGE, 0);
        builder.define(CLOUD_REMAINING, NORMAL_DURATION);
        builder.define(VISUAL_SCALE, 1f);
    }

    /**
     * Samples the segment at four points per block including both ends; a 10-block line gives 40
     * steps and 41 samples, and a zero-length line still checks the start block twice.
     */
    public static boolean shielded(Level world, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        int steps = Math.max(1, (int) Math.ceil(delta.length() * 4.0));
        for (var i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.containing(from.add(delta.scale(i / (double) steps)));
            if (world.getBlockState(pos).is(SHIELDING)) return true;
        }
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            int synced = entityData.get(CLOUD_AGE);
            if (synced != lastSyncedAge) { clientVisualAge = synced; lastSyncedAge = synced; }
            else clientVisualAge++;
            return;
        }
        // The pattern binding supplies the ServerLevel needed for damage and particles.
        if (!(level() instanceof ServerLevel world)) return;
        cloudAge++;
        if (cloudAge % 20 == 0) {
            entityData.set(CLOUD_AGE, cloudAge);
            // Sends remaining - 1 because the decrement below happens after this sync in the same
            // tick.
            entityData.set(CLOUD_REMAINING, Math.max(0, remaining - 1));
        }
        if (--remaining <= 0) { discard(); return; }
        if (radiationRemaining > 0) radiationRemaining--;
        // Damage and particles run only on every 20th entity tick.
        if (tickCount % 20 != 0) return;
        Vec3 center = position();
        // getOrThrow fails if the radiation damage type is not registered.
        DamageSource source = new DamageSource(world.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DAMAGE));
        if (radiationRemaining > 0) {
            // The query box is a cube around the center; the distance check below trims it to a
            // sphere, and creative players are skipped.
            for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class,
                    new AABB(center, center).inflate(radius), e -> e.isAlive() && !e.isSpectator())) {
                if ((target instanceof Player player && player.isCreative())
                        || target.getBoundingBox().getCenter().distanceToSqr(center) > radius * radius
                        || shielded(world, center, target.getBoundingBox().getCenter())) continue;
                target.hurtServer(world, source, 1f);
            }
        }
        // Ash spread scales with the radius and keeps appearing after the damage window ends.
        world.sendParticles(ParticleTypes.ASH, center.x, center.y + 1, center.z, 5,
                radius * 0.35, 1.0, radius * 0.35, 0.005);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput view) {
        view.putInt("Remaining", remaining);
        view.putInt("RadiationRemaining", radiationRemaining);
        view.putFloat("Radius", radius);
        view.putInt("CloudAge", cloudAge);
        view.putFloat("VisualScale", visualScale());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput view) {
        // A missing Remaining falls back to 1200 ticks.
        remaining = Mth.clamp(view.getIntOr("Remaining", 20 * 60), 1, THERMONUCLEAR_DURATION);
        radius = Mth.clamp(view.getFloatOr("Radius", 24f), 1f, 48f);
        // Without saved age or damage window, these are rebuilt from the radius-based window; e.g.
        // radius 30 and Remaining 1000 give window 1800, cloudAge 800 and radiationRemaining
        // min(1000, 1000) = 1000.
        int legacyDuration = radius > 24f ? 30 * 60 : 20 * 60;
        cloudAge = Math.max(0, view.getIntOr("CloudAge", legacyDuration - remaining));
        radiationRemaining = Mth.clamp(
                view.getIntOr("RadiationRemaining", Math.min(remaining, Math.max(0, legacyDuration - cloudAge))),
                0, legacyDuration);
        // Pushes the restored values into synced data so clients start from the loaded state.
        entityData.set(CLOUD_AGE, cloudAge);
        entityData.set(CLOUD_REMAINING, remaining);
        entityData.set(VISUAL_SCALE, Mth.clamp(view.getFloatOr("VisualScale", 1f), 1f, 3f));
    }
}
