/*
 * Tests enchanted TNT end to end: an anvil combining TNT with a book into an enchanted TNT block,
 * priming that keeps the block on the TNT entity, and the tool used to loot blocks in its blast.
 * The two mixin handler methods are private, so they are called by reflection with the same
 * arguments the game would pass. Each test builds its own server level with Fortune, Silk Touch
 * and Sharpness registered, so enchantment holders resolve there. Loot tools are checked by the
 * enchantment level they carry.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import dev.astra.rifle.mixin.TntLootMixin;
import dev.astra.rifle.mixin.TntPrimingMixin;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BiConsumer;
import com.google.gson.JsonParser;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EnchantedTntTest {
    /** An ore that the data puts in the blast_mineable tag. */
    private static final Block mineable = Blocks.DIAMOND_ORE;

    @BeforeAll
    static void start() {
        // After the start, diamond ore's holder is bound directly to the mineable tag.
        Launch.start();
        ((Holder.Reference<Block>) BuiltInRegistries.BLOCK.wrapAsHolder(mineable)).bindTags(List.of(EnchantedTnt.MINEABLE));
    }

    /**
     * Builds a new server overworld and registers the three enchantments used by the books and the
     * expected tools.
     */
    private static ServerLevel levelWithEnchantments() {
        var level = new MinecraftServer().overworld();
        var enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        for (var key : List.of(Enchantments.FORTUNE, Enchantments.SILK_TOUCH, Enchantments.SHARPNESS)) Registry.register(enchantments, key, new Enchantment());
        return level;
    }

    private static Holder<Enchantment> enchantment(Level level, ResourceKey<Enchantment> key) {
        return level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
    }

    /**
     * The arguments alternate between a key and a level. For example, `book(level, FORTUNE, 2,
     * SHARPNESS, 3)` gives a book with Fortune II and Sharpness III. An odd count fails on the
     * missing level.
     */
    private static ItemStack book(Level level, Object... enchantments) {
        var book = new ItemStack(Items.ENCHANTED_BOOK);
        for (int i = 0; i < enchantments.length; i += 2) {
            @SuppressWarnings("unchecked") var key = (ResourceKey<Enchantment>) enchantments[i];
            book.enchant(enchantment(level, key), (Integer) enchantments[i + 1]);
        }
        return book;
    }

    /** Runs TntPrimingMixin's replacement for the TNT entity built in TntBlock.prime. */
    private static PrimedTnt prime(Level level, BlockPos pos) throws Exception {
        // The parameter types must match the mixin handler exactly. The first five are the
        // arguments of the `PrimedTnt` it builds: level, x, y, z and owner. The rest are the
        // arguments of the call it intercepts.
        Method prime = TntPrimingMixin.class.getDeclaredMethod("prime", Level.class, double.class, double.class, double.class,
                LivingEntity.class, Level.class, BlockPos.class, LivingEntity.class, ItemStack.class);
        prime.setAccessible(true);
        // Calls the static handler with the TNT centred on the block. Position (3,70,3) gives
        // (3.5, 70, 3.5). There is no owner and the stack is empty.
        return (PrimedTnt) prime.invoke(null, level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, null, level, pos, null, ItemStack.EMPTY);
    }

    /** Runs TntLootMixin's wrapper around the drops that BlockBehaviour.onExplosionHit builds; returns the tool they are looted with. */
    @SuppressWarnings("unchecked")
    private static ItemStack blastLootTool(BlockState state, Explosion explosion, ServerLevel level) throws Exception {
        // The handler wraps the loot call. Its arguments are the block state, the loot params
        // builder, the wrapped operation, and the captured call's arguments.
        Method drops = TntLootMixin.class.getDeclaredMethod("yueyue$lootTool", BlockState.class, LootParams.Builder.class, Operation.class,
                BlockState.class, ServerLevel.class, BlockPos.class, Explosion.class, BiConsumer.class);
        drops.setAccessible(true);
        // Replaces the real loot roll with one that returns only the builder's `TOOL` parameter.
        // The single "drop" is therefore the tool the mixin put into the loot params, or empty if
        // it set none.
        Operation<List<ItemStack>> loot = args -> List.of(((LootParams.Builder) args[1]).getOptionalParameter(LootContextParams.TOOL));
        return ((List<ItemStack>) drops.invoke(null, state, new LootParams.Builder(level), loot, state, level, BlockPos.ZERO, explosion, null)).getFirst();
    }

    private static Explosion blastOf(PrimedTnt tnt) {
        // A destroying explosion of radius 4 caused by the given TNT entity. This is how the loot
        // code finds the enchanted block behind a blast.
        return new ServerExplosion((ServerLevel) tnt.level(), tnt, null, null, tnt.position(), 4f, false, Explosion.BlockInteraction.DESTROY);
    }

    @Test
    void startRegistersEnchantedTntThatAnvilsMakeAndPrimingKeeps() throws Exception {
        // Reads the mixin config from the classpath root. The three TNT mixins must be listed by
        // name in its `mixins` array.
        try (var json = new InputStreamReader(EnchantedTntTest.class.getResourceAsStream("/yueyue.mixins.json"), StandardCharsets.UTF_8)) {
            var mixins = JsonParser.parseReader(json).getAsJsonObject().getAsJsonArray("mixins").toString();
            assertTrue(mixins.contains("\"TntPrimingMixin\"") && mixins.contains("\"TntAnvilMixin\"") && mixins.contains("\"NuclearTntMixin\""));
        }
        var fortune2 = BuiltInRegistries.BLOCK.getValue(AstraRifle.id("fortune_tnt_2"));
        // The `fortune_tnt_2` block and item share one id, and the block's item is that registered
        // item.
        assertEquals(fortune2.asItem(), BuiltInRegistries.ITEM.getValue(AstraRifle.id("fortune_tnt_2")));
        var level = levelWithEnchantments();
        // The anvil turns TNT and a Fortune II book into fortune TNT II.
        assertEquals(fortune2.asItem(), EnchantedTnt.anvilResult(new ItemStack(Items.TNT), book(level, Enchantments.FORTUNE, 2)).getItem());
        // Priming it keeps the enchanted block on the TNT entity, and its blast mines with a Fortune II pickaxe.
        var pos = new BlockPos(3, 70, 3);
        // Places the enchanted block before priming it. Flag 3 is the usual update-and-notify
        // placement.
        level.setBlock(pos, fortune2.defaultBlockState(), 3);
        var primed = prime(level, pos);
        assertTrue(primed.getBlockState().is(fortune2));
        // The primed TNT keeps the standard fuse of 80 ticks.
        assertEquals(80, primed.getFuse());
        var tool = blastLootTool(mineable.defaultBlockState(), blastOf(primed), level);
        assertTrue(tool.is(Items.NETHERITE_PICKAXE));
        // The blast's loot tool is a netherite pickaxe carrying Fortune II, matching the Fortune
        // II book used in the anvil.
        assertEquals(2, tool.getEnchantments().getLevel(enchantment(level, Enchantments.FORTUNE)));
    }

    @Test
    void anvilTakesOneTntAndABookWithExactlyOneMiningEnchantment() {
        var level = levelWithEnchantments();
        var tnt = new ItemStack(Items.TNT);
        // A Fortune V book gives `FORTUNE.get(2)`, the block whose `level` is 3 in the last test.
        assertEquals(EnchantedTnt.FORTUNE.get(2).asItem(), EnchantedTnt.anvilResult(tnt, book(level, Enchantments.FORTUNE, 5)).getItem());
        // Sharpness is not a mining enchantment, so a book with Silk Touch and Sharpness still
        // counts as having one mining enchantment.
        assertEquals(EnchantedTnt.SILK.asItem(), EnchantedTnt.anvilResult(tnt, book(level, Enchantments.SILK_TOUCH, 1, Enchantments.SHARPNESS, 3)).getItem());
        // Two mining enchantments on the book give no result.
        assertTrue(EnchantedTnt.anvilResult(tnt, book(level, Enchantments.SILK_TOUCH, 1, Enchantments.FORTUNE, 1)).isEmpty());
        assertTrue(EnchantedTnt.anvilResult(tnt, book(level, Enchantments.SHARPNESS, 3)).isEmpty());
        // A stack of two TNT gives no result, because exactly one TNT is required.
        assertTrue(EnchantedTnt.anvilResult(new ItemStack(Items.TNT, 2), book(level, Enchantments.FORTUNE, 1)).isEmpty());
        assertTrue(EnchantedTnt.anvilResult(new ItemStack(Items.SAND), book(level, Enchantments.FORTUNE, 1)).isEmpty());
        var pickaxe = new ItemStack(Items.NETHERITE_PICKAXE);
        pickaxe.enchant(enchantment(level, Enchantments.FORTUNE), 1);
        // Only a book works. A Fortune pickaxe gives no result.
        assertTrue(EnchantedTnt.anvilResult(tnt, pickaxe).isEmpty());
    }

    @Test
    void onlyEnchantedTntBlastsGetALootTool() throws Exception {
        var level = levelWithEnchantments();
        var stone = Blocks.STONE.defaultBlockState();
        // Silk touch TNT mines every block with Silk Touch I.
        var silk = new PrimedTnt(level, 0, 64, 0, null);
        silk.setBlockState(EnchantedTnt.SILK.defaultBlockState());
        var tool = EnchantedTnt.lootTool(stone, blastOf(silk));
        assertEquals(1, tool.getEnchantments().getLevel(enchantment(level, Enchantments.SILK_TOUCH)));
        // Fortune TNT only helps with blocks in the blast_mineable tag.
        var fortune = new PrimedTnt(level, 0, 64, 0, null);
        fortune.setBlockState(EnchantedTnt.FORTUNE.get(0).defaultBlockState());
        assertTrue(EnchantedTnt.lootTool(stone, blastOf(fortune)).isEmpty());
        assertEquals(1, EnchantedTnt.lootTool(mineable.defaultBlockState(), blastOf(fortune)).getEnchantments().getLevel(enchantment(level, Enchantments.FORTUNE)));
        // Plain TNT, and explosions not caused by TNT, keep ordinary loot.
        var plainPos = new BlockPos(0, 64, 0);
        level.setBlock(plainPos, Blocks.TNT.defaultBlockState(), 3);
        var plain = prime(level, plainPos);
        // Priming plain TNT keeps the plain TNT block state, and its blast adds no loot tool.
        assertEquals(Blocks.TNT.defaultBlockState(), plain.getBlockState());
        assertTrue(EnchantedTnt.lootTool(mineable.defaultBlockState(), blastOf(plain)).isEmpty());
        // An explosion with no source entity is not caused by TNT, so ordinary loot is kept.
        var other = new ServerExplosion(level, null, null, null, Vec3.ZERO, 4f, false, Explosion.BlockInteraction.DESTROY);
        assertTrue(EnchantedTnt.lootTool(mineable.defaultBlockState(), other).isEmpty());
        assertEquals(0, EnchantedTnt.level(stone));
        // A block that is not enchanted TNT has level 0. `FORTUNE.get(2)` has level 3, one more
        // than its index.
        assertEquals(3, EnchantedTnt.level(EnchantedTnt.FORTUNE.get(2).defaultBlockState()));
    }
}
