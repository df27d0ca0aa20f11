// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item;

import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Item implements ItemLike {
    private DataComponentMap components;
    private final int maxStackSize;
    private final int maxDamage;
    private final ItemStackTemplate craftingRemainder;
    private final ResourceKey<Item> id;
    private final String descriptionId;

    public Item(Properties properties) {
        this.components = properties.components.build();
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.craftingRemainder = properties.craftingRemainder == null ? null : new ItemStackTemplate(properties.craftingRemainder);
        this.id = properties.id;
        String path = id == null ? "unknown" : id.identifier().getNamespace() + "." + id.identifier().getPath();
        this.descriptionId = (properties.blockPrefix ? "block." : "item.") + path;
    }

    @Override public Item asItem() { return this; }
    public DataComponentMap components() { return components; }
    /** What Fabric API's item mixin sets when the mods modify the default components. */
    public void setComponents(DataComponentMap components) { this.components = components; }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    public ItemStackTemplate getCraftingRemainder() { return craftingRemainder; }
    public String getDescriptionId() { return descriptionId; }
    public Component getName() { return Component.translatable(descriptionId); }
    /**
     * The stack is ignored here; the game reads the stack's item-name component instead.
     */
    public Component getName(ItemStack stack) { return getName(); }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    public Holder.Reference<Item> builtInRegistryHolder() {
        return id == null ? new Holder.Reference<>(null, this) : BuiltInRegistries.ITEM.get(id).orElseGet(() -> new Holder.Reference<>(id, this));
    }
    int maxDamage() { return maxDamage; }

    protected static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluid) {
        Vec3 eye = player.getEyePosition();
        return level.clip(new ClipContext(eye, eye.add(player.getViewVector(1.0F).scale(5.0)), ClipContext.Block.COLLIDER, fluid, player));
    }
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // This only shrinks the stack; the game also applies the consumable's effects and food.
        if (stack.get(net.minecraft.core.component.DataComponents.CONSUMABLE) != null) stack.consume(1, entity);
        return stack;
    }
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {}

    @Override public String toString() { return id == null ? "item" : id.identifier().toString(); }

    public static class Properties {
        final DataComponentMap.Builder components = DataComponentMap.builder();
        int maxStackSize = 64;
        int maxDamage;
        Item craftingRemainder;
        ResourceKey<Item> id;
        boolean blockPrefix;

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
        public Properties stacksTo(int size) { maxStackSize = size; return this; }
        public Properties durability(int damage) { maxDamage = damage; maxStackSize = 1; return this; }
        public <T> Properties component(DataComponentType<T> type, T value) { components.set(type, value); return this; }
        public Properties rarity(Rarity rarity) { return component(DataComponents.RARITY, rarity); }
        /**
         * Enchantability, fire resistance and repair item are dropped here; the game stores each
         * one as a component on the item.
         */
        public Properties enchantable(int value) { return this; }
        public Properties fireResistant() { return this; }
        public Properties repairable(Item item) { return this; }
        public Properties craftRemainder(Item item) { craftingRemainder = item; return this; }
        public Properties food(net.minecraft.world.food.FoodProperties food) { return component(DataComponents.FOOD, food).component(DataComponents.CONSUMABLE, Consumables.DEFAULT_FOOD); }
        public Properties useBlockDescriptionPrefix() { blockPrefix = true; return this; }
        /**
         * Only durability is kept here; the game also adds the material's attack damage, attack
         * speed and repair settings.
         */
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) { return durability(material.durability()); }
        /**
         * Only durability is kept here; the game also adds the armor's defense attributes and
         * equipment slot.
         */
        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) { return durability(material.durability()); }
        public Properties spawnEgg(EntityType<?> type) { return component(DataComponents.ENTITY_DATA, new TypedEntityData<>(type, new CompoundTag())); }
        public Properties cookingFuel(ResourceKey<?> burnTime) { return this; }
        public Properties compostable(ResourceKey<?> chance) { return this; }
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
        default float tickRate() { return 20.0F; }
        /**
         * The level is ignored, so tickRate stays at 20; the game's context follows the level's
         * tick rate.
         */
        static TooltipContext of(Level level) { return EMPTY; }
    }
}
