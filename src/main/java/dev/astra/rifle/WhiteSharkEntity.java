/*
 * Defines an ocean predator mob that steers through a custom move control, lines its mouth up on
 * prey before biting, and runs from nearby adult orcas. Server-side ticking in baseTick and
 * customServerAiStep counts down cooldowns, picks prey and copies stranding state into synced
 * fields. Client-facing getters turn those fields into bite, predation, stranding and fleeing
 * animations. The target set by customServerAiStep or hurtServer drives SwimAndHuntGoal, while
 * FleeOrcaGoal fills fearedOrca, which blocks hunting for as long as that orca lives. The
 * dropped-food goal is created in registerGoals and is then ticked, saved and loaded together with
 * the stranding state and the feeding cooldown.
 */
package dev.astra.rifle;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * White shark: patrols open water, hunts fish and squid, fights back when
 * hurt, and flees from adult orcas.
 */
public final class WhiteSharkEntity extends Animal {
    /**
     * Per-shark voice object that ambient, hunt and eat cues are routed through; playHurtSound
     * calls quiet on it before the vanilla hurt sound plays.
     */
    private final MarineSounds.Voice marineVoice = new MarineSounds.Voice();

    MarineSounds.Voice marineVoice() {
        return marineVoice;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return MarineSounds.event(this, MarineSounds.Cue.AMBIENT);
    }

    /**
     * Replaces the vanilla ambient playback, so the voice plays the cue instead of the event
     * returned by getAmbientSound being played directly.
     */
    @Override
    public void playAmbientSound() {
        marineVoice.play(this, MarineSounds.Cue.AMBIENT);
    }

    /**
     * This is far above the vanilla default of 80, so ambient cues come much less often.
     */
    @Override
    public int getAmbientSoundInterval() {
        return 420;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return MarineSounds.event(this, MarineSounds.Cue.HURT);
    }

    @Override
    protected void playHurtSound(DamageSource source) {
        marineVoice.quiet(this, 60);
        super.playHurtSound(source);
    }

    @Override
    protected SoundEvent getDeathSound() {
        return MarineSounds.event(this, MarineSounds.Cue.DEATH);
    }

    /**
     * Babies are quieter (0.65 against 0.95), and getVoicePitch raises their pitch to 1.14.
     */
    @Override
    protected float getSoundVolume() {
        return isBaby() ? 0.65F : 0.95F;
    }

    @Override
    public float getVoicePitch() {
        return isBaby() ? 1.14F : 1.0F;
    }

    /**
     * Synced growth stage, defined as -1 until setAge first stores a real stage; getGrowthStage
     * and getAgeScale read it differently.
     */
    private static final EntityDataAccessor<Integer> GROWTH_STAGE =
            SynchedEntityData.defineId(WhiteSharkEntity.class, EntityDataSerializers.INT);

    public MarineGrowth.Species growthSpecies() {
        return MarineGrowth.Species.WHITE_SHARK;
    }

    protected int getBabyStartAge() {
        return MarineGrowth.birthAge(growthSpecies());
    }

    @Override
    public void setAge(int age) {
        // Every age change recomputes the stage and pushes it to clients, and onSyncedDataUpdated
        // then resizes the bounding box.
        super.setAge(age);
        entityData.set(GROWTH_STAGE, MarineGrowth.stage(growthSpecies(), age));
    }

    public int getGrowthStage() {
        int stage = entityData.get(GROWTH_STAGE);
        // A negative stored stage, meaning the -1 default before any setAge, is reported as the
        // species' adult stage.
        return stage < 0 ? MarineGrowth.adultStage(growthSpecies()) : stage;
    }

    public float getAgeScale() {
        // The raw stored value, including a -1 default, goes straight to MarineGrowth.scale rather
        // than through getGrowthStage.
        return MarineGrowth.scale(growthSpecies(), entityData.get(GROWTH_STAGE));
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // SynchedEntityData calls this hook on the server when a value is set and on the client
        // when it arrives, so both sides keep the hitbox in step with growth.
        if (GROWTH_STAGE.equals(key)) {
            refreshDimensions();
        }
    }

    /**
     * Bite countdown, set to 12 when a bite starts and lowered once per server AI step;
     * getAttackAnimation reads it.
     */
    private static final EntityDataAccessor<Integer> BITE_TICKS =
            SynchedEntityData.defineId(WhiteSharkEntity.class, EntityDataSerializers.INT);
    /**
     * Kind of the current eating animation: 0 means none, 7 means a dropped item held in
     * PREDATION_ITEM, and other values come from MarinePredation.kind.
     */
    private static final EntityDataAccessor<Integer> PREDATION_KIND =
            SynchedEntityData.defineId(WhiteSharkEntity.class, EntityDataSerializers.INT);
    /**
     * Eating countdown, set to 24 and lowered in baseTick; the kind is reset to 0 on the tick it
     * reaches zero.
     */
    private static final EntityDataAccessor<Integer> PREDATION_TICKS =
            SynchedEntityData.defineId(WhiteSharkEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<ItemStack> PREDATION_ITEM =
            SynchedEntityData.defineId(WhiteSharkEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Boolean> FLEEING_ORCA =
            SynchedEntityData.defineId(WhiteSharkEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * STRANDED and STRUGGLE_TICKS copy the stranding helper's state on every server baseTick so
     * clients can animate it.
     */
    private static final EntityDataAccessor<Boolean> STRANDED =
            SynchedEntityData.defineId(WhiteSharkEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> STRUGGLE_TICKS =
            SynchedEntityData.defineId(WhiteSharkEntity.class, EntityDataSerializers.INT);
    /**
     * Mouth offset from the body's mid-height point at scale 1, in blocks along the body's up and
     * forward axes; mouthPosition and the hunt alignment both multiply it by getAgeScale.
     */
    private static final double MOUTH_UP = -0.100193913;
    private static final double MOUTH_FORWARD = 2.235294;
    private final MarineStranding stranding = new MarineStranding();
    /** Ticks until the shark can hunt again; refreshed when it eats. */
    private int feedingCooldown;
    /** Ticks until the next bite. */
    private int attackCooldown;
    /** Remaining time in which a provoker is treated as a valid target. */
    private int retaliationTicks;
    /**
     * Set at most once by claimLiverForOrca and saved, so a reload cannot grant a second claim.
     */
    private boolean liverClaimed;
    /**
     * First damage source passed to die; claimLiverForOrca compares against it by identity.
     */
    private DamageSource lethalSource;
    /**
     * Nearest adult orca chosen by FleeOrcaGoal.canUse and cleared in its stop; customServerAiStep
     * suspends hunting while it is alive.
     */
    private WhaleEntity fearedOrca;
    /**
     * Assigned only in registerGoals, so baseTick, droppedFoodCooldown, saving and loading rely on
     * that having run first.
     */
    private MarineDroppedFoodGoal droppedFood;

    public WhiteSharkEntity(EntityType<? extends WhiteSharkEntity> type, Level level) {
        super(type, level);
        // Movement comes from SharkMoveControl setting velocity directly, together with the
        // drag-only travelInWater and the water-bound navigation.
        moveControl = new SharkMoveControl();
        lookControl = new OceanLookControl(this);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(GROWTH_STAGE, -1);
        builder.define(BITE_TICKS, 0);
        builder.define(PREDATION_KIND, 0);
        builder.define(PREDATION_TICKS, 0);
        builder.define(PREDATION_ITEM, ItemStack.EMPTY);
        builder.define(FLEEING_ORCA, false);
        builder.define(STRANDED, false);
        builder.define(STRUGGLE_TICKS, 0);
    }

    /**
     * Runs as a half sine over the 12 bite ticks: 12 gives sin(pi)=0, 6 gives sin(pi/2)=1, 0 gives
     * 0, so the jaw opens and closes once; subtracting partialTick smooths frames between ticks.
     */
    public float getAttackAnimation(float partialTick) {
        float ticks = Math.max(0F, entityData.get(BITE_TICKS) - partialTick);
        return ticks <= 0F ? 0F : Mth.sin(ticks / 12F * Mth.PI);
    }

    /**
     * A stale kind is hidden once the countdown has run out.
     */
    public int getPredationKind() {
        return entityData.get(PREDATION_TICKS) > 0 ? entityData.get(PREDATION_KIND) : 0;
    }

    public float getPredationAnimation(float partialTick) {
        float ticks = Math.max(0F, entityData.get(PREDATION_TICKS) - partialTick);
        return ticks <= 0F ? 0F : Mth.sin(ticks / 24F * Mth.PI);
    }

    /**
     * Rises from 0 to 1 over the 24-tick eat: 24 ticks left with partialTick 0 gives 0, 12 left
     * gives 0.5, and 1 left with partialTick 1 gives 1, clamped to that range.
     */
    public float getPredationProgress(float partialTick) {
        int ticks = entityData.get(PREDATION_TICKS);
        return ticks > 0 ? Mth.clamp((24F - ticks + partialTick) / 24F, 0F, 1F) : 0F;
    }

    public ItemStack getPredationItem() {
        return getPredationKind() == 7
                ? entityData.get(PREDATION_ITEM)
                : ItemStack.EMPTY;
    }

    /**
     * Starts the dropped-item eating animation: a one-item copy for display, kind 7 and a 24-tick
     * predation countdown, plus a 12-tick bite.
     */
    void swallowDroppedFood(ItemStack item) {
        marineVoice.play(this, MarineSounds.Cue.EAT);
        entityData.set(PREDATION_ITEM, item.copyWithCount(1));
        entityData.set(PREDATION_KIND, 7);
        entityData.set(PREDATION_TICKS, 24);
        entityData.set(BITE_TICKS, 12);
    }

    int droppedFoodCooldown() {
        return droppedFood.cooldown();
    }

    public boolean isFleeingOrca() {
        return entityData.get(FLEEING_ORCA);
    }

    public boolean isStranded() {
        return entityData.get(STRANDED);
    }

    /**
     * Runs as a half sine over 16 struggle ticks, and is 0 whenever the shark is not stranded,
     * whatever the tick count.
     */
    public float getStrandingAnimation(float partialTick) {
        float ticks = Math.max(0F, entityData.get(STRUGGLE_TICKS) - partialTick);
        return isStranded() && ticks > 0F ? Mth.sin(ticks / 16F * Mth.PI) : 0F;
    }

    protected void playEatingSound() {
        marineVoice.play(this, MarineSounds.Cue.EAT);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // While stranded every player interaction passes, so feeding and breeding by hand are
        // blocked.
        return isStranded()
                ? InteractionResult.PASS
                : super.mobInteract(player, hand);
    }

    @Override
    public boolean doHurtTarget(ServerLevel world, Entity target) {
        // A stranded shark cannot bite; the hunt cue plays only when the vanilla attack actually
        // lands.
        if (isStranded()) return false;
        boolean hit = super.doHurtTarget(world, target);
        if (hit) {
            marineVoice.play(this, MarineSounds.Cue.HUNT);
        }
        return hit;
    }

    public static AttributeSupplier.Builder attributes() {
        return createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.MOVEMENT_SPEED, 1.2D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5D);
    }

    /**
     * Tilts the scaled offset by pitch, then turns it by yaw with Minecraft's convention that yaw
     * 0 faces +Z. Example at scale 1, yaw 0, pitch 0: the mouth sits at the position plus (0, half
     * height - 0.1002, 2.2353). At yaw 90 the forward part points toward -X, and a positive
     * (downward) pitch moves the mouth lower.
     */
    public Vec3 mouthPosition() {
        double scale = getAgeScale();
        double yaw = Math.toRadians(getYRot()), pitch = Math.toRadians(getXRot());
        double up = MOUTH_UP * scale, forward = MOUTH_FORWARD * scale;
        double tiltedUp = up * Math.cos(pitch) - forward * Math.sin(pitch);
        double tiltedForward = up * Math.sin(pitch) + forward * Math.cos(pitch);
        return position().add(-Math.sin(yaw) * tiltedForward,
                getBbHeight() * 0.5D + tiltedUp, Math.cos(yaw) * tiltedForward);
    }

    /**
     * Needs a dead adult whose recorded lethal source is this exact object, dealt as a melee mob
     * attack by the given orca. The claim is then used up even when the mob-drops game rule is
     * off, in which case false is returned, so each shark yields true at most once.
     */
    public boolean claimLiverForOrca(WhaleEntity orca, DamageSource source) {
        if (isAlive() || isBaby() || liverClaimed || lethalSource != source
                || source.getEntity() != orca || !source.is(DamageTypes.MOB_ATTACK)
                || orca.getKind() != WhaleEntity.Kind.ORCA) return false;
        liverClaimed = true;
        return level() instanceof ServerLevel world
                && world.getGameRules().get(GameRules.MOB_DROPS);
    }

    @Override
    public void die(DamageSource source) {
        // Later die calls keep the first recorded source, which the identity check in
        // claimLiverForOrca depends on.
        if (lethalSource == null) lethalSource = source;
        super.die(source);
    }

    @Override
    protected void dropFromLootTable(ServerLevel world, DamageSource source, boolean byPlayer) {
        // Babies never drop loot-table items.
        if (isBaby()) return;
        super.dropFromLootTable(world, source, byPlayer);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new WaterBoundPathNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FleeOrcaGoal());
        droppedFood = new MarineDroppedFoodGoal(this);
        goalSelector.addGoal(1, droppedFood);
        goalSelector.addGoal(2, new SwimAndHuntGoal());
    }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    public boolean isPushedByFluid() {
        // Currents do not push the shark, leaving its velocity entirely to its own controls.
        return false;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public boolean checkSpawnObstruction(LevelReader world) {
        // The default Mob check also rejects any liquid in the box; this keeps only the collision
        // test, so spawning inside water is allowed.
        return world.isUnobstructed(this);
    }

    @Override
    public int getMaxSpawnClusterSize() {
        return 2;
    }

    /**
     * Pathfinding and random movement weigh water blocks at 10 and every other block at -10.
     */
    @Override
    public float getWalkTargetValue(BlockPos pos, LevelReader world) {
        return world.getFluidState(pos).is(FluidTags.WATER) ? 10F : -10F;
    }

    /**
     * Example with sea level 63: y from 23 to 59 passes, and then all 27 grid points must be
     * water.
     */
    public static boolean checkSpawnRules(EntityType<WhiteSharkEntity> type,
            ServerLevelAccessor world, EntitySpawnReason reason, BlockPos pos,
            RandomSource random) {
        // Spawn only between 4 and 40 blocks below sea level.
        if (pos.getY() < world.getSeaLevel() - 40 || pos.getY() > world.getSeaLevel() - 4)
            return false;
        // Every point of a 3x3x3 grid (offsets -2, 0, 2 on each axis) must be water.
        for (int ox : new int[]{-2, 0, 2}) {
            for (int oz : new int[]{-2, 0, 2}) {
                for (int oy : new int[]{-2, 0, 2}) {
                    if (!world.getFluidState(pos.offset(ox, oy, oz)).is(FluidTags.WATER))
                        return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // This sets which items start breeding through the inherited Animal interaction.
        return stack.is(ItemTags.FISHES) || stack.is(ItemTags.MEAT)
                || stack.is(Items.COOKED_COD) || stack.is(Items.COOKED_SALMON)
                || stack.is(OceanContent.RAW_WHALE_MEAT)
                || stack.is(OceanContent.COOKED_WHALE_MEAT);
    }

    @Override
    public WhiteSharkEntity getBreedOffspring(ServerLevel world, AgeableMob partner) {
        return MarineLife.WHITE_SHARK.create(world, EntitySpawnReason.BREEDING);
    }

    @Override
    public boolean canMate(Animal other) {
        // Both sharks must be in water, on top of the usual love and same-type checks.
        return other instanceof WhiteSharkEntity shark && isInWater()
                && shark.isInWater() && super.canMate(other);
    }

    @Override
    protected void travelInWater(Vec3 input, double gravity, boolean falling, double previousY) {
        // Replaces vanilla water travel with plain drag: the gravity and falling arguments are
        // ignored, and 7% of velocity is lost each tick after moving.
        moveRelative(getSpeed(), input);
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.93D));
    }

    @Override
    public void baseTick() {
        super.baseTick();
        // Stranding and the predation countdown advance only on the server, and the client just
        // reads the synced results.
        if (level() instanceof ServerLevel) {
            droppedFood.baseTick();
            stranding.tick((ServerLevel) level(), this);
            entityData.set(STRANDED, stranding.isStranded());
            entityData.set(STRUGGLE_TICKS, stranding.struggleTicks());
            int predation = entityData.get(PREDATION_TICKS);
            if (predation > 0) {
                entityData.set(PREDATION_TICKS, predation - 1);
                // On the last tick the kind is cleared as well, so no stale kind is left behind
                // for the next eat.
                if (predation == 1) entityData.set(PREDATION_KIND, 0);
            }
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel world) {
        super.customServerAiStep(world);
        // Returning before the timers below means bite, attack, feeding and retaliation countdowns
        // all freeze while stranded.
        if (isStranded()) {
            setTarget(null);
            getNavigation().stop();
            getMoveControl().setWait();
            return;
        }
        int biteTicks = entityData.get(BITE_TICKS);
        if (biteTicks > 0) entityData.set(BITE_TICKS, biteTicks - 1);
        if (attackCooldown > 0) attackCooldown--;
        if (feedingCooldown > 0) feedingCooldown--;
        // When the 400-tick retaliation window runs out, whatever target is held at that point is
        // dropped.
        if (retaliationTicks > 0 && --retaliationTicks == 0) setTarget(null);
        if (fearedOrca != null && fearedOrca.isAlive()) {
            setTarget(null);
            return;
        }
        // 2304 is 48 squared, so prey farther than 48 blocks, out of water or dead is dropped;
        // babies and sharks in love keep no target.
        if (getTarget() != null && (!getTarget().isAlive() || !getTarget().isInWater() ||
                distanceToSqr(getTarget()) > 2304.0D || isBaby() || isInLove())) {
            setTarget(null);
        }
        // No new prey is picked while the shark is seeking dropped food.
        if (getTarget() == null && !droppedFood.seeking() && !isBaby() && !isInLove() && feedingCooldown == 0
                && tickCount % 30 == 0) {
            // Searched at most once every 30 ticks within 24 blocks horizontally and 12
            // vertically, taking the nearest living fish or squid in sight; giant squid are
            // excluded by name.
            setTarget(world.getEntitiesOfClass(LivingEntity.class,
                            getBoundingBox().inflate(24.0D, 12.0D, 24.0D),
                            prey -> (prey instanceof AbstractFish || prey instanceof Squid)
                                    && !(prey instanceof GiantSquidEntity)
                                    && prey.isAlive() && prey.isInWater()
                                    && hasLineOfSight(prey)).stream()
                    .min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null));
        }
    }

    @Override
    public boolean killedEntity(ServerLevel world, LivingEntity victim, DamageSource source) {
        // The eating animation plays only for kills by this shark that MarinePredation reports as
        // consumed, with the kind it chooses.
        if (source.getEntity() == this && MarinePredation.consumesVanillaPrey(victim, source)) {
            marineVoice.play(this, MarineSounds.Cue.EAT);
            entityData.set(PREDATION_KIND, MarinePredation.kind(victim));
            entityData.set(PREDATION_TICKS, 24);
        }
        // Killing a fish or squid restores health, starts the feeding cooldown
        // and ends the hunt.
        if (victim instanceof AbstractFish || victim instanceof Squid) {
            heal(3.0F);
            // Example: nextInt(800) returning 0 gives 1600 ticks and returning 799 gives 2399,
            // during which no new prey is picked.
            feedingCooldown = 1600 + random.nextInt(800);
            setTarget(null);
        }
        return super.killedEntity(world, victim, source);
    }

    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(world, source, amount);
        // Only adult sharks fight back.
        if (hurt && !isBaby() && source.getEntity() instanceof LivingEntity attacker
                && attacker != this && !(attacker instanceof WhiteSharkEntity)) {
            setTarget(attacker);
            retaliationTicks = 400;
        }
        return hurt;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        stranding.write(output);
        droppedFood.write(output);
        output.putInt("FeedingCooldown", feedingCooldown);
        // STRUGGLE_TICKS is not saved; the next server baseTick copies it from the stranding
        // helper again.
        output.putBoolean("OrcaLiverClaimed", liverClaimed);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        stranding.read(input);
        droppedFood.read(input);
        // Stranded state is synced at once so clients see it before the next baseTick, and a
        // negative saved cooldown is clamped to 0.
        entityData.set(STRANDED, stranding.isStranded());
        feedingCooldown = Math.max(0, input.getIntOr("FeedingCooldown", 0));
        liverClaimed = input.getBooleanOr("OrcaLiverClaimed", false);
    }

    private boolean openWater(Vec3 destination) {
        return MarineWaterRoutes.clearWaterAt(this, destination);
    }

    /**
     * Holds priority 0, so while it runs it overrides the dropped-food and swim goals for movement
     * and looking.
     */
    private final class FleeOrcaGoal extends Goal {
        private Vec3 destination;
        private int repath;

        private FleeOrcaGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (!isInWater() || isStranded()) return false;
            // The box limits the search to 28 blocks horizontally and 16 vertically, and the
            // squared check to under 1024 (32 blocks); canContinueToUse lets fleeing go on out to
            // 40 blocks (1600), so the shark does not flip between states at the edge.
            fearedOrca = level().getEntitiesOfClass(WhaleEntity.class,
                            getBoundingBox().inflate(28.0D, 16.0D, 28.0D),
                            whale -> whale.getKind() == WhaleEntity.Kind.ORCA
                                    && !whale.isBaby() && whale.isAlive()
                                    && whale.isInWater() && distanceToSqr(whale) < 1024.0D)
                    .stream().min(Comparator.comparingDouble(WhiteSharkEntity.this::distanceToSqr))
                    .orElse(null);
            return fearedOrca != null;
        }

        @Override
        public boolean canContinueToUse() {
            return fearedOrca != null && fearedOrca.isAlive() && fearedOrca.isInWater()
                    && isInWater() && !isStranded()
                    && distanceToSqr(fearedOrca) < 1600.0D;
        }

        @Override
        public void start() {
            setTarget(null);
            entityData.set(FLEEING_ORCA, true);
            repath = 0;
        }

        /**
         * Tries 84 points: 7 turns off the straight-away direction, 3 lengths and 4 depth offsets.
         * A point counts only if its squared distance to the orca beats the current one by more
         * than 16. Score is that squared distance minus 8 per radian of turn and 2 per block of
         * depth, and the costly route check runs only for points that would beat the best so far.
         * Example: orca 10 blocks behind, straight ahead at length 14 and depth 0 scores 24
         * squared, 576.
         */
        private void chooseEscape() {
            destination = null;
            Vec3 away = position().subtract(fearedOrca.position());
            double angle = Math.atan2(away.z, away.x), bestScore = -Double.MAX_VALUE;
            for (double turn : new double[]{0.0, 0.55, -0.55, 1.1, -1.1, 1.6, -1.6}) {
                for (int length : new int[]{14, 22, 30}) {
                    for (int depth : new int[]{0, -2, 2, -4}) {
                        Vec3 candidate = position().add(
                                Math.cos(angle + turn) * length, depth, Math.sin(angle + turn) * length);
                        double safety = candidate.distanceToSqr(fearedOrca.position());
                        double score = safety - Math.abs(turn) * 8.0D - Math.abs(depth) * 2.0D;
                        if (safety < distanceToSqr(fearedOrca) + 16.0D || score <= bestScore) continue;
                        if (MarineWaterRoutes.clearRoute(WhiteSharkEntity.this, candidate)) {
                            bestScore = score;
                            destination = candidate;
                        }
                    }
                }
            }
            // Another escape point is picked after 15 ticks, even if this one is still reachable.
            repath = 15;
        }

        @Override
        public void tick() {
            setTarget(null);
            // The countdown is lowered only when a destination exists; a new point is also picked
            // on a wall hit or within 2 blocks of the old one.
            if (destination == null || --repath <= 0 || horizontalCollision
                    || position().distanceToSqr(destination) < 4.0D) chooseEscape();
            if (destination != null)
                moveControl.setWantedPosition(destination.x, destination.y, destination.z, 1.25D);
            else {
                // With no open escape route the shark halts and halves its speed instead of
                // swimming toward the orca.
                moveControl.setWait();
                setDeltaMovement(getDeltaMovement().scale(0.5D));
            }
        }

        @Override
        public void stop() {
            fearedOrca = null;
            destination = null;
            entityData.set(FLEEING_ORCA, false);
            moveControl.setWait();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }

    /**
     * Zeroes all movement inputs so the travelInWater call adds nothing, then sets velocity
     * directly while a MOVE_TO order is active and the shark is in water and not stranded.
     */
    private final class SharkMoveControl extends MoveControl<WhiteSharkEntity> {
        private SharkMoveControl() {
            super(WhiteSharkEntity.this);
        }

        @Override
        public void tick() {
            WhiteSharkEntity.this.setSpeed(0F);
            WhiteSharkEntity.this.setZza(0F);
            WhiteSharkEntity.this.setXxa(0F);
            WhiteSharkEntity.this.setYya(0F);
            if (operation != MoveControl.Operation.MOVE_TO
                    || !WhiteSharkEntity.this.isInWater() || WhiteSharkEntity.this.isStranded()) return;
            Vec3 delta = new Vec3(wantedX - WhiteSharkEntity.this.getX(), wantedY - WhiteSharkEntity.this.getY(),
                    wantedZ - WhiteSharkEntity.this.getZ());
            // Within 1 block of the wanted point the order switches to WAIT, which stops further
            // steering.
            if (delta.lengthSqr() < 1.0D) { operation = MoveControl.Operation.WAIT; return; }
            // Converts atan2 radians to degrees and subtracts 90 to match Minecraft yaw; the body
            // turns at most 7 degrees per tick.
            float yaw = (float) (Mth.atan2(delta.z, delta.x) * 57.29577637F) - 90F;
            WhiteSharkEntity.this.setYRot(rotlerp(WhiteSharkEntity.this.getYRot(), yaw, 7F));
            WhiteSharkEntity.this.setYBodyRot(WhiteSharkEntity.this.getYRot());
            WhiteSharkEntity.this.setYHeadRot(WhiteSharkEntity.this.getYRot());
            float pitch = (float) (-Mth.atan2(delta.y, delta.horizontalDistance()) * 57.29577637F);
            // Pitch stays within plus or minus 25 degrees and changes by at most 3 degrees per
            // tick.
            WhiteSharkEntity.this.setXRot(Mth.approach(
                    Mth.clamp(WhiteSharkEntity.this.getXRot(), -25F, 25F),
                    Mth.clamp(pitch, -25F, 25F), 3F));
            double speed = (WhiteSharkEntity.this.isBaby() ? 0.16D : 0.23D) * speedModifier;
            float angle = WhiteSharkEntity.this.getYRot() * Mth.DEG_TO_RAD;
            // Steers along the current heading, not straight at the goal, with a climb slope
            // clamped to plus or minus 0.6 before normalising. Blending 78% of old velocity with
            // 22% of this: a constant desired vector d gives v = 0.78v + 0.22d, which settles at v
            // = d.
            Vec3 desired = new Vec3(-Mth.sin(angle), Mth.clamp(delta.y / Math.max(1D, delta.horizontalDistance()), -0.6D, 0.6D),
                    Mth.cos(angle)).normalize().scale(speed);
            WhiteSharkEntity.this.setDeltaMovement(WhiteSharkEntity.this.getDeltaMovement().scale(0.78D).add(desired.scale(0.22D)));
        }
    }

    /**
     * Default behaviour whenever the shark is in water and not stranded, with one branch per tick:
     * chase and bite the target, court a mate while in love, let a baby move toward an adult, or
     * wander.
     */
    private final class SwimAndHuntGoal extends Goal {
        private Vec3 destination;
        private int remaining;
        private Animal mate;
        private int courtship;
        private LivingEntity alignmentPrey;
        private boolean aligningMouth;

        private SwimAndHuntGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return isInWater() && !isStranded();
        }

        @Override
        public boolean canContinueToUse() {
            return isInWater() && !isStranded();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void stop() {
            WhiteSharkEntity.this.moveControl.setWait();
            destination = null;
            mate = null;
            alignmentPrey = null;
            aligningMouth = false;
        }

        @Override
        public void tick() {
            LivingEntity prey = getTarget();
            if (prey != null) {
                if (alignmentPrey != prey) {
                    marineVoice.play(WhiteSharkEntity.this, MarineSounds.Cue.HUNT);
                    alignmentPrey = prey;
                    aligningMouth = false;
                }
                Vec3 preyCenter = prey.getBoundingBox().getCenter();
                Vec3 separation = preyCenter.subtract(position());
                double horizontal = separation.horizontalDistance();
                double forward = MOUTH_FORWARD * getAgeScale();
                // Body position that puts the mouth on the prey centre: backed off by the scaled
                // forward mouth offset along the horizontal line from shark to prey and lowered so
                // mouth height matches; with under 0.01 horizontal separation no back-off is
                // applied.
                Vec3 idealBody = new Vec3(preyCenter.x - (horizontal < 0.01D ? 0.0D
                        : separation.x / horizontal * forward),
                        preyCenter.y - getBbHeight() * 0.5D - MOUTH_UP * getAgeScale(),
                        preyCenter.z - (horizontal < 0.01D ? 0.0D : separation.z / horizontal * forward));
                double bodyError = position().distanceTo(idealBody);
                // Once within 1 block of the ideal spot, fine alignment latches and holds until
                // the error reaches 3 blocks.
                if (bodyError < 1.0D) aligningMouth = true;
                Vec3 mouth = mouthPosition();
                // Local point that moves the body so the mouth, not the body origin, reaches the
                // prey; it shadows the wander destination field.
                Vec3 destination = preyCenter.subtract(mouth.subtract(position()));
                if (aligningMouth && bodyError < 3.0D) {
                    moveControl.setWait();
                    float yaw = (float) (Mth.atan2(separation.z, separation.x) * 57.29577637F) - 90.0F;
                    setYRot(Mth.approachDegrees(getYRot(), yaw, 7.0F));
                    setYBodyRot(getYRot());
                    setYHeadRot(getYRot());
                    double mouthErrorY = preyCenter.y - mouthPosition().y;
                    float pitch = getXRot() - (float) (Mth.atan2(mouthErrorY,
                            Math.max(1.0D, horizontal)) * 57.29577637F);
                    setXRot(Mth.approach(Mth.clamp(getXRot(), -25F, 25F),
                            Mth.clamp(pitch, -25F, 25F), 3F));
                    // Correction vector length is min(0.18 * error, 0.1): an error of 2 gives 0.1,
                    // and an error of 0.3 gives 0.054, so the nudge shrinks near the goal.
                    Vec3 correction = idealBody.subtract(position())
                            .scale(Math.min(0.18D, 0.1D / Math.max(0.01D, bodyError)));
                    Vec3 velocity = getDeltaMovement().scale(0.45D).add(correction.scale(0.55D));
                    // Velocity mixes 45% of the old value with 55% of the correction and is zeroed
                    // when the next position is not clear water.
                    setDeltaMovement(MarineWaterRoutes.clearWaterAt(WhiteSharkEntity.this, position().add(velocity))
                            ? velocity : Vec3.ZERO);
                    mouth = mouthPosition();
                } else if (mouth.distanceToSqr(preyCenter) < 1.1) {
                    aligningMouth = false;
                    moveControl.setWait();
                    setDeltaMovement(getDeltaMovement().scale(0.6D));
                } else {
                    aligningMouth = false;
                    moveControl.setWantedPosition(destination.x, destination.y, destination.z, 1.6D);
                }
                // A bite needs the cooldown at 0 and the mouth inside the prey box grown by 0.9,
                // and runs only on the server; each bite sets a 25-tick cooldown and starts the
                // 12-tick jaw animation.
                if (attackCooldown != 0 || !prey.getBoundingBox().inflate(0.9).contains(mouth)
                        || !(level() instanceof ServerLevel world)) return;
                entityData.set(BITE_TICKS, 12);
                doHurtTarget(world, prey);
                attackCooldown = 25;
                return;
            } else {
                alignmentPrey = null;
                aligningMouth = false;
            }
            if (isInLove()) {
                // A new mate is looked up within 20 blocks only when none is held or the current
                // one can no longer mate, and each lookup resets courtship.
                if (mate == null || !canMate(mate)) {
                    mate = level().getEntitiesOfClass(WhiteSharkEntity.class, getBoundingBox().inflate(20.0D),
                            WhiteSharkEntity.this::canMate).stream()
                            .min(Comparator.comparingDouble(WhiteSharkEntity.this::distanceToSqr))
                            .orElse(null);
                    courtship = 0;
                }
                if (mate != null) {
                    moveControl.setWantedPosition(mate.getX(), mate.getY(), mate.getZ(), 0.8D);
                    // Breeding happens after at least 60 ticks of courtship, once the pair is
                    // within 4 blocks (16 squared).
                    if (++courtship >= 60 && distanceToSqr(mate) < 16.0D
                            && level() instanceof ServerLevel world) spawnChildFromBreeding(world, mate);
                    return;
                }
            }
            if (isBaby() && tickCount % 20 == 0) {
                WhiteSharkEntity parent = level().getEntitiesOfClass(WhiteSharkEntity.class,
                        getBoundingBox().inflate(20.0D), shark -> !shark.isBaby()).stream()
                        .min(Comparator.comparingDouble(WhiteSharkEntity.this::distanceToSqr)).orElse(null);
                // Every 20 ticks a baby heads for the nearest adult within 20 blocks if it is more
                // than 5 blocks away; the countdown below still runs and can replace this target.
                if (parent != null && distanceToSqr(parent) > 25.0D) destination = parent.position();
            }
            if (destination == null || --remaining <= 0
                    || position().distanceToSqr(destination) < 4.0D || horizontalCollision) {
                destination = null;
                // Pick a random open-water point 10-24 blocks away that can be
                // reached in a straight line through open water.
                for (int i = 0; i < 20; i++) {
                    // The first 10 tries stay within 70 degrees either side of the current
                    // heading, and the last 10 may point anywhere.
                    double yaw = (getYRot() + (random.nextFloat() - 0.5D) * (i < 10 ? 140 : 360))
                            * Mth.DEG_TO_RAD;
                    double distance = 10 + random.nextInt(15);
                    Vec3 next = position().add(-Math.sin(yaw) * distance,
                            random.nextInt(9) - 4, Math.cos(yaw) * distance);
                    if (!openWater(next)) continue;
                    boolean clear = true;
                    // Checks four points along the line at 20, 40, 60 and 80 percent, besides the
                    // endpoint above.
                    for (double f = 0.2D; f < 1.0D; f += 0.2D) {
                        if (!openWater(position().lerp(next, f))) { clear = false; break; }
                    }
                    // A found point is kept for up to 180 ticks; if all 20 tries fail, destination
                    // stays null and the search repeats next tick.
                    if (clear) { destination = next; remaining = 180; break; }
                }
            }
            if (destination != null) {
                moveControl.setWantedPosition(destination.x, destination.y, destination.z, 1.0D);
            }
        }
    }
}
