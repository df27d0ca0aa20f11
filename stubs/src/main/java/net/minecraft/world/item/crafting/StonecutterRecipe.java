// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

public class StonecutterRecipe implements Recipe<SingleRecipeInput> {
    /**
     * The stream codec sends only the ingredient's first item and the result's item and count, so
     * a tag or multi-item ingredient arrives as a single item and an empty one fails to encode,
     * while the game's codec sends the whole ingredient.
     */
    private static final RecipeSerializer<StonecutterRecipe> SERIALIZER = new RecipeSerializer<>(
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Ingredient.CODEC.fieldOf("ingredient").forGetter(StonecutterRecipe::input),
                    ItemStackTemplate.CODEC.fieldOf("result").forGetter(StonecutterRecipe::result)
            ).apply(i, (input, result) -> new StonecutterRecipe(new Recipe.CommonInfo(true), input, result))),
            StreamCodec.composite(
                    Identifier.STREAM_CODEC, r -> BuiltInRegistries.ITEM.getKey(r.input.items().getFirst()),
                    Identifier.STREAM_CODEC, r -> BuiltInRegistries.ITEM.getKey(r.result.item().value()),
                    ByteBufCodecs.VAR_INT, r -> r.result.count(),
                    (input, result, count) -> new StonecutterRecipe(new Recipe.CommonInfo(true),
                            Ingredient.of(BuiltInRegistries.ITEM.getValue(input)), new ItemStackTemplate(BuiltInRegistries.ITEM.getValue(result), count))));
    private final Recipe.CommonInfo commonInfo;
    private final Ingredient input;
    private final ItemStackTemplate result;

    public StonecutterRecipe(Recipe.CommonInfo commonInfo, Ingredient input, ItemStackTemplate result) {
        this.commonInfo = commonInfo;
        this.input = input;
        this.result = result;
    }

    public Ingredient input() { return input; }
    public ItemStackTemplate result() { return result; }
    @Override public boolean matches(SingleRecipeInput input, Level level) { return this.input.test(input.item()); }
    @Override public ItemStack assemble(SingleRecipeInput input) { return result.create(); }
    @Override public RecipeSerializer<StonecutterRecipe> getSerializer() { return SERIALIZER; }
    @Override public RecipeType<StonecutterRecipe> getType() { return RecipeType.STONECUTTING; }
    @Override public PlacementInfo placementInfo() { return PlacementInfo.create(java.util.List.of(input)); }
    @Override public RecipeBookCategory recipeBookCategory() { return RecipeBookCategories.STONECUTTER; }
}
