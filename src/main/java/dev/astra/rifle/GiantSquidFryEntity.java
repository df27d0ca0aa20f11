/*
 * A larval giant squid that ages from -72000 to 0 through three 24000-tick stages, then replaces
 * itself with a GiantSquidEntity. setAge clamps the age and syncs both the stage and the raw age,
 * so clients can size it smoothly and name it by stage. Its body size comes from the giant squid
 * type's dimensions, scaled by interpolating between four scale knots. It can be caught in a
 * stage-specific bucket that carries its age and age lock, and a bucketed fry is kept from
 * despawning.
 */
package dev.astra.rifle;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Bucketable;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class GiantSquidFryEntity extends Squid implements Bucketable {
    public static final int LARVAL_STAGES = 3;
    /**
     * Three stages of 24000 ticks each make 72000.
     */
    public static final int BIRTH_AGE = -72000;
    /**
     * Four knots bound the three stages; the last is taken from MarineGrowth.scale for giant squid
     * stage 0.
     */
    private static final float[] VISUAL_SCALE_KNOTS = {0.06F, 0.14F, 0.25F,
            MarineGrowth.scale(MarineGrowth.Species.GIANT_SQUID, 0)};
    private static final EntityDataAccessor<Integer> GROWTH_STAGE = SynchedEntityData.defineId(GiantSquidFryEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> GROWTH_AGE = SynchedEntityData.defineId(GiantSquidFryEntity.class, EntityDataSerializers.INT);

    private boolean fromBucket;
    private boolean conversionStarted;

    public GiantSquidFryEntity(EntityType<? extends GiantSquidFryEntity> type, Level world) {
        super(type, world);
        // Setting the age here fills both synced growth values from the start.
        this.setAge(BIRTH_AGE);
    }

    public static AttributeSupplier.Builder attributes() {
        return Squid.createAttributes().add(Attributes.MAX_HEALTH, 6.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(GROWTH_STAGE, 0);
        builder.define(GROWTH_AGE, BIRTH_AGE);
    }

    protected int getBabyStartAge() { return BIRTH_AGE; }

    @Override
    public void setAge(int age) {
        // Ages above 0 are clamped to 0, which aiStep then treats as the signal to convert.
        int larvalAge = Mth.clamp(age, BIRTH_AGE, 0);
        super.setAge(larvalAge);
        // Traces: -72000 gives floorDiv -3 and stage 0; -48000 gives stage 1; -1 gives floorDiv
        // -1, so 2; 0 gives 3, capped to 2.
        this.entityData.set(GROWTH_STAGE, Math.min(LARVAL_STAGES - 1, Math.max(0, LARVAL_STAGES + Math.floorDiv(larvalAge, 24000))));
        this.entityData.set(GROWTH_AGE, larvalAge);
    }

    public int getGrowthStage() {
        return Mth.clamp(this.entityData.get(GROWTH_STAGE), 0, LARVAL_STAGES - 1);
    }

    public float getVisualScale() { return visualScaleAtAge(this.entityData.get(GROWTH_AGE)); }

    public float getVisualScale(float partialTick) {
        float age = this.entityData.get(GROWTH_AGE);
        // Adds the partial tick only while the fry is still growing, so rendering eases between
        // ticks without moving a frozen or dead fry.
        if (this.isAlive() && !this.isAgeLocked() && age < 0.0F) age += Mth.clamp(partialTick, 0.0F, 1.0F);
        return visualScaleAtAge(age);
    }

    public int getSyncedGrowthAge() { return this.entityData.get(GROWTH_AGE); }

    public static float visualScaleAtAge(float age) {
        // For example, age -60000 gives progress 0.5, span 0, and a lerp halfway from 0.06 to
        // 0.14, which is 0.10; age 0 gives progress 3, capped to span 2, landing on the last knot.
        float progress = (Mth.clamp(age, BIRTH_AGE, 0.0F) - BIRTH_AGE) / 24000.0F;
        int span = Math.min(LARVAL_STAGES - 1, (int) progress);
        return Mth.lerp(progress - span, VISUAL_SCALE_KNOTS[span], VISUAL_SCALE_KNOTS[span + 1]);
    }

    /**
     * Fixed at 1; size comes from the visual scale in getDefaultDimensions instead.
     */
    @Override public float getAgeScale() { return 1.0F; }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // Uses the giant squid's dimensions, not this type's, so the scale knots are fractions of
        // the giant squid size.
        return MarineLife.GIANT_SQUID.getDimensions().scale(this.getVisualScale());
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSquared) {
        double bodySize = this.getBoundingBox().getSize();
        // Falls back to size 1 for a NaN box; with the max(1, …) floor, even a tiny fry renders
        // out to 64 blocks times the view scale.
        if (Double.isNaN(bodySize)) bodySize = 1.0;
        double distance = Math.max(1.0, bodySize) * 64.0 * this.getViewScale();
        return distanceSquared < distance * distance;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (GROWTH_STAGE.equals(key) || GROWTH_AGE.equals(key)) this.refreshDimensions();
    }

    @Override
    protected Component getTypeName() {
        // Stage 0 maps to the key suffix stage_1.
        return Component.translatable("entity.yueyue.giant_squid_fry.stage_" + (this.getGrowthStage() + 1));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel world)) return;
        // Server only; the flag stops a second conversion from starting while one is under way.
        if (this.isAlive() && !this.isRemoved() && this.getAge() >= 0 && !this.conversionStarted) this.growIntoJuvenile(world);
    }

    private void growIntoJuvenile(ServerLevel world) {
        GiantSquidEntity juvenile = MarineLife.GIANT_SQUID.create(world, EntitySpawnReason.CONVERSION);
        if (juvenile == null) return;
        juvenile.copyPosition(this);
        juvenile.setAge(MarineGrowth.birthAge(MarineGrowth.Species.GIANT_SQUID));
        juvenile.setCustomName(this.getCustomName());
        juvenile.setCustomNameVisible(this.isCustomNameVisible());
        juvenile.setNoAi(this.isNoAi());
        juvenile.setNoGravity(this.isNoGravity());
        juvenile.setSilent(this.isSilent());
        juvenile.setGlowingTag(this.hasGlowingTag());
        juvenile.setPermanentlyInvulnerable(this.isPermanentlyInvulnerable());
        // Keeps the health fraction, for example 3 of 6 becomes half of the juvenile's maximum.
        juvenile.setHealth(juvenile.getMaxHealth() * Mth.clamp(this.getHealth() / this.getMaxHealth(), 0.0F, 1.0F));
        // A bucketed or already persistent fry yields a persistent juvenile.
        if (this.fromBucket || this.isPersistenceRequired()) juvenile.setPersistenceRequired();
        this.conversionStarted = true;
        if (world.addFreshEntity(juvenile)) {
            this.discard();
        } else {
            /* The juvenile was not added, so the fry stays and may try again. */
            this.conversionStarted = false;
        }
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel world, AgeableMob partner) { return null; }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Tries bucket pickup first and falls back to normal squid interaction when nothing is
        // picked up.
        return Bucketable.bucketMobPickup(player, hand, this).orElseGet(() -> super.mobInteract(player, hand));
    }

    @Override public boolean fromBucket() { return this.fromBucket; }

    @Override
    public void setFromBucket(boolean value) {
        this.fromBucket = value;
        // Setting the flag forces persistence; clearing it leaves persistence as it was.
        if (value) this.setPersistenceRequired();
    }

    @Override
    public void saveToBucketTag(ItemStack stack) {
        Bucketable.saveDefaultDataToBucketTag(this, stack);
        CustomData.update(DataComponents.BUCKET_ENTITY_DATA, stack, tag -> {
            // Age and age lock are added to the default bucket data, so a released fry resumes at
            // the same point.
            tag.putInt("Age", this.getAge());
            tag.putBoolean("AgeLocked", this.isAgeLocked());
        });
    }

    @Override
    public void loadFromBucketTag(CompoundTag tag) {
        Bucketable.loadDefaultDataFromBucketTag(this, tag);
        // A missing Age starts the fry at birth; out-of-range values are clamped by setAge.
        this.setAge(tag.getIntOr("Age", BIRTH_AGE));
        this.setAgeLocked(tag.getBooleanOr("AgeLocked", false));
        this.setFromBucket(true);
    }

    public static CompoundTag bucketDefaults(int stage) {
        CompoundTag tag = new CompoundTag();
        // Stage 0 gives -72000, stage 1 gives -48000, and stage 2 gives -24000; other stages are
        // clamped into 0–2.
        tag.putInt("Age", BIRTH_AGE + Mth.clamp(stage, 0, LARVAL_STAGES - 1) * 24000);
        return tag;
    }

    /**
     * The bucket item depends on the current stage.
     */
    @Override public ItemStack getBucketItemStack() { return new ItemStack(GiantSquidNursery.fryBucket(this.getGrowthStage())); }
    @Override public SoundEvent getPickupSound() { return SoundEvents.BUCKET_FILL_FISH; }
    @Override public boolean requiresCustomPersistence() { return this.fromBucket || super.requiresCustomPersistence(); }
    /**
     * Despawns at distance only if it is neither bucketed nor named.
     */
    @Override public boolean removeWhenFarAway(double distance) { return !this.fromBucket && !this.hasCustomName(); }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("FromBucket", this.fromBucket);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Goes through setFromBucket so a saved true also restores persistence.
        this.setFromBucket(input.getBooleanOr("FromBucket", false));
    }
}
