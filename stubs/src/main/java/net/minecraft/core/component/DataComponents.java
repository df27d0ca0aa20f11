// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.Bees;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.component.UseRemainder;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.Equippable;

public final class DataComponents {
    public static final DataComponentType<Object> ATTRIBUTE_MODIFIERS = register("attribute_modifiers");
    public static final DataComponentType<Bees> BEES = register("bees");
    public static final DataComponentType<CustomData> BUCKET_ENTITY_DATA = register("bucket_entity_data");
    public static final DataComponentType<Consumable> CONSUMABLE = register("consumable");
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container");
    public static final DataComponentType<CookingFuel> COOKING_FUEL = register("cooking_fuel");
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<Object> CUSTOM_MODEL_DATA = register("custom_model_data");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments");
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", Codec.BOOL);
    public static final DataComponentType<TypedEntityData<EntityType<?>>> ENTITY_DATA = register("entity_data");
    public static final DataComponentType<Equippable> EQUIPPABLE = register("equippable");
    public static final DataComponentType<FoodProperties> FOOD = register("food");
    public static final DataComponentType<Identifier> ITEM_MODEL = register("item_model", Identifier.CODEC);
    public static final DataComponentType<Component> ITEM_NAME = register("item_name");
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents");
    public static final DataComponentType<Rarity> RARITY = register("rarity");
    public static final DataComponentType<Object> REPAIRABLE = register("repairable");
    public static final DataComponentType<Integer> REPAIR_COST = register("repair_cost", Codec.intRange(0, Integer.MAX_VALUE));
    public static final DataComponentType<UseRemainder> USE_REMAINDER = register("use_remainder");
    public static final DataComponentType<Object> WEAPON = register("weapon");

    private DataComponents() {}

    /**
     * Registers with a null codec, so each type made this way reports isTransient() and throws
     * from codecOrThrow(); in Minecraft components such as custom_data, enchantments and food are
     * persistent and carry codecs.
     */
    private static <T> DataComponentType<T> register(String name) { return register(name, null); }

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name), DataComponentType.<T>builder().persistent(codec).build());
    }
}
