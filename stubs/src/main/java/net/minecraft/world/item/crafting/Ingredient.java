// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Codec<Ingredient> CODEC = Identifier.CODEC.listOf().xmap(
            ids -> new Ingredient(ids.stream().map(id -> BuiltInRegistries.ITEM.getValue(id)).toList()),
            ingredient -> ingredient.items.stream().map(item -> BuiltInRegistries.ITEM.getKey(item)).toList());
    private final List<Item> items;

    private Ingredient(List<Item> items) { this.items = items; }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(java.util.Arrays.stream(items).map(ItemLike::asItem).toList());
    }
    public List<Item> items() { return items; }
    @Override public boolean test(ItemStack stack) { return items.contains(stack.getItem()); }
}
