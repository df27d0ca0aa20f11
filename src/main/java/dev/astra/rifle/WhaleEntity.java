/*
 * Runs a water-bound animal in four kinds, picked from its entity type, whose server tick handles
 * air, stranding, animation countdowns, feeding and hunting, while inner goals steer it through a
 * custom move control. Numbers that differ by kind, such as air supply, health, sound interval and
 * body or mouth offsets, come from switches on getKind. Growth stage, animation timers, stranding
 * and orca ownership live in synced entity data so clients can render them. Hunt, pod and cooldown
 * counters are server-side fields that are written to save data and clamped when read back. Only
 * orcas can be tamed with shark liver, follow a pod leader or start cooperative hunts on other
 * whale kinds.
 */
package dev.astra.rifle;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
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
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class WhaleEntity extends Animal {
    /**
     * The kind is not stored; getKind derives it from the entity type on every call.
     */
    public enum Kind {BLUE, ORCA, SPERM, HUMPBACK}

    /**
     * Vertical offsets tested at every sample column in checkWhaleSpawnRules. Each must be water,
     * so a spawn needs water from four blocks below the position to three blocks above it.
     */
    private static final int[] SPAWN_WATER_HEIGHTS = {-4, 0, 3};
    /**
     * Length of the spout animation in ticks. Particles are only sent while more than a third (12
     * ticks) remains and the count is a multiple of 3, which gives eight bursts at 36, 33, ...,
     * 15.
     */
    private static final int BREATH_DURATION = 36;
    /**
     * Ticks an orca must wait before joining another cooperative hunt. Calves from breeding start
     * with it, and it is the upper clamp when loading.
     */
    static final int HUNT_COOLDOWN = 6000;
    /**
     * Longest a cooperative hunt runs before tickCooperativeHunt ends it. It is also the load
     * clamp for huntRemaining.
     */
    static final int HUNT_DURATION = 1200;
    /**
     * Defined as -1 until setAge first runs. getGrowthStage reads a negative value as the adult
     * stage.
     */
    private static final EntityDataAccessor<Integer> GROWTH_STAGE =
            SynchedEntityData.defineId(WhaleEntity.class, EntityDataSerializers.INT);
    /**
     * Counts down from BREATH_DURATION after a surfacing breath and drives both the spout
     * particles and getBreathAnimation.
     */
    private static final EntityDataAccessor<Integer> BREATH_TICKS =
            SynchedEntityData.defineId(WhaleEntity.class, EntityDataSerializers.INT);
    /**
     * Owner UUID kept as text so it can sync. An empty string means untamed, and every read goes
     * through readUuid.
     */
    private static final EntityDataAccessor<String> ORCA_OWNER =
            SynchedEntityData.defineId(WhaleEntity.class, EntityDataSerializers.STRING);
    /**
     * Defaults to true. The owner's empty-hand click flips it, and it is ignored unless the orca
     * is tame.
     */
    private static final EntityDataAccessor<Boolean> ORCA_FOLLOWING =
            SynchedEntityData.defineId(WhaleEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Either 0 or 1, the clamp range on load. It is set after a tame orca's shark kill and cleared
     * once tryDeliverLiver hands the liver over.
     */
    private static final EntityDataAccessor<Integer> CARRIED_LIVER =
            SynchedEntityData.defineId(WhaleEntity.class, EntityDataSerializers.INT);
    /**
     * 32-tick countdown behind the feeding animation. It is started by taming, shark kills and
     * liver delivery.
     */
    private static final EntityDataAccessor<Integer> FEEDING_TICKS =
            SynchedEntityData.defineId(WhaleEntity.class, EntityDataSerializers.INT);
    /**
     * 12-tick countdown for the bite animation, started by a landed hit or by swallowing dropped
     * food.
     */
    private static final EntityDataAccessor<Integer> BITE_TICKS =
            SynchedEntityData.defineId(WhaleEntity.class, EntityDataSerializers.INT);
    /**
     * Predation code, read through getPredationKind, which reports 0 once PREDATION_TICKS has run
     * out. swallowDroppedFood writes 7; killedEntity writes MarinePredation.kind.
     */
    private static final EntityDataAccessor<Integer> PREDATION_KIND =
            SynchedEntityData.defineId(WhaleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PREDATION_TICKS =
            SynchedEntityData.defineId(WhaleEntity.class, EntityDataSerializers.INT);
    /**
     * Single-item copy of the dropped food being swallowed. getPredationItem only exposes it while
     * the predation kind is 7.
     */
    private static final EntityDataAccessor<ItemStack> PREDATION_ITEM =
            SynchedEntityData.defineId(WhaleEntity.class, EntityDataSerializers.ITEM_STACK);
    /**
     * Mirrors stranding.isStranded() each server tick so client animation and interaction checks
     * can see it.
     */
    private static final EntityDataAccessor<Boolean> STRANDED =
            SynchedEntityData.defineId(WhaleEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> STRUGGLE_TICKS =
            SynchedEntityData.defineId(WhaleEntity.class, EntityDataSerializers.INT);
    /**
     * Sound helper shared by every cue this entity plays; quiet is called on it after hurts and
     * breeding.
     */
    private final MarineSounds.Voice marineVoice = new MarineSounds.Voice();
    /**
     * Stranding state ticked in baseTick and saved with the entity; its result is copied into
     * STRANDED and STRUGGLE_TICKS.
     */
    private final MarineStranding stranding = new MarineStranding();
    private final MarineBodySeparation.State bodySeparation = new MarineBodySeparation.State();
    /**
     * Pod identifier shared by orcas that spawned together, joined a hunt or follow a leader.
     * Calves inherit it from the parent.
     */
    private UUID podId;
    /**
     * UUID of the whale the cooperative hunt is after. It is looked up again every 20 ticks
     * instead of holding the entity.
     */
    private UUID huntTargetId;
    private int huntCooldown;
    /**
     * Ticks left in the current cooperative hunt; 0 means no hunt.
     */
    private int huntRemaining;
    /**
     * Ticks left to keep chasing an attacker after being hurt; it is set to 400 in hurtServer.
     */
    private int retaliationRemaining;
    private int attackCooldown;
    private int feedingCooldown;
    /**
     * Set while the eyes are under water and cleared by a breath, so a spout only plays once per
     * dive.
     */
    private boolean submergedSinceBreath;
    /**
     * Delay after a shark kill before the carried liver is offered to the owner; it counts down in
     * customServerAiStep.
     */
    private int liverDeliveryDelay;
    /**
     * Where a tame orca was told to stay. Cruising, shark hunting and dropped-food seeking are
     * limited to areas around it while not following.
     */
    private Vec3 waitingPosition;
    /**
     * Assigned in registerGoals; baseTick, save and load all use this same instance.
     */
    private MarineDroppedFoodGoal droppedFood;

    MarineSounds.Voice marineVoice() {
        return marineVoice;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return MarineSounds.event(this, MarineSounds.Cue.AMBIENT);
    }

    @Override
    public void playAmbientSound() {
        marineVoice.play(this, MarineSounds.Cue.AMBIENT);
    }

    /**
     * Ticks between ambient sounds, tuned per kind; orcas call most often at 240.
     */
    @Override
    public int getAmbientSoundInterval() {
        return switch (getKind()) {
            case BLUE -> 360;
            case ORCA -> 240;
            case SPERM -> 400;
            case HUMPBACK -> 320;
        };
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return MarineSounds.event(this, MarineSounds.Cue.HURT);
    }

    /**
     * Calls quiet on the voice helper for 60 ticks before the normal hurt sound plays.
     */
    @Override
    protected void playHurtSound(DamageSource source) {
        marineVoice.quiet(this, 60);
        super.playHurtSound(source);
    }

    @Override
    protected SoundEvent getDeathSound() {
        return MarineSounds.event(this, MarineSounds.Cue.DEATH);
    }

    @Override
    protected float getSoundVolume() {
        // Calves play quieter and higher (see getVoicePitch) than adults.
        return isBaby() ? 0.65F : 0.95F;
    }

    @Override
    public float getVoicePitch() {
        return isBaby() ? 1.14F : 1.0F;
    }

    MarineBodySeparation.State bodySeparationState() {
        return bodySeparation;
    }

    public MarineGrowth.Species growthSpecies() {
        return MarineGrowth.forWhale(getKind());
    }

    /**
     * Calves start at the species birth age supplied by MarineGrowth rather than a single fixed
     * value.
     */
    protected int getBabyStartAge() {
        return MarineGrowth.birthAge(growthSpecies());
    }

    /**
     * The stage is recomputed on each age change so the synced value, and with it the client's
     * size, follows growth.
     */
    @Override
    public void setAge(int age) {
        super.setAge(age);
        entityData.set(GROWTH_STAGE, MarineGrowth.stage(growthSpecies(), age));
    }

    public int getGrowthStage() {
        int stage = entityData.get(GROWTH_STAGE);
        return stage < 0 ? MarineGrowth.adultStage(growthSpecies()) : stage;
    }

    /**
     * Uses the raw synced stage. Blowhole, mouth, liver and bite reach offsets are all multiplied
     * by this scale, so they grow with the calf.
     */
    public float getAgeScale() {
        return MarineGrowth.scale(growthSpecies(), entityData.get(GROWTH_STAGE));
    }

    /**
     * The bounding box only updates when the growth stage changes, on both the server and clients.
     */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> data) {
        super.onSyncedDataUpdated(data);
        if (GROWTH_STAGE.equals(data)) refreshDimensions();
    }

    /**
     * The move and look controls are replaced before any goal runs. A zero water malus makes water
     * nodes free for pathfinding, and the whale starts with full air for its kind.
     */
    public WhaleEntity(EntityType<? extends WhaleEntity> type, Level level) {
        super(type, level);
        moveControl = new OceanMoveControl();
        lookControl = new OceanLookControl(this);
        setPathfindingMalus(PathType.WATER, 0.0F);
        setAirSupply(getMaxAirSupply());
    }

    /**
     * Defaults describe an untamed, unstranded adult with no animation running; ORCA_FOLLOWING
     * defaults to true so a new owner is followed at once.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(GROWTH_STAGE, -1);
        builder.define(BREATH_TICKS, 0);
        builder.define(ORCA_OWNER, "");
        builder.define(ORCA_FOLLOWING, true);
        builder.define(CARRIED_LIVER, 0);
        builder.define(FEEDING_TICKS, 0);
        builder.define(BITE_TICKS, 0);
        builder.define(PREDATION_KIND, 0);
        builder.define(PREDATION_TICKS, 0);
        builder.define(PREDATION_ITEM, ItemStack.EMPTY);
        builder.define(STRANDED, false);
        builder.define(STRUGGLE_TICKS, 0);
    }

    /**
     * Returns null when the text is empty or not a valid UUID, which also makes isTameOrca false.
     */
    public UUID getOwnerUUID() {
        return readUuid(entityData.get(ORCA_OWNER));
    }

    public boolean isTameOrca() {
        return getKind() == Kind.ORCA && getOwnerUUID() != null;
    }

    public boolean isTame() {
        return isTameOrca();
    }

    /**
     * The flag alone says nothing for untamed whales, so taming is checked first.
     */
    public boolean isFollowingOwner() {
        return isTameOrca() && entityData.get(ORCA_FOLLOWING);
    }

    /**
     * Untamed whales report 0 even if the synced value is not zero.
     */
    public int getCarriedLiverCount() {
        return isTameOrca() ? entityData.get(CARRIED_LIVER) : 0;
    }

    /**
     * Half a sine over 32 ticks. It is 0 when feeding starts at 32 and at the end, and peaks at 1
     * with 16 ticks left; partialTick smooths it between ticks.
     */
    public float getFeedingAnimation(float partialTick) {
        float ticks = Math.max(0.0F, entityData.get(FEEDING_TICKS) - partialTick);
        return ticks <= 0.0F ? 0.0F : Mth.sin(ticks / 32.0F * Mth.PI);
    }

    /**
     * Linear progress from 0 to 1 across the 32 ticks. For example, 8 ticks left with partialTick
     * 0.5 gives (32-8+0.5)/32 ≈ 0.77.
     */
    public float getFeedingProgress(float partialTick) {
        int ticks = entityData.get(FEEDING_TICKS);
        return ticks > 0 ? Mth.clamp((32 - ticks + partialTick) / 32.0F, 0.0F, 1.0F) : 0.0F;
    }

    /**
     * While carrying, this oscillates between 0.7 and 1.0 on tickCount, so it keeps moving without
     * any countdown.
     */
    public float getCarryAnimation(float partialTick) {
        return getCarriedLiverCount() > 0 ? 0.85F + 0.15F * Mth.sin((tickCount + partialTick) * 0.15F) : 0.0F;
    }

    /**
     * Same half-sine shape as the feeding animation, over the 12-tick bite window.
     */
    public float getBiteAnimation(float partialTick) {
        float ticks = Math.max(0.0F, entityData.get(BITE_TICKS) - partialTick);
        return ticks <= 0.0F ? 0.0F : Mth.sin(ticks / 12.0F * Mth.PI);
    }

    public int getPredationKind() {
        return entityData.get(PREDATION_TICKS) > 0 ? entityData.get(PREDATION_KIND) : 0;
    }

    /**
     * Half sine over the 24 ticks that killedEntity or swallowDroppedFood set.
     */
    public float getPredationAnimation(float partialTick) {
        float ticks = Math.max(0.0F, entityData.get(PREDATION_TICKS) - partialTick);
        return ticks <= 0.0F ? 0.0F : Mth.sin(ticks / 24.0F * Mth.PI);
    }

    public float getPredationProgress(float partialTick) {
        int ticks = entityData.get(PREDATION_TICKS);
        return ticks > 0 ? Mth.clamp((24 - ticks + partialTick) / 24.0F, 0.0F, 1.0F) : 0.0F;
    }

    /**
     * The item only shows for predation kind 7, the code swallowDroppedFood writes.
     */
    public ItemStack getPredationItem() {
        return getPredationKind() == 7
                ? entityData.get(PREDATION_ITEM)
                : ItemStack.EMPTY;
    }

    /**
     * Copies one item from the stack so the caller's stack is untouched, then starts both the
     * 24-tick predation window and the 12-tick bite.
     */
    void swallowDroppedFood(ItemStack stack) {
        marineVoice.play(this, MarineSounds.Cue.EAT);
        entityData.set(PREDATION_ITEM, stack.copyWithCount(1));
        entityData.set(PREDATION_KIND, 7);
        entityData.set(PREDATION_TICKS, 24);
        entityData.set(BITE_TICKS, 12);
    }

    /**
     * True while a liver is carried, or while following an owner who is more than 12 blocks away
     * (144 squared). prioritizeShark skips shark hunting in that case.
     */
    boolean needsOwnerReturn() {
        Player owner = ownerInThisWorld();
        return isTameOrca() && (getCarriedLiverCount() > 0
                || isFollowingOwner() && owner != null && distanceToSqr(owner) > 144.0D);
    }

    /**
     * A tame orca told to stay only goes for dropped food within 10 blocks (100 squared) of its
     * waiting spot. Everyone else can seek anywhere.
     */
    boolean canSeekDroppedFoodAt(Vec3 position) {
        return !isTameOrca()
                || isFollowingOwner()
                || waitingPosition == null
                || waitingPosition.distanceToSqr(position) <= 100.0D;
    }

    /**
     * Exposes the dropped-food goal's own cooldown, which that goal keeps itself.
     */
    int droppedFoodCooldown() {
        return droppedFood.cooldown();
    }

    public boolean isStranded() {
        return entityData.get(STRANDED);
    }

    /**
     * Only plays while stranded, as a half sine over 16 ticks of the struggle countdown kept by
     * MarineStranding.
     */
    public float getStrandingAnimation(float partialTick) {
        float ticks = Math.max(0.0F, entityData.get(STRUGGLE_TICKS) - partialTick);
        return isStranded() && ticks > 0.0F ? Mth.sin(ticks / 16.0F * Mth.PI) : 0.0F;
    }

    /**
     * Returns null when the owner is unknown, offline, in another dimension, dead or spectating,
     * so callers only have to check for null.
     */
    private Player ownerInThisWorld() {
        UUID owner = getOwnerUUID();
        if (owner == null) return null;
        Player player = level().getPlayerByUUID(owner);
        return player == null || player.level() != level() || !player.isAlive() || player.isSpectator() ? null : player;
    }

    protected void playEatingSound() {
        marineVoice.play(this, getKind() == Kind.ORCA ? MarineSounds.Cue.HAPPY_FEED : MarineSounds.Cue.EAT);
    }

    /**
     * Three branches in order: taming with shark liver, the owner's empty-hand follow/stay toggle,
     * and the normal animal interaction, which stranded whales skip.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack item = player.getItemInHand(hand);
        // Liver on a tame orca or a calf passes, so the item is not used up. On the client the
        // branch reports SUCCESS without changing anything, and the server does the taming.
        if (getKind() == Kind.ORCA && item.is(OceanContent.SHARK_LIVER)) {
            if (isBaby() || isTameOrca()) return InteractionResult.PASS;
            if (level() instanceof ServerLevel sl) {
                usePlayerItem(player, hand, item);
                entityData.set(ORCA_OWNER, player.getUUID().toString());
                entityData.set(ORCA_FOLLOWING, true);
                entityData.set(FEEDING_TICKS, 32);
                marineVoice.play(this, MarineSounds.Cue.HAPPY_FEED);
                setPersistenceRequired();
                // A hunt in progress and any retaliation are dropped so the new pet stops chasing
                // right away.
                endHunt();
                retaliationRemaining = 0;
                sl.sendParticles(ParticleTypes.HEART, getX(), getY() + getBbHeight(),
                        getZ(), 8, 0.7D, 0.4D, 0.7D, 0.01D);
                if (player instanceof ServerPlayer serverPlayer) {
                    TechnologyAdvancements.step(serverPlayer, "marine/tame_orca");
                }
                player.sendOverlayMessage(Component.translatable("message.yueyue.orca.tamed"));
            }
            return InteractionResult.SUCCESS;
        }
        // Only the owner with an empty main hand can toggle. Other players fall through to normal
        // interaction.
        if (isTameOrca() && item.isEmpty() && hand == InteractionHand.MAIN_HAND
                && player.getUUID().equals(getOwnerUUID())) {
            if (level() instanceof ServerLevel) {
                boolean nowFollowing = !entityData.get(ORCA_FOLLOWING);
                entityData.set(ORCA_FOLLOWING, nowFollowing);
                // Switching to stay records the current position as waitingPosition, and switching
                // to follow clears it, so stay limits only apply while staying.
                waitingPosition = nowFollowing ? null : position();
                setTarget(null);
                retaliationRemaining = 0;
                getMoveControl().setWait();
                getNavigation().stop();
                player.sendOverlayMessage(Component.translatable(nowFollowing
                        ? "message.yueyue.orca.follow" : "message.yueyue.orca.stay"));
            }
            return InteractionResult.SUCCESS;
        }
        // Returning PASS while stranded keeps food and breeding interactions from working on a
        // beached whale.
        return isStranded() ? InteractionResult.PASS : super.mobInteract(player, hand);
    }

    /**
     * getOwnerUUID cannot be null inside this branch because isTameOrca checked it. A tame orca
     * will not attack its owner or another whale of the same owner.
     */
    @Override
    public boolean canAttack(LivingEntity target) {
        if (isTameOrca()) {
            UUID owner = getOwnerUUID();
            if (owner.equals(target.getUUID())) return false;
            if (target instanceof WhaleEntity whale && owner.equals(whale.getOwnerUUID())) return false;
        }
        return super.canAttack(target);
    }

    /**
     * Stranded whales cannot bite. canAttack is checked again here because hunts and retaliation
     * can set targets that were chosen before taming.
     */
    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        if (isStranded()) return false;
        if (target instanceof LivingEntity living && !canAttack(living)) return false;
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            entityData.set(BITE_TICKS, 12);
            marineVoice.play(this, MarineSounds.Cue.HUNT);
        }
        return hit;
    }

    /**
     * Per-kind body length value; the blue whale is largest.
     */
    public float bodyLength() {
        return switch (getKind()) {
            case BLUE -> 24.0F;
            case ORCA -> 8.0F;
            case SPERM -> 18.0F;
            case HUMPBACK -> 15.0F;
        };
    }

    /**
     * Half sine over BREATH_DURATION ticks, 0 once the countdown reaches zero.
     */
    public float getBreathAnimation(float partialTick) {
        float ticks = Math.max(0.0F, entityData.get(BREATH_TICKS) - partialTick);
        return ticks == 0.0F ? 0.0F : Mth.sin(ticks / (float) BREATH_DURATION * Mth.PI);
    }

    /**
     * Picks a model-space offset (side, up, forward) by kind and calf state, tilts it by pitch,
     * scales it by growth, then rotates it by yaw around the body center. For example, an adult
     * orca at yaw 0 and pitch 0 with scale 1 gets x+0, y+halfHeight+0.874257, z+1.539151.
     */
    public Vec3 blowholePosition() {
        double ownSide = 0.0D;
        double ownUp;
        double ownForward;
        switch (getKind()) {
            case BLUE -> {
                ownUp = isBaby() ? 2.316334D : 1.823213D;
                ownForward = isBaby() ? 3.088633D : 4.956611D;
            }
            case ORCA -> {
                ownUp = isBaby() ? 1.107656D : 0.874257D;
                ownForward = isBaby() ? 0.882183D : 1.539151D;
            }
            case SPERM -> {
                ownSide = isBaby() ? 1.586322D : 1.226521D;
                ownUp = isBaby() ? 2.419603D : 1.903623D;
                ownForward = isBaby() ? 7.218756D : 7.547646D;
            }
            case HUMPBACK -> {
                ownUp = isBaby() ? 2.107861D : 1.669619D;
                ownForward = isBaby() ? 1.872176D : 3.005196D;
            }
            // The switch is a statement, not an expression, so this default is what makes ownUp
            // and ownForward definitely assigned.
            default -> throw new IllegalStateException("Unknown whale kind");
        }
        double scale = getAgeScale();
        // With yaw 0 forward points to +z, and only the sperm whale has a side offset.
        double yaw = getYRot() * Mth.DEG_TO_RAD;
        double pitch = getXRot() * Mth.DEG_TO_RAD;
        double up = (ownUp * Math.cos(pitch) - ownForward * Math.sin(pitch)) * scale;
        double forward = (ownUp * Math.sin(pitch) + ownForward * Math.cos(pitch)) * scale;
        double side = ownSide * scale;
        return position().add(side * Math.cos(yaw) - forward * Math.sin(yaw),
                getBbHeight() * 0.5D + up, side * Math.sin(yaw) + forward * Math.cos(yaw));
    }

    public Vec3 mouthPosition() {
        return forwardModelPosition(mouthUpOffset(), mouthForwardOffset());
    }

    /**
     * Uses the orca's mouth up offsets and a forward distance of 4, the orca mouth point, since
     * only tame orcas carry liver.
     */
    public Vec3 carriedLiverPosition() {
        double up = isBaby() ? -0.109042756D : -0.08304601D;
        return forwardModelPosition(up, 4.0D);
    }

    private double mouthForwardOffset() {
        return switch (getKind()) {
            case BLUE -> isBaby() ? 11.475802D : 11.585683D;
            case ORCA -> 4.0D;
            case SPERM -> isBaby() ? 8.666016D : 8.727684D;
            case HUMPBACK -> isBaby() ? 7.168952D : 7.2356D;
        };
    }

    private double mouthUpOffset() {
        return switch (getKind()) {
            case BLUE -> isBaby() ? -0.28753048D : -0.21928506D;
            case ORCA -> isBaby() ? -0.109042756D : -0.08304601D;
            case SPERM -> isBaby() ? -1.9778166D : -1.5560472D;
            case HUMPBACK -> isBaby() ? -0.3960266D : -0.30519852D;
        };
    }

    /**
     * Rotates an up/forward offset with no side part. Positive pitch lowers a forward point, and
     * yaw 90 sends forward to -x. For example, forward 4 at scale 1, yaw 90 and pitch 0 gives x-4
     * at half body height.
     */
    private Vec3 forwardModelPosition(double up, double forward) {
        double scale = getAgeScale();
        double yaw = Math.toRadians(getYRot());
        double pitch = Math.toRadians(getXRot());
        up *= scale;
        forward *= scale;
        double rotatedUp = up * Math.cos(pitch) - forward * Math.sin(pitch);
        double rotatedForward = up * Math.sin(pitch) + forward * Math.cos(pitch);
        return position().add(
                -Math.sin(yaw) * rotatedForward,
                getBbHeight() * 0.5D + rotatedUp,
                Math.cos(yaw) * rotatedForward);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // Vanilla fish and meat tags plus cooked fish and both whale meats count as breeding food.
        return stack.is(ItemTags.FISHES)
                || stack.is(ItemTags.MEAT)
                || stack.is(Items.COOKED_COD)
                || stack.is(Items.COOKED_SALMON)
                || stack.is(OceanContent.RAW_WHALE_MEAT)
                || stack.is(OceanContent.COOKED_WHALE_MEAT);
    }

    /**
     * orcaMating is captured before super, because super changes ages and love state. Afterwards,
     * positive ages and cleared love on both parents confirm a calf was made, and only then do the
     * breeding sound and the partner's 100-tick quiet run.
     */
    @Override
    public void spawnChildFromBreeding(ServerLevel level, Animal otherParent) {
        boolean orcaMating = getKind() == Kind.ORCA && canMate(otherParent) && getAge() == 0;
        super.spawnChildFromBreeding(level, otherParent);
        if (orcaMating && getAge() > 0 && otherParent.getAge() > 0
                && !isInLove() && !otherParent.isInLove()) {
            marineVoice.play(this, MarineSounds.Cue.HAPPY_BREED);
            if (otherParent instanceof WhaleEntity parent) {
                parent.marineVoice.quiet(parent, 100);
            }
        }
    }

    @Override
    public WhaleEntity getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // Mixed kinds give no calf.
        if (!(partner instanceof WhaleEntity other) || other.getKind() != getKind()) return null;
        Entity child = getType().create(level, EntitySpawnReason.BREEDING);
        if (child instanceof WhaleEntity whale) {
            // A calf joins the parent's pod and starts with the full hunt cooldown, so it cannot
            // hunt as soon as it grows up.
            whale.podId = podId;
            whale.huntCooldown = HUNT_COOLDOWN;
            return whale;
        }
        return null;
    }

    @Override
    public boolean canMate(Animal other) {
        // Both whales must be in water as well as passing the base love checks, so beached pairs
        // cannot breed.
        return other instanceof WhaleEntity whale && whale.getKind() == getKind()
                && isInWater() && whale.isInWater() && super.canMate(other);
    }

    @Override
    public boolean checkSpawnObstruction(LevelReader level) {
        // Only entity overlap is checked here, which lets a spawn position inside water pass.
        return level.isUnobstructed(this);
    }

    @Override
    public boolean isPushedByFluid() {
        // Water currents do not move whales; only travelInWater and the move control change their
        // velocity.
        return false;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public float getWalkTargetValue(BlockPos pos, LevelReader level) {
        // Positions scored by the path and wander helpers favour water at 10 and avoid anything
        // else at -10.
        return level.getFluidState(pos).is(FluidTags.WATER) ? 10.0F : -10.0F;
    }

    /**
     * Any type other than orca, humpback or sperm whale is treated as BLUE.
     */
    public Kind getKind() {
        if (getType() == MarineLife.ORCA) return Kind.ORCA;
        if (getType() == MarineLife.HUMPBACK_WHALE) return Kind.HUMPBACK;
        return getType() == MarineLife.SPERM_WHALE ? Kind.SPERM : Kind.BLUE;
    }

    /**
     * Examples: BLUE gets 100 health and 18 damage; ORCA gets 36 health, speed 1.10, damage 7 and
     * knockback resistance 0.60. Sperm and humpback share damage 14 and speed 0.75.
     */
    public static AttributeSupplier.Builder attributes(Kind kind) {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, kind == Kind.BLUE ? 100.0D : kind == Kind.HUMPBACK ? 90.0D : kind == Kind.SPERM ? 80.0D : 36.0D)
                .add(Attributes.MOVEMENT_SPEED, kind == Kind.ORCA ? 1.10D : 0.75D)
                .add(Attributes.ATTACK_DAMAGE, kind == Kind.BLUE ? 18.0D : kind == Kind.ORCA ? 7.0D : 14.0D)
                .add(Attributes.FOLLOW_RANGE, 48.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, kind == Kind.ORCA ? 0.60D : 0.95D);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new WaterBoundPathNavigation(this, level);
    }

    /**
     * Lower numbers take precedence: surfacing beats attacking, which beats owner following and
     * breeding. Calf following and pod following share priority 4 and cruising is the fallback.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new SurfaceForAirGoal());
        goalSelector.addGoal(1, new WhaleAttackGoal());
        goalSelector.addGoal(2, new OrcaOwnerGoal());
        goalSelector.addGoal(3, new WhaleBreedGoal());
        goalSelector.addGoal(4, new FollowCalfParentGoal());
        goalSelector.addGoal(4, new FollowPodGoal());
        // The goal is created here because baseTick, droppedFoodCooldown and the save/load methods
        // all use this field.
        droppedFood = new MarineDroppedFoodGoal(this);
        goalSelector.addGoal(5, droppedFood);
        goalSelector.addGoal(6, new OceanCruiseGoal());
    }

    @Override
    public int getMaxAirSupply() {
        // Air in ticks; the sperm whale can stay down twice as long as blue or humpback.
        return switch (getKind()) {
            case BLUE -> 6000;
            case ORCA -> 4800;
            case SPERM -> 12000;
            case HUMPBACK -> 6000;
        };
    }

    @Override
    public boolean canBreatheUnderwater() {
        // Reporting true makes the base tick skip its drowning rule; handleAirSupply keeps its own
        // air count instead.
        return true;
    }

    /**
     * Under water air drops by 1 per tick. When it reaches -20 it resets to 0 and 2 drown damage
     * is dealt, which repeats every 20 ticks once air is exhausted. Above water air climbs by 200
     * per tick up to the maximum.
     */
    protected void handleAirSupply(ServerLevel level, int previousAir) {
        if (!isAlive()) return;
        if (isEyeInFluid(FluidTags.WATER)) {
            submergedSinceBreath = true;
            int supply = previousAir - 1;
            setAirSupply(supply);
            if (supply <= -20) {
                setAirSupply(0);
                hurtServer(level, damageSources().drown(), 2.0F);
            }
        } else {
            // A spout needs a dive since the last breath and air at least 100 below full. For an
            // orca with a maximum of 4800, previousAir must be under 4700.
            if (submergedSinceBreath && previousAir < getMaxAirSupply() - 100) {
                entityData.set(BREATH_TICKS, BREATH_DURATION);
                submergedSinceBreath = false;
                marineVoice.play(this, MarineSounds.Cue.BREATH);
            }
            setAirSupply(Math.min(getMaxAirSupply(), previousAir + 200));
        }
    }

    @Override
    public void baseTick() {
        // Air is read before super.baseTick so that whatever the base tick did to it is replaced
        // by handleAirSupply's result.
        int previousAir = getAirSupply();
        super.baseTick();
        // Every countdown below runs only on the server; clients see the synced values.
        if (!(level() instanceof ServerLevel level)) return;
        // The dropped-food goal's timers advance here every server tick, even while the goal
        // itself is not running.
        droppedFood.baseTick();

        stranding.tick(level, this);
        entityData.set(STRANDED, stranding.isStranded());
        entityData.set(STRUGGLE_TICKS, stranding.struggleTicks());

        // Each animation timer counts down once per tick and stops at 0.
        int feeding = entityData.get(FEEDING_TICKS);
        if (feeding > 0) entityData.set(FEEDING_TICKS, feeding - 1);
        int bite = entityData.get(BITE_TICKS);
        if (bite > 0) entityData.set(BITE_TICKS, bite - 1);
        int predation = entityData.get(PREDATION_TICKS);
        if (predation > 0) {
            entityData.set(PREDATION_TICKS, predation - 1);
            // The predation code is cleared on the tick its timer reaches 0, so getPredationKind
            // does not depend on stale data.
            if (predation == 1) entityData.set(PREDATION_KIND, 0);
        }

        // Air runs after the countdowns, so a breath started here is first handled by the spout
        // block below in the same tick, beginning at 36.
        handleAirSupply(level, previousAir);

        int breath = entityData.get(BREATH_TICKS);
        if (breath > 0) {
            entityData.set(BREATH_TICKS, breath - 1);
            // No spray while stranded. Bursts come every third tick during the first two thirds of
            // the breath, with fewer particles from calves.
            if (!isStranded() && breath > BREATH_DURATION / 3 && breath % 3 == 0) {
                Vec3 blowhole = blowholePosition();
                level.sendParticles(ParticleTypes.CLOUD,
                        blowhole.x, blowhole.y + 0.20D, blowhole.z,
                        isBaby() ? 3 : 7, 0.12D, 0.45D, 0.12D, 0.035D);
                level.sendParticles(ParticleTypes.SPLASH,
                        blowhole.x, blowhole.y + 0.20D, blowhole.z,
                        isBaby() ? 2 : 5, 0.20D, 0.30D, 0.20D, 0.12D);
            }
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Flags this whale for MarineBodySeparation on each server AI step.
        if (level() instanceof ServerLevel) MarineBodySeparation.markActive(this);
    }

    /**
     * Two swimming whales do not push each other. Pushing still applies on land, when either one
     * is a passenger, or against any other entity.
     */
    @Override
    public void push(Entity entity) {
        if (entity instanceof WhaleEntity other
                && isInWater() && other.isInWater()
                && !isPassenger() && !other.isPassenger()) {
            // Swimming whales don't push each other.
            return;
        }
        super.push(entity);
    }

    /**
     * Applies the movement input at the current speed, moves, then keeps 92% of the velocity, so
     * there is no gravity or fluid drag beyond that factor.
     */
    protected void travelInWater(Vec3 movementInput, double gravity, boolean falling, double oldY) {
        moveRelative(getSpeed(), movementInput);
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.92D));
    }

    /**
     * The position must lie between 4 and 40 blocks below sea level. A 3×3 grid of columns spaced
     * lateral blocks in x and longitudinal blocks in z must be water at every SPAWN_WATER_HEIGHTS
     * offset. For a blue whale that is x in {-3,0,3}, z in {-12,0,12}, y in {-4,0,3}: 27 checks.
     */
    public static boolean checkWhaleSpawnRules(EntityType<WhaleEntity> type, ServerLevelAccessor level,
                                               EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        int lateral = type == MarineLife.ORCA ? 2 : 3;
        int longitudinal = type == MarineLife.BLUE_WHALE ? 12
                : type == MarineLife.SPERM_WHALE ? 9
                : type == MarineLife.HUMPBACK_WHALE ? 7 : 4;
        int seaLevel = level.getSeaLevel();
        if (pos.getY() < seaLevel - 40 || pos.getY() > seaLevel - 4) return false;
        for (int side = -lateral; side <= lateral; side += lateral)
            for (int front = -longitudinal; front <= longitudinal; front += longitudinal)
                for (int yOffset : SPAWN_WATER_HEIGHTS)
                    if (!level.getFluidState(pos.offset(side, yOffset, front)).is(FluidTags.WATER)) return false;
        return true;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        EntitySpawnReason reason, SpawnGroupData data) {
        // Other kinds spawn normally with no pod.
        if (getKind() != Kind.ORCA) return super.finalizeSpawn(level, difficulty, reason, data);
        // The first orca of a spawn group creates the pod data with its own UUID, and the rest of
        // the group receive that same object, so they share one pod id.
        PodSpawnData pod = data instanceof PodSpawnData existing ? existing : new PodSpawnData(getUUID());
        super.finalizeSpawn(level, difficulty, reason, pod);
        podId = pod.id;
        // Newly spawned orcas wait between 1200 and 2399 ticks before a cooperative hunt.
        huntCooldown = 1200 + random.nextInt(1200);
        return pod;
    }

    @Override
    public int getMaxSpawnClusterSize() {
        // Orcas spawn in groups of up to 6, other kinds in groups of at most 2.
        return getKind() == Kind.ORCA ? 6 : 2;
    }

    /**
     * The order matters: each later step sees target changes made by earlier ones, and seekFood
     * only runs if nothing else set a target.
     */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // A stranded whale drops its target and stops moving. Its counters also freeze, because
        // everything below is skipped.
        if (isStranded()) {
            setTarget(null);
            getNavigation().stop();
            getMoveControl().setWait();
            return;
        }
        if (liverDeliveryDelay > 0) liverDeliveryDelay--;
        if (getCarriedLiverCount() > 0) {
            // While carrying a liver the orca stops chasing sharks, and once the delay runs out it
            // tries the delivery each tick.
            if (getTarget() instanceof WhiteSharkEntity) setTarget(null);
            if (liverDeliveryDelay == 0) tryDeliverLiver(level);
        }
        if (feedingCooldown > 0) feedingCooldown--;
        // Calves and whales in love leave any hunt and drop their target unless they are still
        // retaliating.
        if (isBaby() || isInLove()) {
            if (huntRemaining > 0) endHunt();
            if (retaliationRemaining == 0) setTarget(null);
        }
        if (huntCooldown > 0) huntCooldown--;
        if (attackCooldown > 0) attackCooldown--;
        // When retaliation ends the target is cleared only if no cooperative hunt is running, so a
        // hunt keeps its prey.
        if (retaliationRemaining > 0 && --retaliationRemaining == 0 && huntRemaining == 0) setTarget(null);
        tickCooperativeHunt(level);
        discardInvalidTarget();
        prioritizeShark(level);
        tryStartPodHunt(level);
        seekFood(level);
    }

    /**
     * Every 20 ticks the prey is looked up again. The hunt ends if the prey is missing, dead, out
     * of water or 64 or more blocks away, or if this orca's health is at or below 20% (7.2 of 36).
     */
    private void tickCooperativeHunt(ServerLevel level) {
        if (huntRemaining <= 0) return;
        huntRemaining--;
        if (tickCount % 20 == 0) {
            Entity prey = huntTargetId == null ? null : level.getEntity(huntTargetId);
            if (!(prey instanceof WhaleEntity whale) || !whale.isAlive() || !whale.isInWater()
                    || distanceToSqr(whale) >= 64.0D * 64.0D || getHealth() <= getMaxHealth() * 0.20F) {
                endHunt();
            } else {
                setTarget(whale);
            }
        }
        // Running out of time calls endHunt, which also clears the target and stops navigation.
        if (huntRemaining == 0) endHunt();
    }

    /**
     * Targets are dropped when dead, not attackable or out of range. The range is 64 blocks, or
     * 160 for a sperm whale after a giant squid.
     */
    private void discardInvalidTarget() {
        LivingEntity target = getTarget();
        if (target == null) return;
        double range = preyTrackingRange(target);
        if (!target.isAlive() || !canAttack(target) || distanceToSqr(target) > range * range) setTarget(null);
    }

    /**
     * Checked every 20 ticks, and only for a healthy adult orca that is not carrying liver,
     * retaliating, short on air (a quarter or less), heading back to its owner or already after a
     * shark. A shark found then replaces any current target, cooperative hunt included.
     */
    private void prioritizeShark(ServerLevel level) {
        if (getKind() != Kind.ORCA || isBaby() || isInLove() || getCarriedLiverCount() > 0
                || retaliationRemaining > 0 || getAirSupply() <= getMaxAirSupply() / 4
                || needsOwnerReturn() || getTarget() instanceof WhiteSharkEntity || tickCount % 20 != 0) return;
        WhiteSharkEntity shark = selectSharkPrey(level);
        if (shark != null) {
            if (huntRemaining > 0) endHunt();
            setTarget(shark);
        }
    }

    /**
     * Only tried every 100 ticks, with a 1 in 10 chance, so an eligible orca starts about one
     * attempt per 1000 ticks.
     */
    private void tryStartPodHunt(ServerLevel level) {
        if (getKind() != Kind.ORCA || isBaby() || isInLove() || isTameOrca() || huntRemaining > 0
                || getTarget() != null || droppedFood.seeking() || huntCooldown > 0 || tickCount % 100 != 0
                || random.nextInt(10) != 0) return;
        tryBeginCooperativeHunt(level);
    }

    /**
     * Polled every 40 ticks. Whales that are busy, carrying liver, full from a recent meal or
     * short on air do not look for food.
     */
    private void seekFood(ServerLevel level) {
        if (isBaby() || isInLove() || getTarget() != null || droppedFood.seeking()
                || feedingCooldown > 0 || getCarriedLiverCount() > 0
                || getAirSupply() <= getMaxAirSupply() / 4 || tickCount % 40 != 0) return;
        LivingEntity prey = selectFoodPrey(level);
        if (prey != null) setTarget(prey);
    }

    /**
     * Sperm whales first look for the nearest reachable giant squid within 96 blocks across and 48
     * up or down, and orcas for a shark. Otherwise other prey within 32×16 is ranked by squared
     * distance minus foodPreference. For example, a blue whale picks a fish 20 blocks away
     * (400-256=144) over a squid 15 blocks away (225).
     */
    LivingEntity selectFoodPrey(ServerLevel level) {
        if (getKind() == Kind.SPERM) {
            GiantSquidEntity squid = level.getEntitiesOfClass(GiantSquidEntity.class,
                            getBoundingBox().inflate(96.0D, 48.0D, 96.0D),
                            candidate -> isFoodPrey(candidate)
                                    && position().subtract(candidate.position())
                                    .horizontalDistanceSqr() <= 96.0D * 96.0D
                                    && Math.abs(getY() - candidate.getY()) <= 48.0D
                                    && hasLineOfSight(candidate) && canReachFoodPrey(candidate))
                    .stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
            if (squid != null) return squid;
        }
        if (getKind() == Kind.ORCA) {
            WhiteSharkEntity shark = selectSharkPrey(level);
            if (shark != null) return shark;
        }
        return level.getEntitiesOfClass(LivingEntity.class,
                        getBoundingBox().inflate(32.0D, 16.0D, 32.0D),
                        candidate -> isFoodPrey(candidate)
                                && !(candidate instanceof GiantSquidEntity)
                                && !(candidate instanceof WhiteSharkEntity)
                                && hasLineOfSight(candidate)).stream()
                .min(Comparator.comparingDouble(candidate -> distanceToSqr(candidate) - foodPreference(candidate)))
                .orElse(null);
    }

    /**
     * The nearest shark that passes isFoodPrey, can be seen, and has a clear water route to a
     * biting position.
     */
    private WhiteSharkEntity selectSharkPrey(ServerLevel level) {
        return level.getEntitiesOfClass(WhiteSharkEntity.class,
                        getBoundingBox().inflate(32.0D, 16.0D, 32.0D),
                        candidate -> isFoodPrey(candidate)
                                && hasLineOfSight(candidate) && canReachFoodPrey(candidate)).stream()
                .min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
    }

    /**
     * Bonus subtracted from squared distance: 512 makes a sperm whale treat a squid as about 22
     * blocks closer at zero distance. Other pairs get no bonus.
     */
    private double foodPreference(LivingEntity candidate) {
        if (getKind() == Kind.SPERM && candidate instanceof Squid) return 512.0D;
        if ((getKind() == Kind.BLUE || getKind() == Kind.HUMPBACK) && candidate instanceof AbstractFish) return 256.0D;
        return 0.0D;
    }

    /**
     * Prey must be alive and in water. Sharks are only prey for an adult orca that is not carrying
     * liver, and for a staying tame orca they must lie within 16 blocks (256 squared) of its
     * waiting spot. Giant squid are only for sperm whales, and otherwise fish and squid qualify.
     */
    boolean isFoodPrey(LivingEntity candidate) {
        if (!candidate.isAlive() || !candidate.isInWater()) return false;
        if (candidate instanceof WhiteSharkEntity shark) {
            if (getKind() != Kind.ORCA || isBaby() || shark.isBaby() || getCarriedLiverCount() > 0) return false;
            if (isTameOrca() && !isFollowingOwner() && waitingPosition != null
                    && waitingPosition.distanceToSqr(candidate.position()) > 256.0D) return false;
            return true;
        }
        if (candidate instanceof GiantSquidEntity) return getKind() == Kind.SPERM;
        return candidate instanceof AbstractFish || candidate instanceof Squid;
    }

    private double preyTrackingRange(LivingEntity target) {
        return getKind() == Kind.SPERM && target instanceof GiantSquidEntity ? 160.0D : 64.0D;
    }

    /**
     * Works out where the body must sit for the scaled mouth to meet the target's center, using
     * the same geometry as WhaleAttackGoal's chase point. It then asks MarineWaterRoutes for a
     * clear route there. Directly above or below the target (horizontal under 0.01) the horizontal
     * offset is skipped to avoid dividing by zero.
     */
    private boolean canReachFoodPrey(LivingEntity target) {
        Vec3 direction = target.position().subtract(position());
        double horizontal = direction.horizontalDistance();
        double scaledReach = mouthForwardOffset() * getAgeScale();
        Vec3 destination = new Vec3(
                target.getX() - (horizontal < 0.01D ? 0.0D : direction.x / horizontal * scaledReach),
                target.getY() + target.getBbHeight() * 0.5D
                        - getBbHeight() * 0.5D - mouthUpOffset() * getAgeScale(),
                target.getZ() - (horizontal < 0.01D ? 0.0D : direction.z / horizontal * scaledReach));
        return MarineWaterRoutes.clearRoute(this, destination);
    }

    /**
     * Each check below is independent, so one kill can play more than one sound and apply more
     * than one heal.
     */
    @Override
    public boolean killedEntity(ServerLevel level, LivingEntity victim, DamageSource source) {
        boolean killed = super.killedEntity(level, victim, source);
        if (getKind() == Kind.SPERM && victim instanceof GiantSquidEntity
                && source.getEntity() == this && source.is(DamageTypes.MOB_ATTACK)) {
            marineVoice.play(this, MarineSounds.Cue.EAT);
        }
        // The predation animation starts only for kills made by this whale that MarinePredation
        // counts as eating vanilla prey.
        if (source.getEntity() == this && MarinePredation.consumesVanillaPrey(victim, source)) {
            marineVoice.play(this, MarineSounds.Cue.EAT);
            entityData.set(PREDATION_KIND, MarinePredation.kind(victim));
            entityData.set(PREDATION_TICKS, 24);
        }
        // When the shark's liver is claimed, the orca gets 2400 ticks of feeding cooldown and
        // heals 3. A tame orca with empty jaws also starts carrying the liver, with a 60-tick
        // delay before delivery.
        if (getKind() == Kind.ORCA && victim instanceof WhiteSharkEntity shark
                && shark.claimLiverForOrca(this, source)) {
            marineVoice.play(this, MarineSounds.Cue.EAT);
            feedingCooldown = 2400;
            entityData.set(FEEDING_TICKS, 32);
            heal(3.0F);
            setTarget(null);
            if (isTameOrca() && getCarriedLiverCount() == 0) {
                entityData.set(CARRIED_LIVER, 1);
                liverDeliveryDelay = 60;
            }
        }
        // Fish and squid kills set a feeding cooldown of 1200 to 2399 ticks and heal 2, whatever
        // the killer was.
        if (isFoodPreyType(victim)) {
            feedingCooldown = 1200 + random.nextInt(1200);
            heal(2.0F);
            setTarget(null);
            // Ambergris drops only when the sperm whale killed the giant squid itself by a mob
            // attack, the squid accepts the claim, and the mob drops game rule is on.
            if (getKind() == Kind.SPERM && victim instanceof GiantSquidEntity squid
                    && source.getEntity() == this && source.is(DamageTypes.MOB_ATTACK)
                    && squid.claimWhaleConsumption(source)
                    && level.getGameRules().get(GameRules.MOB_DROPS)) {
                spawnAtLocation(level, OceanContent.AMBERGRIS);
            }
        }
        return killed;
    }

    /**
     * Needs the owner within 8 blocks (64 squared). Inventory.add shrinks the stack by what fits,
     * and any leftover is thrown toward the owner as a targeted item. If that item cannot be added
     * to the world, the orca keeps the liver and tries again next tick.
     */
    private void tryDeliverLiver(ServerLevel level) {
        Player owner = ownerInThisWorld();
        if (owner == null || distanceToSqr(owner) > 64.0D) return;
        ItemStack liver = new ItemStack(OceanContent.SHARK_LIVER);
        owner.getInventory().add(liver);
        if (!liver.isEmpty()) {
            Vec3 mouth = carriedLiverPosition();
            ItemEntity drop = new ItemEntity(level, mouth.x, mouth.y, mouth.z, liver);
            drop.setTarget(owner.getUUID());
            Vec3 toward = owner.position().subtract(mouth);
            drop.setDeltaMovement(toward.normalize().scale(0.18D).add(0.0D, 0.10D, 0.0D));
            if (!level.addFreshEntity(drop)) return;
        }
        entityData.set(CARRIED_LIVER, 0);
        entityData.set(FEEDING_TICKS, 32);
        if (owner instanceof ServerPlayer serverPlayer) {
            TechnologyAdvancements.step(serverPlayer, "marine/orca_gift");
        }
        owner.sendOverlayMessage(Component.translatable("message.yueyue.orca.gift"));
    }

    private boolean isFoodPreyType(LivingEntity entity) {
        return entity instanceof AbstractFish || entity instanceof Squid;
    }

    /**
     * Needs this orca and at least 2 others nearby (3 in total, this one included since it passes
     * the same filter) that are healthy, untamed, free and off cooldown. Up to the 6 nearest join.
     * The prey is the nearest non-orca whale in water within 40×20.
     */
    boolean tryBeginCooperativeHunt(ServerLevel level) {
        if (getKind() != Kind.ORCA || isBaby() || isInLove() || isTameOrca() || huntCooldown > 0
                || getTarget() != null || !isInWater() || getHealth() <= getMaxHealth() * 0.50F) return false;
        List<WhaleEntity> pod = level.getEntitiesOfClass(WhaleEntity.class, getBoundingBox().inflate(24.0D, 12.0D, 24.0D),
                        other -> other.getKind() == Kind.ORCA && !other.isBaby() && !other.isInLove()
                                && !other.isTameOrca() && other.isAlive() && other.isInWater()
                                && other.getHealth() > other.getMaxHealth() * 0.50F
                                && other.huntCooldown == 0 && other.getTarget() == null)
                .stream().sorted(Comparator.comparingDouble(this::distanceToSqr)).limit(6).toList();
        if (pod.size() < 3) return false;
        WhaleEntity prey = level.getEntitiesOfClass(WhaleEntity.class,
                        getBoundingBox().inflate(40.0D, 20.0D, 40.0D),
                        other -> other.getKind() != Kind.ORCA && other.isAlive() && other.isInWater())
                .stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
        if (prey == null) return false;
        // The pod id is kept if there is one, otherwise this orca's UUID. Every member gets the
        // same id, prey, duration and cooldown, so they hunt and regroup together.
        UUID hunt = podId == null ? getUUID() : podId;
        for (WhaleEntity member : pod) {
            member.podId = hunt;
            member.huntTargetId = prey.getUUID();
            member.huntRemaining = HUNT_DURATION;
            member.huntCooldown = HUNT_COOLDOWN;
            member.setTarget(prey);
        }
        return true;
    }

    /**
     * Clears hunt state and the target together, so the attack goal stops on the next check.
     */
    private void endHunt() {
        huntRemaining = 0;
        huntTargetId = null;
        setTarget(null);
        getNavigation().stop();
    }

    /**
     * A hit from another living entity starts 400 ticks of retaliation. Calves, self-damage,
     * entities it may not attack and whales of the same kind are excluded.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && !isBaby() && source.getEntity() instanceof LivingEntity living
                && living != this && canAttack(living)
                && !(living instanceof WhaleEntity other && other.getKind() == getKind())) {
            setTarget(living);
            retaliationRemaining = 400;
        }
        return hurt;
    }

    @Override
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean recentHit) {
        // Calves drop no loot.
        if (!isBaby()) super.dropFromLootTable(level, source, recentHit);
    }

    /**
     * Owner-related keys are only written for tame orcas, and the waiting position only while one
     * is set.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        stranding.write(output);
        droppedFood.write(output);
        if (podId != null) output.putString("WhalePod", podId.toString());
        if (huntTargetId != null) output.putString("WhalePrey", huntTargetId.toString());
        output.putInt("WhaleHuntCooldown", huntCooldown);
        output.putInt("WhaleHuntRemaining", huntRemaining);
        output.putInt("WhaleRetaliation", retaliationRemaining);
        output.putInt("WhaleFeedingCooldown", feedingCooldown);
        if (isTameOrca()) {
            output.putString("OrcaOwner", getOwnerUUID().toString());
            output.putBoolean("OrcaFollowing", entityData.get(ORCA_FOLLOWING));
            output.putInt("OrcaCarriedLiver", getCarriedLiverCount());
            output.putInt("OrcaDeliveryDelay", liverDeliveryDelay);
            if (waitingPosition != null) {
                output.putDouble("OrcaWaitX", waitingPosition.x);
                output.putDouble("OrcaWaitY", waitingPosition.y);
                output.putDouble("OrcaWaitZ", waitingPosition.z);
            }
        }
    }

    /**
     * Every counter is clamped to its valid range. Ownership is only restored for orcas, and
     * without an owner the follow flag, carried liver and delivery delay reset.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        stranding.read(input);
        droppedFood.read(input);
        entityData.set(STRANDED, stranding.isStranded());
        // Missing or malformed ids read as null through readUuid.
        podId = readUuid(input.getStringOr("WhalePod", ""));
        huntTargetId = readUuid(input.getStringOr("WhalePrey", ""));
        huntCooldown = Mth.clamp(input.getIntOr("WhaleHuntCooldown", 0), 0, HUNT_COOLDOWN);
        huntRemaining = Mth.clamp(input.getIntOr("WhaleHuntRemaining", 0), 0, HUNT_DURATION);
        retaliationRemaining = Mth.clamp(input.getIntOr("WhaleRetaliation", 0), 0, 400);
        feedingCooldown = Mth.clamp(input.getIntOr("WhaleFeedingCooldown", 0), 0, 2400);
        UUID owner = getKind() == Kind.ORCA ? readUuid(input.getStringOr("OrcaOwner", "")) : null;
        entityData.set(ORCA_OWNER, owner == null ? "" : owner.toString());
        entityData.set(ORCA_FOLLOWING, owner != null && input.getBooleanOr("OrcaFollowing", true));
        entityData.set(CARRIED_LIVER, owner == null ? 0 : Mth.clamp(input.getIntOr("OrcaCarriedLiver", 0), 0, 1));
        liverDeliveryDelay = owner == null ? 0 : Mth.clamp(input.getIntOr("OrcaDeliveryDelay", 0), 0, 60);
        if (owner != null) {
            setPersistenceRequired();
            // A staying orca with a missing, non-finite or out-of-world waiting position
            // (30,000,000 or more in x or z) waits where it loaded instead.
            if (!isFollowingOwner()) {
                double x = input.getDoubleOr("OrcaWaitX", getX());
                double y = input.getDoubleOr("OrcaWaitY", getY());
                double z = input.getDoubleOr("OrcaWaitZ", getZ());
                waitingPosition = Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)
                        && Math.abs(x) < 30_000_000.0D && Math.abs(z) < 30_000_000.0D
                        ? new Vec3(x, y, z) : position();
            }
        }
        // A hunt without a prey id cannot be checked, so its remaining time is dropped.
        if (huntTargetId == null) huntRemaining = 0;
    }

    /**
     * Returns null for empty or malformed text instead of throwing.
     */
    private static UUID readUuid(String text) {
        try {
            return text.isEmpty() ? null : UUID.fromString(text);
        } catch (IllegalArgumentException malformed) {
            return null;
        }
    }

    UUID podId() {
        return podId;
    }

    int huntCooldown() {
        return huntCooldown;
    }

    int huntRemaining() {
        return huntRemaining;
    }

    /**
     * Turns and pushes the body straight toward the wanted position with no pathfinding. Goals
     * only set the target, and this control does the moving.
     */
    private final class OceanMoveControl extends MoveControl<WhaleEntity> {
        private OceanMoveControl() {
            super(WhaleEntity.this);
        }

        @Override
        public void tick() {
            // All movement inputs are zeroed each tick, so travel adds no push of its own. Motion
            // comes only from the velocity set below.
            setSpeed(0.0F);
            setZza(0.0F);
            setYya(0.0F);
            setXxa(0.0F);
            // It only steers while a move is requested, the whale is in water and it is not
            // stranded.
            if (operation != Operation.MOVE_TO || !isInWater() || isStranded()) return;
            Vec3 delta = new Vec3(wantedX - getX(), wantedY - getY(), wantedZ - getZ());
            double distance = delta.length();
            // Within 0.7 blocks the move counts as reached and the control switches to waiting.
            if (distance < 0.70D) {
                operation = Operation.WAIT;
                return;
            }
            double horizontal = delta.horizontalDistance();
            // Converts the heading to Minecraft yaw, where +z is 0. A delta of (0,0,5) gives
            // atan2(5,0)=90°, minus 90 gives 0.
            float targetYaw = (float) (Mth.atan2(delta.z, delta.x) * Mth.RAD_TO_DEG) - 90.0F;
            // Orcas turn up to 6° per tick, the large whales 3°.
            setYRot(rotlerp(getYRot(), targetYaw, getKind() == Kind.ORCA ? 6.0F : 3.0F));
            setYBodyRot(getYRot());
            setYHeadRot(getYRot());
            float targetPitch = (float) (-Mth.atan2(delta.y, horizontal) * Mth.RAD_TO_DEG);
            // Pitch is kept within ±25° and changes at most 2° per tick, so dives and climbs are
            // gradual.
            setXRot(Mth.approach(Mth.clamp(getXRot(), -25.0F, 25.0F), Mth.clamp(targetPitch, -25.0F, 25.0F), 2.0F));
            // For example, an orca at speed 1.10 with modifier 1.15 wants 1.10×1.15×0.24 ≈ 0.30
            // blocks per tick, and a cruising blue whale 0.75×0.85×0.24 ≈ 0.15.
            double speed = getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier * 0.24D;
            if (isBaby()) speed *= 0.9D;
            float lookYaw = getYRot() * Mth.DEG_TO_RAD;
            // The climb ratio is capped at ±0.5, and the direction follows the current facing
            // rather than pointing straight at the target, so the whale swims in arcs.
            double verticalBias = Mth.clamp(delta.y / Math.max(1.0D, horizontal), -0.5D, 0.5D);
            Vec3 wanted = new Vec3(-Mth.sin(lookYaw), verticalBias, Mth.cos(lookYaw)).normalize().scale(speed);
            // Blending 82% old velocity with 18% wanted velocity makes speed build up over several
            // ticks instead of jumping.
            setDeltaMovement(getDeltaMovement().scale(0.82D).add(wanted.scale(0.18D)));
        }
    }

    private boolean clearWaterAt(Vec3 destination) {
        return MarineWaterRoutes.clearWaterAt(this, destination);
    }

    /**
     * Scans a 2-block grid 10 blocks around the owner and from level with the owner down to 10
     * below, 726 points in all. The score is mainly distance from the owner plus 4% of squared
     * distance from the orca. It returns null if no point is clear water.
     */
    private Vec3 waterNearOwner(Player owner) {
        Vec3 best = null;
        double bestScore = Double.MAX_VALUE;
        for (int y = 0; y >= -10; y -= 2) {
            for (int x = -10; x <= 10; x += 2) {
                for (int z = -10; z <= 10; z += 2) {
                    Vec3 candidate = owner.position().add(x, y, z);
                    if (!clearWaterAt(candidate)) continue;
                    double score = candidate.distanceToSqr(owner.position())
                            + candidate.distanceToSqr(position()) * 0.04D;
                    if (score < bestScore) {
                        best = candidate;
                        bestScore = score;
                    }
                }
            }
        }
        return best;
    }

    /**
     * One goal with two modes. A staying orca returns to its waiting spot. A following or
     * liver-carrying orca swims to open water near its owner, and the goal yields whenever there
     * is a target.
     */
    private final class OrcaOwnerGoal extends Goal {
        private Vec3 destination;
        private int refresh;
        private int nextSearch;

        private OrcaOwnerGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (!isTameOrca() || !isInWater() || isStranded() || getTarget() != null || isInLove()) return false;
            if (!isFollowingOwner() && getCarriedLiverCount() == 0) {
                // When staying, the orca only moves back if it has drifted more than 10 blocks and
                // the spot is still clear water.
                if (waitingPosition == null || position().distanceToSqr(waitingPosition) < 100.0D) return false;
                destination = clearWaterAt(waitingPosition) ? waitingPosition : null;
                return destination != null;
            }
            Player owner = ownerInThisWorld();
            if (owner == null) return false;
            double distance = distanceToSqr(owner);
            // It does not crowd an owner within 6 blocks and gives up beyond 64 blocks.
            if (distance < 36.0D || distance > 64.0D * 64.0D) return false;
            // Each search runs waterNearOwner's full grid scan, so searches are spaced at least 40
            // ticks apart.
            if (tickCount < nextSearch) return false;
            nextSearch = tickCount + 40;
            destination = waterNearOwner(owner);
            return destination != null;
        }

        @Override
        public boolean canContinueToUse() {
            // It keeps going until within 3 blocks of the destination or until a target, love or
            // stranding takes over.
            return isTameOrca() && isInWater() && !isStranded() && getTarget() == null && !isInLove()
                    && destination != null && position().distanceToSqr(destination) > 9.0D;
        }

        @Override
        public void start() {
            getNavigation().stop();
            refresh = 0;
        }

        @Override
        public void tick() {
            // refresh starts at 0, so the first tick picks a fresh spot near the owner, and after
            // that every 40 ticks. Staying mode keeps its fixed destination.
            if (--refresh <= 0 && (isFollowingOwner() || getCarriedLiverCount() > 0)) {
                Player owner = ownerInThisWorld();
                if (owner == null || distanceToSqr(owner) > 64.0D * 64.0D) {
                    destination = null;
                    getMoveControl().setWait();
                    return;
                }
                destination = waterNearOwner(owner);
                refresh = 40;
            }
            if (destination == null) return;
            // Looks at a point 2 blocks ahead on the line to the destination, or the destination
            // itself when closer. If that point is not clear water, movement is abandoned and
            // horizontal velocity removed so the orca does not push into land.
            Vec3 nextBody = position().lerp(destination, Math.min(1.0D,
                    2.0D / Math.max(2.0D, position().distanceTo(destination))));
            if (!clearWaterAt(nextBody)) {
                destination = null;
                getMoveControl().setWait();
                setDeltaMovement(getDeltaMovement().multiply(0.0D, 1.0D, 0.0D));
                return;
            }
            getMoveControl().setWantedPosition(destination.x, destination.y, destination.z, 1.15D);
        }

        @Override
        public void stop() {
            destination = null;
            getMoveControl().setWait();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }

    /**
     * Lowest-priority wander that runs whenever the whale is free in water. It re-picks a
     * destination on timeout, arrival or collision.
     */
    private final class OceanCruiseGoal extends Goal {
        private Vec3 destination;
        private int remaining;

        private OceanCruiseGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return isInWater() && !isStranded() && getTarget() == null && !isInLove();
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        /**
         * Makes 24 attempts. The first 12 stay within 60° of the current heading, the rest may go
         * any way, 12 to 31 blocks out and within 5 blocks up or down. A staying tame orca keeps
         * within 12 blocks of its spot.
         */
        private void chooseDestination() {
            destination = null;
            for (int attempt = 0; attempt < 24; attempt++) {
                double heading = (getYRot() + (random.nextFloat() - 0.5D) * (attempt < 12 ? 120 : 360)) * Mth.DEG_TO_RAD;
                double distance = 12 + random.nextInt(20);
                Vec3 candidate = position().add(
                        -Math.sin(heading) * distance,
                        random.nextInt(11) - 5,
                        Math.cos(heading) * distance);
                if (isTameOrca() && !isFollowingOwner() && waitingPosition != null
                        && candidate.distanceToSqr(waitingPosition) > 144.0D) continue;
                if (!clearWaterAt(candidate)) continue;
                boolean clear = true;
                // Besides the endpoint, points at about 20%, 40%, 60% and 80% of the way must be
                // clear water, which rejects routes through land.
                for (double fraction = 0.20D; fraction < 1.0D; fraction += 0.20D) {
                    if (!clearWaterAt(position().lerp(candidate, fraction))) {
                        clear = false;
                        break;
                    }
                }
                if (clear) {
                    destination = candidate;
                    break;
                }
            }
            // The timer is set even when no destination was found. A null destination then makes
            // tick try again on the next tick.
            remaining = 140 + random.nextInt(160);
        }

        @Override
        public void start() {
            getNavigation().stop();
            chooseDestination();
        }

        @Override
        public void tick() {
            // Hitting anything in either direction also forces a new destination.
            if (destination == null || --remaining <= 0
                    || distanceToSqr(destination) < 9.0D
                    || horizontalCollision || verticalCollision) {
                chooseDestination();
            }
            if (destination != null) {
                getMoveControl().setWantedPosition(destination.x, destination.y, destination.z, 0.85D);
            }
        }

        @Override
        public void stop() {
            getMoveControl().setWait();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }

    /**
     * Brings two whales in love together and keeps them close for 60 consecutive ticks before
     * making a calf. Breeding clears their love, so canMate then fails and the goal ends.
     */
    private final class WhaleBreedGoal extends Goal {
        private WhaleEntity partner;
        private int together;

        private WhaleBreedGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // It won't start with a quarter or less air, and continuing needs at least a fifth, so
            // surfacing can take over first.
            if (!isInLove() || !isInWater() || isStranded()
                    || getAirSupply() < getMaxAirSupply() / 4) return false;
            partner = level().getEntitiesOfClass(WhaleEntity.class,
                            getBoundingBox().inflate(24.0D, 12.0D, 24.0D), WhaleEntity.this::canMate)
                    .stream().min(Comparator.comparingDouble(WhaleEntity.this::distanceToSqr)).orElse(null);
            return partner != null;
        }

        @Override
        public boolean canContinueToUse() {
            return partner != null && partner.isAlive() && canMate(partner)
                    && getAirSupply() >= getMaxAirSupply() / 5;
        }

        @Override
        public void start() {
            together = 0;
            getNavigation().stop();
        }

        @Override
        public void tick() {
            if (!canContinueToUse() || !isAlive() || isStranded() || partner.isStranded()
                    || partner.getAirSupply() < partner.getMaxAirSupply() / 5) {
                stop();
                return;
            }
            getLookControl().setLookAt(partner, 6.0F, 6.0F);
            if (!MarineBodySeparation.breedingClose(WhaleEntity.this, partner)) {
                // Comparing UUIDs gives the two partners opposite sides: the lower one takes side
                // 1 and the other side 2.
                int side = getUUID().compareTo(partner.getUUID()) < 0 ? 1 : 2;
                Vec3 slot = MarineBodySeparation.followSlot(WhaleEntity.this, partner, side);
                getMoveControl().setWantedPosition(slot.x, slot.y, slot.z, 0.80D);
                // Drifting apart resets the 60-tick count.
                together = 0;
                return;
            }
            getMoveControl().setWait();
            if (++together >= 60 && level() instanceof ServerLevel serverLevel)
                spawnChildFromBreeding(serverLevel, partner);
        }

        @Override
        public void stop() {
            partner = null;
            getMoveControl().setWait();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }

    /**
     * A calf follows the nearest adult of its own kind within 32×12, which need not be its actual
     * parent, keeping to the side slot from calfSide.
     */
    private final class FollowCalfParentGoal extends Goal {
        private WhaleEntity parent;

        private FollowCalfParentGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (!isBaby() || !isInWater() || isStranded()) return false;
            parent = level().getEntitiesOfClass(WhaleEntity.class,
                            getBoundingBox().inflate(32.0D, 12.0D, 32.0D),
                            other -> other != WhaleEntity.this && !other.isBaby()
                                    && other.getKind() == getKind() && other.isAlive())
                    .stream().min(Comparator.comparingDouble(WhaleEntity.this::distanceToSqr)).orElse(null);
            if (parent == null) return false;
            Vec3 slot = MarineBodySeparation.followSlot(WhaleEntity.this, parent,
                    MarineBodySeparation.calfSide(WhaleEntity.this));
            // It starts more than 3 blocks from the slot and keeps going until within 1.5 blocks,
            // which stops it flickering on and off near the slot.
            return position().distanceToSqr(slot) > 9.0D;
        }

        @Override
        public boolean canContinueToUse() {
            if (parent == null || !parent.isAlive() || !isBaby()) return false;
            Vec3 slot = MarineBodySeparation.followSlot(WhaleEntity.this, parent,
                    MarineBodySeparation.calfSide(WhaleEntity.this));
            // A parent more than 48 blocks away ends the goal.
            return position().distanceToSqr(slot) > 2.25D && distanceToSqr(parent) < 48.0D * 48.0D;
        }

        @Override
        public void tick() {
            Vec3 slot = MarineBodySeparation.followSlot(WhaleEntity.this, parent,
                    MarineBodySeparation.calfSide(WhaleEntity.this));
            getMoveControl().setWantedPosition(slot.x, slot.y, slot.z, 1.1D);
        }

        @Override
        public void stop() {
            parent = null;
            getMoveControl().setWait();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }

    /**
     * Spawn group data that carries one pod id to every orca finalized in the same spawn group.
     */
    private static final class PodSpawnData extends AgeableMob.AgeableMobGroupData {
        private final UUID id;

        private PodSpawnData(UUID id) {
            // Passing false asks the base spawn logic not to turn group members into calves.
            super(false);
            this.id = id;
        }
    }

    /**
     * Highest-priority goal. It starts below a fifth of air and continues until air is full and
     * the spout has 10 or fewer ticks left. It cannot be interrupted, so hunting or breeding
     * cannot keep a whale from breathing.
     */
    private final class SurfaceForAirGoal extends Goal {
        private Vec3 destination;

        private SurfaceForAirGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return isInWater() && !isStranded() && getAirSupply() < getMaxAirSupply() / 5;
        }

        @Override
        public boolean canContinueToUse() {
            return isInWater() && !isStranded()
                    && (getAirSupply() < getMaxAirSupply()
                    || entityData.get(BREATH_TICKS) > 10);
        }

        @Override
        public void start() {
            getNavigation().stop();
            findSurface();
        }

        /**
         * Scans up the current column for up to 96 blocks while it is water. The first air block
         * sets a target that puts the eyes 0.4 into that air block. If the column is capped by
         * something solid, it picks a random point up to 8 blocks sideways and 4 up.
         */
        private void findSurface() {
            BlockPos start = blockPosition();
            for (int y = start.getY(); y < Math.min(level().getMaxY(), start.getY() + 96); y++) {
                BlockPos check = new BlockPos(start.getX(), y, start.getZ());
                if (level().getBlockState(check).isAir()) {
                    destination = new Vec3(getX(), y - getEyeHeight() + 0.40D, getZ());
                    return;
                }
                if (!level().getFluidState(check).is(FluidTags.WATER)) break;
            }
            destination = position().add(random.nextInt(17) - 8D, 4.0D, random.nextInt(17) - 8D);
        }

        @Override
        public void tick() {
            // The surface is looked up again every 40 ticks because the whale moves sideways while
            // climbing.
            if (destination == null || tickCount % 40 == 0) findSurface();
            getMoveControl().setWantedPosition(destination.x, destination.y, destination.z, 1.2D);
            // While the eyes are under water, an extra 0.012 upward push per tick and a small
            // horizontal nudge help beyond the move control's pitch-limited climb.
            if (isEyeInFluid(FluidTags.WATER)) {
                Vec3 toward = destination.subtract(position());
                double horizontal = toward.horizontalDistance();
                setDeltaMovement(getDeltaMovement().add(horizontal > 1.0D ? toward.x / horizontal * 0.006D : 0.0D,
                        0.012D, horizontal > 1.0D ? toward.z / horizontal * 0.006D : 0.0D));
            }
        }

        @Override
        public boolean isInterruptable() {
            return false;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }

    /**
     * Steers so the scaled mouth, not the body center, meets the target, then bites on a cooldown
     * when the mouth is within reach.
     */
    private final class WhaleAttackGoal extends Goal {
        private boolean aligningMouth;

        private WhaleAttackGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return !isBaby() && !isStranded() && getTarget() != null && getTarget().isAlive() && isInWater();
        }

        @Override
        public void start() {
            aligningMouth = false;
            marineVoice.play(WhaleEntity.this, MarineSounds.Cue.HUNT);
        }

        @Override
        public void stop() {
            aligningMouth = false;
            getNavigation().stop();
            getMoveControl().setWait();
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null) return;
            getLookControl().setLookAt(target, 8.0F, 8.0F);
            // chase is the body position that puts the mouth at the target's center, the same
            // geometry canReachFoodPrey checks.
            Vec3 targetOffset = target.position().subtract(position());
            double horizontal = targetOffset.horizontalDistance();
            double mouthForward = mouthForwardOffset() * getAgeScale();
            double offsetX = horizontal < 0.01D ? 0.0D : targetOffset.x / horizontal * mouthForward;
            double offsetZ = horizontal < 0.01D ? 0.0D : targetOffset.z / horizontal * mouthForward;
            Vec3 chase = new Vec3(
                    target.getX() - offsetX,
                    target.getY() + target.getBbHeight() * 0.5D - getBbHeight() * 0.5D
                            - mouthUpOffset() * getAgeScale(),
                    target.getZ() - offsetZ);
            double mouthError = chase.distanceTo(position());
            // Alignment starts below 0.7 blocks of error and continues up to 3 blocks, so the
            // whale does not switch back and forth between modes.
            if (mouthError < 0.7D) aligningMouth = true;
            // While aligning, the move control is stopped and the whale turns and pitches toward
            // the mouth target, creeping a little at a time. Motion is zeroed if the next position
            // would leave clear water.
            if (aligningMouth && mouthError < 3.0D) {
                getMoveControl().setWait();
                float targetYaw = (float) (Mth.atan2(targetOffset.z, targetOffset.x)
                        * Mth.RAD_TO_DEG) - 90.0F;
                setYRot(Mth.approachDegrees(getYRot(), targetYaw,
                        getKind() == Kind.ORCA ? 6.0F : 3.0F));
                setYBodyRot(getYRot());
                setYHeadRot(getYRot());
                double verticalError = target.getY() + target.getBbHeight() * 0.5D
                        - mouthPosition().y;
                float desiredPitch = getXRot() - (float) (Mth.atan2(
                        verticalError, Math.max(1.0D, horizontal)) * Mth.RAD_TO_DEG);
                setXRot(Mth.approach(Mth.clamp(getXRot(), -25.0F, 25.0F),
                        Mth.clamp(desiredPitch, -25.0F, 25.0F), 2.0F));
                Vec3 alignmentStep = chase.subtract(position())
                        .scale(Math.min(0.12D, 0.08D / Math.max(0.01D, mouthError)));
                Vec3 aligningMovement = getDeltaMovement().scale(0.45D).add(alignmentStep.scale(0.55D));
                setDeltaMovement(MarineWaterRoutes.clearWaterAt(WhaleEntity.this,
                        position().add(aligningMovement)) ? aligningMovement : Vec3.ZERO);
            } else {
                aligningMouth = false;
                getMoveControl().setWantedPosition(chase.x, chase.y, chase.z,
                        getKind() == Kind.ORCA ? target instanceof WhiteSharkEntity ? 1.65D : 1.20D : 1.1D);
            }
            // Whales are bitten at a point on their body from bodyBitePoint within a fixed 1.8
            // blocks. Other targets are bitten at their center, with half their width added to the
            // reach.
            double reach = target instanceof WhaleEntity ? 1.8D : 1.8D + target.getBbWidth() * 0.5D;
            Vec3 biteTarget = target instanceof WhaleEntity targetWhale
                    ? MarineBodySeparation.bodyBitePoint(targetWhale, mouthPosition())
                    : target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
            // Since && binds tighter than ||, the overlap rule is a separate way in. While
            // retaliating against anything that is not fish, squid or a shark, touching bounding
            // boxes (inflated by 1) count as reachable.
            boolean biteReachable = mouthPosition().distanceToSqr(biteTarget) < reach * reach
                    || retaliationRemaining > 0
                    && !(target instanceof AbstractFish) && !(target instanceof Squid)
                    && !(target instanceof WhiteSharkEntity)
                    && getBoundingBox().inflate(1.0D).intersects(target.getBoundingBox());
            if (attackCooldown == 0 && biteReachable
                    && level() instanceof ServerLevel serverLevel) {
                doHurtTarget(serverLevel, target);
                // The cooldown is set after every attempt, hit or miss: 30 ticks for orcas and 45
                // for others.
                attackCooldown = getKind() == Kind.ORCA ? 30 : 45;
            }
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }

    /**
     * Wild adult orcas follow the lowest-UUID orca nearby whose UUID is below their own. The orca
     * with the lowest UUID in a group has no leader, so it leads.
     */
    private final class FollowPodGoal extends Goal {
        private WhaleEntity leader;
        private int formationIndex;

        private FollowPodGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (getKind() != Kind.ORCA || isBaby() || isTameOrca()
                    || getTarget() != null || !isInWater()) return false;
            List<WhaleEntity> candidates = level().getEntitiesOfClass(WhaleEntity.class,
                    getBoundingBox().inflate(32.0D, 12.0D, 32.0D),
                    other -> other != WhaleEntity.this && !other.isBaby() && other.getKind() == Kind.ORCA
                            && !other.isTameOrca() && other.isAlive() && other.isInWater()
                            && (podId == null || podId.equals(other.podId)));
            leader = candidates.stream()
                    .filter(other -> other.getUUID().compareTo(getUUID()) < 0)
                    .min(Comparator.comparing(Entity::getUUID)).orElse(null);
            if (leader == null) return false;
            // A follower takes the leader's pod id, or the leader's UUID if the leader has none.
            // The leader is given that id too, so both end up in the same pod.
            if (podId == null) podId = leader.podId == null ? leader.getUUID() : leader.podId;
            if (leader.podId == null) leader.podId = podId;
            // The formation index comes from MarineBodySeparation and is recomputed every tick, so
            // slots adjust as the pod changes.
            formationIndex = MarineBodySeparation.podIndex(WhaleEntity.this, leader);
            Vec3 slot = MarineBodySeparation.followSlot(WhaleEntity.this, leader, formationIndex);
            // It starts more than 3 blocks from the slot and keeps going until within 1.5 blocks,
            // or until the leader is 40 or more blocks away.
            return position().distanceToSqr(slot) > 9.0D;
        }

        @Override
        public boolean canContinueToUse() {
            if (leader != null) formationIndex = MarineBodySeparation.podIndex(WhaleEntity.this, leader);
            return leader != null && !isBaby() && !leader.isBaby() && leader.isAlive()
                    && getTarget() == null
                    && position().distanceToSqr(MarineBodySeparation.followSlot(
                    WhaleEntity.this, leader, formationIndex)) > 2.25D
                    && distanceToSqr(leader) < 40.0D * 40.0D;
        }

        @Override
        public void tick() {
            formationIndex = MarineBodySeparation.podIndex(WhaleEntity.this, leader);
            Vec3 slot = MarineBodySeparation.followSlot(WhaleEntity.this, leader, formationIndex);
            getMoveControl().setWantedPosition(slot.x, slot.y, slot.z, 1.05D);
        }

        @Override
        public void stop() {
            leader = null;
            getNavigation().stop();
            getMoveControl().setWait();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }
}
