/*
 * Lets GunLoot override two EnchantmentHelper lookups. getEnchantmentLevel returns
 * GunLoot.looting's value when it is non-null and otherwise runs vanilla. In
 * runIterationOnEquipment, each slot's real stack is passed through GunLoot.equipment, which
 * decides the stack that is iterated.
 */
package dev.astra.rifle.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.astra.rifle.GunLoot;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnchantmentHelper.class)
public abstract class GunLootEnchantmentMixin {
    @Inject(method = "getEnchantmentLevel", at = @At("HEAD"), cancellable = true)
    private static void gunLooting(Holder<Enchantment> enchantment, LivingEntity entity,
            CallbackInfoReturnable<Integer> result) {
        // null means no override. Any non-null value, including 0, replaces the vanilla level.
        Integer level = GunLoot.looting(enchantment, entity);
        if (level != null) result.setReturnValue(level);
    }

    @WrapOperation(method = "runIterationOnEquipment",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;getItemBySlot(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"))
    private static ItemStack firingEquipment(LivingEntity entity, EquipmentSlot slot,
            Operation<ItemStack> original) {
        // The real item is fetched first, so GunLoot always sees what the entity actually holds in
        // that slot before choosing a replacement.
        return GunLoot.equipment(entity, slot, original.call(entity, slot));
    }
}
