// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    protected MoveControl<?> moveControl;
    protected LookControl lookControl;
    protected PathNavigation navigation;
    private LivingEntity target;
    private boolean persistenceRequired, noAi;
    private final Map<PathType, Float> pathfindingMalus = new HashMap<>();

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        moveControl = new MoveControl<>(this);
        lookControl = new LookControl(this);
        navigation = createNavigation(level);
        // Runs on every level, where Minecraft registers goals only on a server level.
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() { return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0D); }
    protected void registerGoals() { }
    protected PathNavigation createNavigation(Level level) { return new PathNavigation(this, level); }
    public PathNavigation getNavigation() { return navigation; }
    public MoveControl<?> getMoveControl() { return moveControl; }
    public LookControl getLookControl() { return lookControl; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public void setPathfindingMalus(PathType type, float malus) { pathfindingMalus.put(type, malus); }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public boolean requiresCustomPersistence() { return false; }
    public boolean removeWhenFarAway(double distance) { return true; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isNoAi() { return noAi; }
    protected SoundEvent getAmbientSound() { return null; }
    public int getAmbientSoundInterval() { return 80; }
    public void playAmbientSound() { }
    protected void customServerAiStep(ServerLevel level) { }
    /**
     * Always false with no damage dealt, where Minecraft hurts the target by the attack damage
     * attribute.
     */
    public boolean doHurtTarget(ServerLevel level, Entity target) { return false; }
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData data) { return data; }
    public boolean checkSpawnObstruction(LevelReader level) { return true; }
    public int getMaxSpawnClusterSize() { return 4; }
    public boolean canBeLeashed() { return false; }
    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /**
     * Goes straight to mobInteract; Minecraft first checks the mob is alive and handles leads,
     * name tags and spawn eggs.
     */
    @Override public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) { return mobInteract(player, hand); }
}
