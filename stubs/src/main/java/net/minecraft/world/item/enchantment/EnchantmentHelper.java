// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.enchantment;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getEnchantments().getLevel(enchantment);
    }
    /**
     * Always 0 here, whatever the entity wears, while the game reads its equipment.
     */
    public static int getEnchantmentLevel(Holder<Enchantment> enchantment, LivingEntity entity) { return 0; }
    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getEnchantments();
    }
    public static List<EnchantmentInstance> getAvailableEnchantmentResults(int level, ItemStack stack, Stream<Holder<Enchantment>> options) {
        // Always empty here, while the game picks enchantments from the level and the item.
        return List.of();
    }
    private static void runIterationOnEquipment(LivingEntity entity) {}
    public static float processEquipmentDropChance(ServerLevel level, LivingEntity entity, DamageSource source, float chance) {
        return chance;
    }
}
