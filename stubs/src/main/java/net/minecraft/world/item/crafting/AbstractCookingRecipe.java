// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

public abstract class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
    private final Recipe.CommonInfo commonInfo;
    private final CookingBookInfo bookInfo;
    private final Ingredient input;
    private final ItemStackTemplate result;
    private final float experience;
    private final int cookingTime;

    public AbstractCookingRecipe(Recipe.CommonInfo commonInfo, CookingBookInfo bookInfo, Ingredient input, ItemStackTemplate result, float experience, int cookingTime) {
        this.commonInfo = commonInfo;
        this.bookInfo = bookInfo;
        this.input = input;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    protected abstract Item furnaceIcon();
    @Override public abstract RecipeSerializer<? extends AbstractCookingRecipe> getSerializer();
    @Override public abstract RecipeType<? extends AbstractCookingRecipe> getType();

    public Ingredient input() { return input; }
    public ItemStackTemplate result() { return result; }
    public float experience() { return experience; }
    public int cookingTime() { return cookingTime; }
    public CookingBookCategory category() { return bookInfo.category(); }
    public String group() { return bookInfo.group(); }
    public boolean showNotification() { return commonInfo.showNotification(); }
    @Override public boolean matches(SingleRecipeInput input, Level level) { return this.input.test(input.item()); }
    @Override public ItemStack assemble(SingleRecipeInput input) { return result.create(); }
    @Override public PlacementInfo placementInfo() { return PlacementInfo.create(java.util.List.of(input)); }

    public record CookingBookInfo(CookingBookCategory category, String group) {}

    @FunctionalInterface
    public interface Factory<T extends AbstractCookingRecipe> {
        T create(Recipe.CommonInfo commonInfo, CookingBookInfo bookInfo, Ingredient input, ItemStackTemplate result, float experience, int cookingTime);
    }

    public static <T extends AbstractCookingRecipe> MapCodec<T> cookingMapCodec(Factory<T> factory) {
        // Here cookingtime defaults to 200 for every subtype, while the game passes a per-type
        // default, such as 100 for blasting.
        return RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.BOOL.optionalFieldOf("show_notification", true).forGetter(AbstractCookingRecipe::showNotification),
                Codec.STRING.<CookingBookCategory>comapFlatMap(name -> Arrays.stream(CookingBookCategory.values()).filter(c -> c.name().toLowerCase(Locale.ROOT).equals(name)).findFirst()
                        .map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown category: " + name)), c -> c.name().toLowerCase(Locale.ROOT)).optionalFieldOf("category", CookingBookCategory.MISC).forGetter(AbstractCookingRecipe::category),
                Codec.STRING.optionalFieldOf("group", "").forGetter(AbstractCookingRecipe::group),
                Ingredient.CODEC.fieldOf("ingredient").forGetter(AbstractCookingRecipe::input),
                ItemStackTemplate.CODEC.fieldOf("result").forGetter(AbstractCookingRecipe::result),
                Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(AbstractCookingRecipe::experience),
                Codec.INT.optionalFieldOf("cookingtime", 200).forGetter(AbstractCookingRecipe::cookingTime)
        ).apply(i, (notify, category, group, input, result, experience, time) ->
                factory.create(new Recipe.CommonInfo(notify), new CookingBookInfo(category, group), input, result, experience, time)));
    }

    /**
     * Sends each recipe as UTF-8 JSON text behind an int length, reusing the map codec. The game
     * writes the fields one by one in binary, so these bytes differ from its wire format. A failed
     * encode or parse throws through getOrThrow.
     */
    public static <T extends AbstractCookingRecipe> StreamCodec<RegistryFriendlyByteBuf, T> cookingStreamCodec(Factory<T> factory) {
        MapCodec<T> codec = cookingMapCodec(factory);
        return StreamCodec.of((buf, recipe) -> {
            String json = codec.codec().encodeStart(com.mojang.serialization.JsonOps.INSTANCE, recipe).getOrThrow().toString();
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            buf.writeInt(bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            byte[] bytes = new byte[buf.readInt()];
            buf.readBytes(bytes);
            return codec.codec().parse(com.mojang.serialization.JsonOps.INSTANCE, com.google.gson.JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8))).getOrThrow();
        });
    }
}
