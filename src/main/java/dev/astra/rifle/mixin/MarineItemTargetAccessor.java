/*
 * Exposes ItemEntity's private target UUID field as a getter, so other code can read that UUID
 * from an item entity.
 */
package dev.astra.rifle.mixin;

import java.util.UUID;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemEntity.class)
public interface MarineItemTargetAccessor {
    @Accessor("target")
    UUID yueyue$getTarget();
}
