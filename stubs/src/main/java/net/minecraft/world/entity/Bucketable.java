// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * bucketMobPickup always returns empty here, whereas Minecraft picks the mob up into a held water
 * bucket and returns a success result.
 */
public interface Bucketable {
    boolean fromBucket();
    void setFromBucket(boolean fromBucket);
    void saveToBucketTag(ItemStack stack);
    void loadFromBucketTag(CompoundTag tag);
    ItemStack getBucketItemStack();
    SoundEvent getPickupSound();

    static void saveDefaultDataToBucketTag(Mob mob, ItemStack stack) {
        CustomData.update(DataComponents.BUCKET_ENTITY_DATA, stack, tag -> {
            tag.putBoolean("NoAI", mob.isNoAi());
            tag.putBoolean("Silent", mob.isSilent());
            tag.putBoolean("NoGravity", mob.isNoGravity());
            tag.putFloat("Health", mob.getHealth());
        });
    }

    static void loadDefaultDataFromBucketTag(Mob mob, CompoundTag tag) {
        mob.setNoAi(tag.getBooleanOr("NoAI", mob.isNoAi()));
        mob.setSilent(tag.getBooleanOr("Silent", mob.isSilent()));
        mob.setNoGravity(tag.getBooleanOr("NoGravity", mob.isNoGravity()));
        mob.setHealth(tag.getFloatOr("Health", mob.getHealth()));
    }

    static <T extends LivingEntity & Bucketable> Optional<InteractionResult> bucketMobPickup(Player player, InteractionHand hand, T entity) {
        return Optional.empty();
    }
}
