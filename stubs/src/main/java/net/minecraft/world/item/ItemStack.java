// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private static final Codec<DataComponentMap> COMPONENTS_CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encode(DataComponentMap input, DynamicOps<T> ops, T prefix) {
            List<Pair<T, T>> entries = new ArrayList<>();
            for (DataComponentType<?> type : input.keySet()) {
                if (type.isTransient()) continue;
                DataResult<T> value = encodeValue(type, input, ops);
                if (value.isError()) return value;
                entries.add(Pair.of(ops.createString(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString()), value.getOrThrow()));
            }
            return DataResult.success(ops.createMap(entries.stream()));
        }
        @Override public <T> DataResult<Pair<DataComponentMap, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                DataComponentMap.Builder builder = DataComponentMap.builder();
                for (Pair<T, T> entry : (Iterable<Pair<T, T>>) entries::iterator) {
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(ops.getStringValue(entry.getFirst()).getOrThrow()));
                    if (type == null) return DataResult.error(() -> "Unknown component " + entry.getFirst());
                    DataResult<?> value = type.codecOrThrow().parse(ops, entry.getSecond());
                    if (value.isError()) return DataResult.error(() -> "Bad component " + entry.getFirst());
                    put(builder, type, value.getOrThrow());
                }
                return DataResult.success(Pair.of(builder.build(), ops.empty()));
            });
        }
    };
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("id").forGetter(s -> BuiltInRegistries.ITEM.getKey(s.getItem())),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            COMPONENTS_CODEC.optionalFieldOf("components", DataComponentMap.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(i, (id, count, components) -> {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id), count);
        stack.applyComponents(components);
        return stack;
    }));

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> encodeValue(DataComponentType<V> type, DataComponentMap map, DynamicOps<T> ops) {
        return type.codecOrThrow().encodeStart(ops, map.get(type));
    }

    private final Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> patch = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int amount) { setCount(count + amount); }
    public void shrink(int amount) { grow(-amount); }
    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player player) || !player.hasInfiniteMaterials()) shrink(amount);
    }
    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack part = copyWithCount(n);
        shrink(n);
        return part;
    }
    public ItemStack copy() { return copyWithCount(getCount()); }
    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.patch.putAll(patch);
        return copy;
    }
    public boolean is(Item item) { return getItem() == item; }
    public boolean is(TagKey<Item> tag) { return getItem().builtInRegistryHolder().is(tag); }
    /**
     * This is read from the item, so a max-stack-size component on the stack itself has no effect,
     * unlike the game.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    /**
     * This is likewise read from the item, not from a max-damage component on the stack.
     */
    public int getMaxDamage() { return getItem().maxDamage(); }
    public boolean isDamageableItem() { return !isEmpty() && getMaxDamage() > 0; }
    /**
     * Damage lives in a field here, not in the damage component, so setting that component leaves
     * this value unchanged.
     */
    public int getDamageValue() { return damage; }
    /**
     * This is clamped only at zero; the game also caps it at the maximum damage.
     */
    public void setDamageValue(int damage) { this.damage = Math.max(0, damage); }
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // The slot is ignored here, so a break only shrinks the stack; the game also tells the
        // entity that its equipped item broke.
        if (entity.level() instanceof ServerLevel level) hurtAndBreak(amount, level, entity instanceof ServerPlayer p ? p : null, item -> {});
    }
    /**
     * Damage is added as given here, even for creative players; the game first lets enchantments
     * such as Unbreaking reduce it and skips players with infinite materials.
     */
    public void hurtAndBreak(int amount, ServerLevel level, ServerPlayer player, Consumer<Item> onBreak) {
        if (!isDamageableItem()) return;
        setDamageValue(damage + amount);
        if (damage >= getMaxDamage()) { Item broken = getItem(); shrink(1); onBreak.accept(broken); }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (patch.containsKey(type)) return (T) patch.get(type);
        return isEmpty() ? null : getItem().components().get(type);
    }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }
    public boolean has(DataComponentType<?> type) { return get(type) != null; }
    public <T> T set(DataComponentType<T> type, T value) {
        T old = get(type);
        if (this != EMPTY) patch.put(type, value);
        return old;
    }
    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (this != EMPTY) patch.put(type, null);
        return old;
    }
    public DataComponentMap getComponents() {
        DataComponentMap.Builder all = DataComponentMap.builder();
        DataComponentMap defaults = getItem().components();
        for (DataComponentType<?> type : defaults.keySet()) put(all, type, defaults.get(type));
        patch.forEach((type, value) -> put(all, type, value));
        return all.build();
    }
    public DataComponentMap getComponentsPatch() {
        DataComponentMap.Builder own = DataComponentMap.builder();
        patch.forEach((type, value) -> put(own, type, value));
        return own.build();
    }
    @SuppressWarnings("unchecked")
    private static <T> void put(DataComponentMap.Builder builder, DataComponentType<T> type, Object value) { builder.set(type, (T) value); }
    public void applyComponents(DataComponentMap components) {
        if (this != EMPTY) for (DataComponentType<?> type : components.keySet()) patch.put(type, components.get(type));
    }
    public void applyComponentsAndValidate(DataComponentMap components) { applyComponents(components); }

    public ItemEnchantments getEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }
    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(getEnchantments());
        mutable.set(enchantment, level);
        set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
    }
    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }
    /**
     * This gives only the name and the item's own lines; the game also adds lines for
     * enchantments, attributes and other components.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, null, lines::add, flag);
        return lines;
    }
    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }
    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(this, level, entity); }
    public boolean isBroken() { return isDamageableItem() && damage >= getMaxDamage(); }
    /**
     * This is always false here; the game asks the item's tool component whether the block drops
     * with it.
     */
    public boolean isCorrectToolForDrops(BlockState state) { return false; }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.is(b.getItem()) && (a.isEmpty() && b.isEmpty() || a.getComponents().equals(b.getComponents()) && a.damage == b.damage);
    }
    public static boolean matches(ItemStack a, ItemStack b) { return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
