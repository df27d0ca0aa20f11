package dev.astra.rifle;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;

/**
 * Attaches a sword to a rifle in the crafting grid, producing a bayonet weapon.
 * Exactly one rifle and one non-rifle item tagged {@code minecraft:swords} are
 * accepted; swords without their own bayonet type fall back to the iron-sword
 * one, and the rifle's magazine carries over.
 */
public final class BayonetRecipe extends CustomRecipe {
    public BayonetRecipe(CraftingBookCategory category) {
    }

    private ItemStack[] ingredients(CraftingInput input) {
        ItemStack rifle = ItemStack.EMPTY;
        ItemStack sword = ItemStack.EMPTY;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) continue;
            // Only the first rifle is taken. A further rifle falls through to the checks below.
            if (stack.is(AstraRifle.RIFLE) && rifle.isEmpty()) {
                rifle = stack;
            } else if (!(stack.getItem() instanceof RifleItem) && stack.is(ItemTags.SWORDS) && sword.isEmpty()) {
                sword = stack;
            } else {
                // Extra rifles, extra swords, or anything else clears the match.
                return null;
            }
        }
        // Both slots must be filled. An empty grid or a lone item does not match.
        if (rifle.isEmpty() || sword.isEmpty()) {
            return null;
        }
        // The array is always in the order rifle, then sword.
        return new ItemStack[]{rifle, sword};
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return ingredients(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        ItemStack[] parts = ingredients(input);
        // The grid is matched again here, and a non-matching grid yields an empty stack.
        return parts == null ? ItemStack.EMPTY : attach(parts[0], parts[1]);
    }

    /**
     * The combined weapon: the sword's components with the bayonet type's model and name,
     * the union of both enchantment sets, and the rifle's magazine.
     */
    public static ItemStack attach(ItemStack rifle, ItemStack sword) {
        // The fallback is looked up eagerly, even when the sword has its own bayonet type.
        RifleItem base = AstraRifle.BAYONETS.getOrDefault(sword.getItem(), AstraRifle.BAYONETS.get(Items.IRON_SWORD));
        ItemStack out = new ItemStack(base);
        // This carries the sword's damage, enchantments and other components onto the bayonet.
        out.applyComponents(sword.getComponents());
        // The copied sword components would otherwise override the bayonet's own look and name.
        out.set(DataComponents.ITEM_MODEL, base.components().get(DataComponents.ITEM_MODEL));
        out.set(DataComponents.ITEM_NAME, base.components().get(DataComponents.ITEM_NAME));
        out.remove(DataComponents.CUSTOM_MODEL_DATA);
        // Union of enchantments. applyComponents already carried the sword's; add the rifle's,
        // keeping the higher of any clash.
        ItemEnchantments.Mutable combined = new ItemEnchantments.Mutable(sword.getEnchantments());
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : rifle.getEnchantments().entrySet()) {
            Holder<Enchantment> enchantment = entry.getKey();
            // On a clash the higher level wins. For example, Unbreaking 1 on the sword and 3 on
            // the rifle gives 3.
            combined.set(enchantment, Math.max(combined.getLevel(enchantment), entry.getIntValue()));
        }
        out.set(DataComponents.ENCHANTMENTS, combined.toImmutable());
        // The rifle's magazine replaces whatever magazine the sword's components carried.
        out.set(AstraRifle.MAGAZINE, Magazines.get(rifle));
        // Always one bayonet per craft.
        out.setCount(1);
        return out;
    }

    @Override
    public RecipeSerializer<? extends CustomRecipe> getSerializer() {
        return AstraRifle.BAYONET_RECIPE;
    }
}
