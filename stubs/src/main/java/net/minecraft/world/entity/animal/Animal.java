// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }
    public boolean isFood(ItemStack stack) { return false; }
    public boolean isInLove() { return inLove > 0; }
    public void resetLove() { inLove = 0; }
    public boolean canMate(Animal other) { return other != this && other.getClass() == getClass() && isInLove() && other.isInLove(); }
    /**
     * Unlike Minecraft, which also gives both parents a breeding cooldown and may drop experience,
     * this stub only clears love and adds the baby.
     */
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob child = getBreedOffspring(level, partner);
        resetLove(); partner.resetLove();
        if (child == null) return;
        child.setAge(-24000);
        child.snapTo(getX(), getY(), getZ(), 0.0F, 0.0F);
        level.addFreshEntity(child);
    }
    protected void usePlayerItem(Player player, InteractionHand hand, ItemStack stack) { if (!player.hasInfiniteMaterials()) stack.shrink(1); }
}
