// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.storage.loot.providers.number.ints;

import java.util.function.Function;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public interface ResolvableInt {
    static <T> int getFromItem(ItemStack stack, DataComponentType<T> type, Function<? super T, ?> value, LootContext context, int fallback) { return fallback; }
}
