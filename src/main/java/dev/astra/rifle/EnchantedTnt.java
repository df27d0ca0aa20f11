/*
 * Registers three fortune TNT blocks and one silk touch TNT block, each with a matching item, and
 * lists them for a creative tab. It also picks the tool used to compute loot for blocks broken by
 * their explosions, and builds the anvil output from plain TNT plus an enchanted book.
 * Registration runs in the static initializer, so initialize only has to load the class.
 */
package dev.astra.rifle;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class EnchantedTnt {
    public static final TagKey<Block> MINEABLE =
            TagKey.create(net.minecraft.core.registries.Registries.BLOCK,
                    AstraRifle.id("blast_mineable"));
    /**
     * List position sets the fortune level: index 0 is level 1 and index 2 is level 3.
     */
    public static final List<TntBlock> FORTUNE = List.of(
            block("fortune_tnt_1"),
            block("fortune_tnt_2"),
            block("fortune_tnt_3")
    );
    public static final TntBlock SILK = block("silk_touch_tnt");

    /**
     * Registers a block copying vanilla TNT properties and a block item under the same id, with a
     * fixed gray tooltip.
     */
    private static TntBlock block(String id) {
        var block = ResourceKey.create(Registries.BLOCK, AstraRifle.id(id));
        var tnt = Registry.register(BuiltInRegistries.BLOCK, block,
                new TntBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.TNT).setId(block)));
        var item = ResourceKey.create(Registries.ITEM, AstraRifle.id(id));
        Registry.register(BuiltInRegistries.ITEM, item, new BlockItem(tnt,
                new Item.Properties().setId(item).useBlockDescriptionPrefix()) {
            @Override
            public void appendHoverText(ItemStack stack, TooltipContext context,
                                        TooltipDisplay display, Consumer<Component> builder,
                                        TooltipFlag flag) {
                builder.accept(Component.translatable("tooltip.yueyue.mining_tnt")
                        .withStyle(ChatFormatting.GRAY));
            }
        });
        return tnt;
    }

    /**
     * The empty body is enough because calling it forces the static fields to register their
     * blocks.
     */
    public static void initialize() {}

    public static void entries(CreativeModeTab.Output output) {
        FORTUNE.forEach(output::accept);
        output.accept(SILK);
    }

    public static int level(BlockState state) {
        // indexOf gives −1 for any block not in the list, so ordinary blocks get 0 and
        // fortune_tnt_3 gets 3.
        return FORTUNE.indexOf(state.getBlock()) + 1;
    }

    public static boolean special(BlockState state) {
        return state.is(SILK) || level(state) > 0;
    }

    /// Only explosions of enchanted TNT get a loot tool; all other explosions
    /// keep their ordinary loot.
    public static ItemStack lootTool(BlockState affected, Explosion explosion) {
        if (!(explosion.getDirectSourceEntity() instanceof PrimedTnt primed)
                || !special(primed.getBlockState())) return ItemStack.EMPTY;
        // Silk touch TNT applies to every affected block, but fortune TNT only to blocks in the
        // blast_mineable tag.
        if (!primed.getBlockState().is(SILK) && !affected.is(MINEABLE)) return ItemStack.EMPTY;
        var tool = new ItemStack(Items.NETHERITE_PICKAXE);
        var id = primed.getBlockState().is(SILK)
                ? Enchantments.SILK_TOUCH : Enchantments.FORTUNE;
        // The enchantment comes from the level's registry, at level 1 for silk touch or 1–3 for
        // fortune.
        tool.enchant(primed.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                        .getOrThrow(id),
                primed.getBlockState().is(SILK) ? 1 : level(primed.getBlockState()));
        return tool;
    }

    public static ItemStack anvilResult(ItemStack first, ItemStack second) {
        // Needs exactly one TNT in the first slot, so a stack of TNT yields nothing.
        if (!first.is(Items.TNT) || first.getCount() != 1
                || !second.is(Items.ENCHANTED_BOOK)) return ItemStack.EMPTY;
        int fortune = 0;
        boolean silk = false;
        for (var entry : EnchantmentHelper.getEnchantmentsForCrafting(second).entrySet()) {
            if (entry.getKey().is(Enchantments.FORTUNE)) {
                /// Fortune levels above 3 are clamped to 3.
                fortune = Math.min(3, entry.getIntValue());
            }
            if (entry.getKey().is(Enchantments.SILK_TOUCH)) silk = true;
        }
        // Rejects books with neither or both enchantments. For example, fortune 2 with silk touch
        // gives empty, while fortune 5 alone is clamped to 3 and gives FORTUNE.get(2).
        if ((fortune > 0) == silk) return ItemStack.EMPTY;
        return new ItemStack(silk ? SILK : FORTUNE.get(fortune - 1));
    }
}
