// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * getBreedOffspring returns null here, while in Minecraft it is abstract; saving also skips the
 * forced-age value that Minecraft stores.
 */
public abstract class AgeableMob extends PathfinderMob {
    private int age;
    private boolean ageLocked;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) { return null; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public boolean isAgeLocked() { return ageLocked; }
    public void setAgeLocked(boolean locked) { ageLocked = locked; }
    @Override public boolean isBaby() { return getAge() < 0; }
    @Override protected void addAdditionalSaveData(ValueOutput output) { super.addAdditionalSaveData(output); output.putInt("Age", getAge()); output.putBoolean("AgeLocked", ageLocked); }
    @Override protected void readAdditionalSaveData(ValueInput input) { super.readAdditionalSaveData(input); setAge(input.getIntOr("Age", 0)); ageLocked = input.getBooleanOr("AgeLocked", false); }

    public static class AgeableMobGroupData implements SpawnGroupData {
        private final boolean shouldSpawnBaby;

        public AgeableMobGroupData(boolean shouldSpawnBaby) { this.shouldSpawnBaby = shouldSpawnBaby; }
    }
}
