// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Items {
    /**
     * Every entry is a plain Item holding only its id and any stack size or durability shown. In
     * the game, entries such as chest or tnt are block items that place blocks, foods such as
     * cooked beef carry a food component, and tools and weapons carry tool and attribute data.
     * None of that exists here.
     */
    public static final Item AIR = register("air", p -> p);
    public static final Item BAMBOO_PLANKS = register("bamboo_planks", p -> p);
    public static final Item BEEF = register("beef", p -> p);
    public static final Item BEE_NEST = register("bee_nest", p -> p);
    public static final Item BIRCH_PLANKS = register("birch_planks", p -> p);
    public static final Item BIRCH_STAIRS = register("birch_stairs", p -> p);
    public static final Item BLAST_FURNACE = register("blast_furnace", p -> p);
    public static final Item BLAZE_POWDER = register("blaze_powder", p -> p);
    public static final Item BLAZE_ROD = register("blaze_rod", p -> p);
    public static final Item BOW = register("bow", p -> p.durability(384));
    public static final Item BUCKET = register("bucket", p -> p.stacksTo(16));
    public static final Item CHEST = register("chest", p -> p);
    public static final Item CHICKEN = register("chicken", p -> p);
    public static final Item COAL = register("coal", p -> p);
    public static final Item COBBLESTONE = register("cobblestone", p -> p);
    public static final Item COD = register("cod", p -> p);
    public static final Item COOKED_BEEF = register("cooked_beef", p -> p);
    public static final Item COOKED_CHICKEN = register("cooked_chicken", p -> p);
    public static final Item COOKED_COD = register("cooked_cod", p -> p);
    public static final Item COOKED_MUTTON = register("cooked_mutton", p -> p);
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", p -> p);
    public static final Item COOKED_RABBIT = register("cooked_rabbit", p -> p);
    public static final Item COOKED_SALMON = register("cooked_salmon", p -> p);
    public static final Item COPPER_INGOT = register("copper_ingot", p -> p);
    public static final Item COPPER_NUGGET = register("copper_nugget", p -> p);
    public static final Item COPPER_SWORD = register("copper_sword", p -> p.durability(190));
    public static final Item CRAFTING_TABLE = register("crafting_table", p -> p);
    public static final Item CRIMSON_PLANKS = register("crimson_planks", p -> p);
    public static final Item DIAMOND = register("diamond", p -> p);
    public static final Item DIAMOND_ORE = register("diamond_ore", p -> p);
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", p -> p.durability(1561));
    public static final Item DIAMOND_SWORD = register("diamond_sword", p -> p.durability(1561));
    public static final Item DIRT = register("dirt", p -> p);
    public static final Item ELYTRA = register("elytra", p -> p.durability(432));
    public static final Item EMERALD = register("emerald", p -> p);
    public static final Item ENCHANTED_BOOK = register("enchanted_book", p -> p.stacksTo(1));
    public static final Item FLINT = register("flint", p -> p);
    public static final Item GLASS = register("glass", p -> p);
    public static final Item GLASS_BOTTLE = register("glass_bottle", p -> p);
    public static final Item GLASS_PANE = register("glass_pane", p -> p);
    public static final Item GOLDEN_SWORD = register("golden_sword", p -> p.durability(32));
    public static final Item GOLD_INGOT = register("gold_ingot", p -> p);
    public static final Item GUNPOWDER = register("gunpowder", p -> p);
    public static final Item IRON_INGOT = register("iron_ingot", p -> p);
    public static final Item IRON_NUGGET = register("iron_nugget", p -> p);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", p -> p.durability(250));
    public static final Item IRON_SHOVEL = register("iron_shovel", p -> p.durability(250));
    public static final Item IRON_SWORD = register("iron_sword", p -> p.durability(250));
    public static final Item LAVA_BUCKET = register("lava_bucket", p -> p.stacksTo(1));
    public static final Item LEVER = register("lever", p -> p);
    public static final Item MACE = register("mace", p -> p.durability(500));
    public static final Item MAGMA_CREAM = register("magma_cream", p -> p);
    public static final Item MILK_BUCKET = register("milk_bucket", p -> p.stacksTo(1));
    public static final Item MUTTON = register("mutton", p -> p);
    public static final Item NETHERITE_AXE = register("netherite_axe", p -> p.durability(2031));
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", p -> p.durability(592));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", p -> p);
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", p -> p.durability(2031));
    public static final Item NETHERITE_SWORD = register("netherite_sword", p -> p.durability(2031));
    public static final Item OAK_LOG = register("oak_log", p -> p);
    public static final Item OAK_PLANKS = register("oak_planks", p -> p);
    public static final Item OAK_SIGN = register("oak_sign", p -> p.stacksTo(16));
    public static final Item OAK_STAIRS = register("oak_stairs", p -> p);
    public static final Item PAPER = register("paper", p -> p);
    public static final Item PORKCHOP = register("porkchop", p -> p);
    public static final Item POTION = register("potion", p -> p.stacksTo(1));
    public static final Item POWDER_SNOW_BUCKET = register("powder_snow_bucket", p -> p.stacksTo(1));
    public static final Item PUFFERFISH = register("pufferfish", p -> p);
    public static final Item PUMPKIN = register("pumpkin", p -> p);
    public static final Item RABBIT = register("rabbit", p -> p);
    public static final Item RAW_COPPER = register("raw_copper", p -> p);
    public static final Item RAW_GOLD = register("raw_gold", p -> p);
    public static final Item RAW_IRON = register("raw_iron", p -> p);
    public static final Item REDSTONE = register("redstone", p -> p);
    public static final Item REDSTONE_BLOCK = register("redstone_block", p -> p);
    public static final Item SALMON = register("salmon", p -> p);
    public static final Item SAND = register("sand", p -> p);
    public static final Item SHEARS = register("shears", p -> p.durability(238));
    public static final Item SHULKER_BOX = register("shulker_box", p -> p.stacksTo(1));
    public static final Item STICK = register("stick", p -> p);
    public static final Item STONE = register("stone", p -> p);
    public static final Item STONE_SWORD = register("stone_sword", p -> p.durability(131));
    public static final Item TNT = register("tnt", p -> p);
    public static final Item TROPICAL_FISH = register("tropical_fish", p -> p);
    public static final Item WATER_BUCKET = register("water_bucket", p -> p.stacksTo(1));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", p -> p.durability(59));
    public static final Item WOODEN_SWORD = register("wooden_sword", p -> p.durability(59));
    public static final ColorSet WOOL = new ColorSet("wool");

    public static final class ColorSet {
        private final Map<DyeColor, Item> items = new EnumMap<>(DyeColor.class);
        ColorSet(String suffix) { for (DyeColor color : DyeColor.values()) items.put(color, register(color.name().toLowerCase(java.util.Locale.ROOT) + "_" + suffix, p -> p)); }
        public Item pick(DyeColor color) { return items.get(color); }
    }

    private static Item register(String name, java.util.function.UnaryOperator<Item.Properties> settings) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(settings.apply(new Item.Properties().setId(key))));
    }
}
