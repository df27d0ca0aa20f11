/*
 * A squid mob that grows through synced size stages, eats fish and meat from a player's hand,
 * plays a short eating animation, breeds, and records how it died. setAge turns age into a synced
 * stage, and the client resizes the body from that stage. Feeding stores the eaten item and starts
 * a 24-tick timer, which baseTick counts down on the server while the render getters read it. The
 * dropped-food goal is built in registerGoals, ticked from baseTick and aiStep on the server only,
 * and saved with the breeding state.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class GiantSquidEntity extends Squid {
    /**
     * Ambient and eat cues play through this shared voice; before the hurt sound, playHurtSound
     * calls quiet(this, 60) on it.
     */
    private final MarineSounds.Voice marineVoice = new MarineSounds.Voice();
    private final GiantSquidBreeding breeding = new GiantSquidBreeding(this);

    public GiantSquidBreeding getBreedingState() {
        return breeding;
    }

    MarineSounds.Voice marineVoice() {
        return marineVoice;
    }

    @Override protected SoundEvent getAmbientSound() {
        return MarineSounds.event(this, MarineSounds.Cue.AMBIENT); }
    public void playAmbientSound() {
        marineVoice.play(this, MarineSounds.Cue.AMBIENT); }
    public int getAmbientSoundInterval() { return 400; }
    @Override protected SoundEvent getHurtSound(DamageSource source) {
        return MarineSounds.event(this, MarineSounds.Cue.HURT); }
    @Override protected void playHurtSound(DamageSource source) {
        marineVoice.quiet(this, 60);
        super.playHurtSound(source); }
    @Override protected SoundEvent getDeathSound() {
        return MarineSounds.event(this, MarineSounds.Cue.DEATH); }
    @Override protected float getSoundVolume() {
        // Babies are quieter and, in getVoicePitch below, higher pitched.
        return this.isBaby() ? 0.65F : 0.95F; }
    @Override public float getVoicePitch() {
        return this.isBaby() ? 1.14F : 1.0F; }

    /**
     * Defined as -1 until setAge first runs; getGrowthStage reads a negative value as the adult
     * stage.
     */
    private static final EntityDataAccessor<Integer> GROWTH_STAGE = SynchedEntityData.defineId(GiantSquidEntity.class, EntityDataSerializers.INT);

    public MarineGrowth.Species growthSpecies() { return MarineGrowth.Species.GIANT_SQUID; }

    protected int getBabyStartAge() { return MarineGrowth.birthAge(growthSpecies()); }

    @Override
    public void setAge(int age) {
        super.setAge(age);
        // The stage is recomputed on every age change and synced, so clients get the stage without
        // needing the age itself.
        this.entityData.set(GROWTH_STAGE, MarineGrowth.stage(growthSpecies(), age));
    }

    public int getGrowthStage() {
        int value = this.entityData.get(GROWTH_STAGE);
        // Maps the -1 default to the adult stage, so a squid whose age was never set counts as
        // grown.
        return value < 0 ? MarineGrowth.adultStage(growthSpecies()) : value;
    }

    public float getAgeScale() {
        // Reads the raw synced stage, including the -1 default, and hands it straight to
        // MarineGrowth.scale.
        return MarineGrowth.scale(growthSpecies(), this.entityData.get(GROWTH_STAGE));
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // A stage change can alter the body size, so the bounding box is rebuilt from
        // getDefaultDimensions.
        if (GROWTH_STAGE.equals(key)) this.refreshDimensions();
    }

    private static final EntityDataAccessor<Integer> PREDATION_TICKS = SynchedEntityData.defineId(GiantSquidEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<ItemStack> PREDATION_ITEM = SynchedEntityData.defineId(GiantSquidEntity.class, EntityDataSerializers.ITEM_STACK);
    /**
     * Assigned only in registerGoals; baseTick, aiStep, the save methods and droppedFoodCooldown
     * all call into it.
     */
    private MarineDroppedFoodGoal droppedFood;
    /**
     * Persisted, so a death already claimed by claimWhaleConsumption is not claimed again after a
     * reload.
     */
    private boolean consumptionHandled;
    /**
     * Kept only in memory and set on the first die call; claimWhaleConsumption compares against
     * it.
     */
    private DamageSource lethalSource;

    public GiantSquidEntity(EntityType<? extends GiantSquidEntity> type, Level world) { super(type, world); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(GROWTH_STAGE, -1);
        builder.define(PREDATION_TICKS, 0);
        builder.define(PREDATION_ITEM, ItemStack.EMPTY);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        this.droppedFood = new MarineDroppedFoodGoal(this);
        this.goalSelector.addGoal(0, this.droppedFood);
    }

    public boolean isDroppedFood(ItemStack stack) {
        return stack.is(Items.COD) || stack.is(Items.SALMON) || stack.is(Items.TROPICAL_FISH)
                || stack.is(Items.PUFFERFISH) || stack.is(Items.COOKED_COD) || stack.is(Items.COOKED_SALMON)
                || stack.is(Items.BEEF) || stack.is(Items.COOKED_BEEF)
                || stack.is(Items.PORKCHOP) || stack.is(Items.COOKED_PORKCHOP)
                || stack.is(Items.CHICKEN) || stack.is(Items.COOKED_CHICKEN)
                || stack.is(Items.MUTTON) || stack.is(Items.COOKED_MUTTON)
                || stack.is(Items.RABBIT) || stack.is(Items.COOKED_RABBIT);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack food = player.getItemInHand(hand);
        // Dead squids and non-food items get the plain squid interaction.
        if (!this.isAlive() || !this.isDroppedFood(food)) return super.mobInteract(player, hand);
        // On the client nothing is consumed, but SUCCESS is still returned so the hand swing
        // shows.
        if (this.level() instanceof ServerLevel world) {
            // The copy is taken before consume, which shrinks the held stack and could leave it
            // empty.
            ItemStack eaten = food.copyWithCount(1);
            food.consume(1, player);
            this.heal(2.0F);
            this.swallowDroppedFood(eaten);
            world.sendParticles(ParticleTypes.HEART, this.getX(), this.getY() + this.getBbHeight() * 0.6,
                    this.getZ(), 3, 0.35, 0.2, 0.35, 0.02);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Kind 7 while the eating timer runs, otherwise 0; getPredationItem shows the item only under
     * kind 7.
     */
    public int getPredationKind() { return this.entityData.get(PREDATION_TICKS) > 0 ? 7 : 0; }

    public ItemStack getPredationItem() {
        return this.getPredationKind() == 7 ? this.entityData.get(PREDATION_ITEM) : ItemStack.EMPTY;
    }

    public float getPredationAnimation(float partialTick) {
        float ticks = Math.max(0.0F, this.entityData.get(PREDATION_TICKS) - partialTick);
        // A sine hump over the 24-tick timer: at 24 ticks sin(π)≈0, at 12 ticks sin(π/2)=1, near 0
        // ticks it falls back toward 0.
        return ticks <= 0.0F ? 0.0F : Mth.sin(ticks / 24.0F * (float) Math.PI);
    }

    public float getPredationProgress(float partialTick) {
        int ticks = this.entityData.get(PREDATION_TICKS);
        // Runs from 0 to 1 as the timer drains; for example, ticks 12 with partialTick 0.5 gives
        // 12.5/24≈0.52.
        return ticks > 0 ? Mth.clamp((24 - ticks + partialTick) / 24.0F, 0.0F, 1.0F) : 0.0F;
    }

    void swallowDroppedFood(ItemStack item) {
        this.breeding.onMeal();
        this.marineVoice.play(this, MarineSounds.Cue.EAT);
        // A single-item copy is synced, so the animation never shows the whole held stack.
        this.entityData.set(PREDATION_ITEM, item.copyWithCount(1));
        this.entityData.set(PREDATION_TICKS, 24);
    }

    int droppedFoodCooldown() { return this.droppedFood.cooldown(); }

    public Vec3 mouthPosition() {
        // With AI the yaw is turned 180 degrees and the pitch comes from body rotation plus 90;
        // without AI the plain head rotations are used.
        double yaw = Math.toRadians(this.getYRot() + (this.isNoAi() ? 0 : 180));
        double pitch = Math.toRadians(this.isNoAi() ? this.getXRot() : this.xBodyRot + 90.0F);
        // The mouth offset grows with size; at age scale 2 it is -0.25 along the facing direction.
        double forward = -0.125 * this.getAgeScale();
        return this.position().add(-Math.sin(yaw) * forward * Math.cos(pitch), this.getBbHeight() * 0.5 - forward * Math.sin(pitch), Math.cos(yaw) * forward * Math.cos(pitch));
    }

    @Override
    public void baseTick() {
        super.baseTick();
        // Breeding, the food goal and the eating timer run only on the server; a full meal drains
        // from 24 to 0 in 24 ticks.
        if (!(this.level() instanceof ServerLevel)) return;
        this.breeding.tickServer();
        this.droppedFood.baseTick();
        int ticks = this.entityData.get(PREDATION_TICKS);
        if (ticks > 0) this.entityData.set(PREDATION_TICKS, ticks - 1);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level() instanceof ServerLevel) this.droppedFood.afterSquidAiStep();
    }

    public static AttributeSupplier.Builder attributes() {
        // Raises squid defaults to 40 health and 0.65 knockback resistance.
        return Squid.createAttributes().add(Attributes.MAX_HEALTH, 40.0).add(Attributes.KNOCKBACK_RESISTANCE, 0.65);
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        return this.getType().getDimensions().scale(this.getAgeScale());
    }

    @Override
    public GiantSquidEntity getBreedOffspring(ServerLevel world, AgeableMob partner) {
        return MarineLife.GIANT_SQUID.create(world, EntitySpawnReason.BREEDING);
    }

    boolean claimWhaleConsumption(DamageSource lethalSource) {
        // Succeeds at most once, only after death, and only when passed the same DamageSource
        // instance that die recorded, since != compares references.
        if (this.isAlive() || this.consumptionHandled || this.lethalSource != lethalSource) return false;
        this.consumptionHandled = true;
        return true;
    }

    @Override
    public void die(DamageSource source) {
        // The first recorded source is kept if die runs more than once.
        if (this.lethalSource == null) this.lethalSource = source;
        super.die(source);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("WhaleConsumptionHandled", this.consumptionHandled);
        this.droppedFood.write(output);
        this.breeding.write(output);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.consumptionHandled = input.getBooleanOr("WhaleConsumptionHandled", false);
        this.droppedFood.read(input);
        this.breeding.read(input);
    }

    public static boolean checkSpawnRules(EntityType<GiantSquidEntity> type, ServerLevelAccessor world,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        int sea = world.getSeaLevel();
        // Requires depth: at least 8 blocks above the world floor and at least 16 below sea level,
        // for example y ≤ 47 when sea level is 63.
        if (pos.getY() < world.getMinY() + 8 || pos.getY() > sea - 16) return false;
        // Samples 27 points in a 5×5 column from y-2 to y+3, and all of them must be water.
        for (int x : new int[]{-2, 0, 2})
            for (int z : new int[]{-2, 0, 2})
                for (int y : new int[]{-2, 0, 3})
                    if (!world.getFluidState(pos.offset(x, y, z)).is(FluidTags.WATER)) return false;
        return true;
    }
}
