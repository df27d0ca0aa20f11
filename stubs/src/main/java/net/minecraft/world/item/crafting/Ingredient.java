// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    /**
     * An empty id list decodes here into an ingredient that matches nothing, while the game's
     * codec rejects empty ingredients.
     */
    private static final Codec<Ingredient> LIST = Identifier.CODEC.listOf().xmap(
            ids -> new Ingredient(ids.stream().map(id -> BuiltInRegistries.ITEM.getValue(id)).toList()),
            ingredient -> ingredient.items.stream().map(item -> BuiltInRegistries.ITEM.getKey(item)).toList());
    /** As in the game: one item id, an item tag ("#" and its id) or a list of item ids. */
    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encode(Ingredient input, DynamicOps<T> ops, T prefix) { return LIST.encode(input, ops, prefix); }
        @Override public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
            String id = ops.getStringValue(input).result().orElse(null);
            if (id == null || !id.startsWith("#")) return LIST.decode(ops, id == null ? input : ops.createList(Stream.of(input)));
            // A tag is expanded here at decode time into the items in it at that moment, while the
            // game keeps the tag itself and reads it when testing.
            return Identifier.CODEC.parse(ops, ops.createString(id.substring(1))).map(tag -> Pair.of(new Ingredient(BuiltInRegistries.ITEM.stream()
                    .filter(item -> item.builtInRegistryHolder().is(TagKey.create(Registries.ITEM, tag))).toList()), ops.empty()));
        }
    };
    private final List<Item> items;

    private Ingredient(List<Item> items) { this.items = items; }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(java.util.Arrays.stream(items).map(ItemLike::asItem).toList());
    }
    public List<Item> items() { return items; }
    @Override public boolean test(ItemStack stack) { return items.contains(stack.getItem()); }
}
