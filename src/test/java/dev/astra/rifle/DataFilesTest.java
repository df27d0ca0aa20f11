/*
 * Checks that the JSON data files the mod's code refers to are on the test classpath and hold the
 * expected contents. `file` turns a folder and an id into the path
 * `data/<namespace>/<folder>/<path>.json`, and `read` loads and parses one such file. Presence
 * checks collect every bad path into a list and then assert the list is empty, so one failure
 * reports all the missing files together. The last test decodes each recipe of the mod's own types
 * through its registered serializer.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.RecipeSerializer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The data files the code looks up by key ship in the mod's resources. */
class DataFilesTest {
    @BeforeAll
    static void start() {
        Launch.start();
    }

    /**
     * For example, folder "recipe" and id `ns:foo` give "data/ns/recipe/foo.json".
     */
    private static String file(String folder, Identifier id) {
        return "data/" + id.getNamespace() + "/" + folder + "/" + id.getPath() + ".json";
    }

    private static String file(ResourceKey<?> key) {
        // Uses the registry's path as the folder. A key in the `minecraft:damage_type` registry
        // gives "data/<namespace>/damage_type/<path>.json".
        return file(key.registry().getPath(), key.identifier());
    }

    private static JsonObject read(String path) {
        var stream = DataFilesTest.class.getClassLoader().getResourceAsStream(path);
        // Fails with the path in the message when the file is absent. Otherwise it parses the
        // file, whose root must be a JSON object.
        assertNotNull(stream, "missing " + path);
        return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    void everyKeyTheCodeCreatesHasItsFile() {
        // Paths are gathered first and checked together at the end, so the assertion lists every
        // missing file at once.
        List<String> missing = new ArrayList<>();
        List<String> files = new ArrayList<>(List.of(file(AstraRifle.BULLET_DAMAGE), file(RadiationCloud.DAMAGE),
                file(OilBiomes.KEY), file(IndustrialResources.TREE), file(Oil.LARGE_PLACED)));
        // Tag files sit under "tags/" followed by the tag registry's path.
        for (TagKey<?> tag : List.of(EnchantedTnt.MINEABLE, RadiationCloud.SHIELDING))
            files.add(file("tags/" + tag.registry().identifier().getPath(), tag.location()));
        // Each placed feature the start adds to biomes, and the configured feature it places.
        List<BiomeModifications.FeatureAddition> added = BiomeModifications.features();
        // The lower bound stops an empty list of biome additions from passing the test with
        // nothing checked.
        assertTrue(added.size() >= 10, "features added to biomes: " + added.size());
        for (var addition : added) {
            String placed = file(addition.feature());
            files.add(placed);
            // The configured feature is looked up only when the placed-feature file exists. A
            // missing file is already in the list and shows up as missing instead of failing
            // inside `read`.
            if (getClass().getClassLoader().getResource(placed) != null)
                files.add(file("worldgen/feature", Identifier.parse(read(placed).get("feature").getAsString())));
        }
        Stream.of("natural_gas_unit", "gasoline_unit", "diesel_unit", "heavy_oil_block", "rubber_wood", "rubber_sapling")
                .forEach(fuel -> files.add(file("context_int_provider", AstraRifle.id(fuel + "_fuel"))));
        Stream.of("root", "modern_world", "oil/pumping", "oil/automation", "mobility/cannon", "weapons/first_shot",
                "weapons/reload", "marine/encounter", "materials/all_metals", "nuclear/power_station", "building/sawmill")
                .forEach(path -> files.add(file("advancement", AstraRifle.id("technology/" + path))));
        Stream.of("attach_bayonet", "fusion_flight_upgrade").forEach(id -> files.add(file("recipe", AstraRifle.id(id))));
        for (String path : files) if (getClass().getClassLoader().getResource(path) == null) missing.add(path);
        assertEquals(List.of(), missing);
    }

    /** oil/automation is stepped once per oil drop and completes after 64 steps. */
    @Test
    void automationAdvancementHasOneCriterionPerStep() {
        var advancement = read(file("advancement", AstraRifle.id("technology/oil/automation")));
        // The file must hold 64 criteria and name `technology/oil/pumping` as its parent.
        assertEquals(64, advancement.getAsJsonObject("criteria").size());
        assertEquals(AstraRifle.id("technology/oil/pumping").toString(), advancement.get("parent").getAsString());
    }

    /** Survival makes the tab's items that no loot, world or mod code makes: each recipe file named here gives its item. */
    @Test
    void recipesMakeTheItemsThatNothingElseMakes() {
        // Maps each recipe file name to the item path its result must have. Insertion order is
        // kept so the failures list in the same order as below.
        Map<String, String> recipes = new LinkedHashMap<>();
        Stream.of("assault_rifle", "processing_container", "alloy_container", "oil_transport_pipe", "asphalt", "beef_jerky",
                "pork_jerky", "ocean_feast", "golden_ocean_feast", "enchanted_ocean_feast", "fusion_core", "oil_speedboat",
                "small_submarine").forEach(item -> recipes.put(item, item));
        for (String food : List.of("cooked_whale_meat", "cooked_shark_liver", "cooked_shark_fin"))
            for (String way : List.of("", "_from_smoking", "_from_campfire_cooking")) recipes.put(food + way, food);
        // Each of these metals needs four recipes: smelting and blasting raw metal into an ingot,
        // ingot to nuggets, and nuggets back to an ingot.
        for (String metal : List.of("lead", "aluminum", "tungsten", "chromium", "lithium")) {
            recipes.put(metal + "_ingot_from_smelting_raw_" + metal, metal + "_ingot");
            recipes.put(metal + "_ingot_from_blasting_raw_" + metal, metal + "_ingot");
            recipes.put(metal + "_nugget", metal + "_nugget");
            recipes.put(metal + "_ingot_from_nuggets", metal + "_ingot");
        }
        // Raw-block recipes both ways. This list has uranium but not lithium, unlike the ingot
        // list above.
        for (String metal : List.of("lead", "aluminum", "tungsten", "chromium", "uranium")) {
            recipes.put("raw_" + metal + "_block", "raw_" + metal + "_block");
            recipes.put("raw_" + metal + "_from_block", "raw_" + metal);
        }
        List<String> wrong = new ArrayList<>();
        recipes.forEach((recipe, item) -> {
            String path = file("recipe", AstraRifle.id(recipe));
            // A missing file and a wrong `result.id` are both reported as wrong. The `||` skips
            // reading a file that is absent.
            if (getClass().getClassLoader().getResource(path) == null
                    || !read(path).getAsJsonObject("result").get("id").getAsString().equals(AstraRifle.id(item).toString()))
                wrong.add(path);
        });
        assertEquals(List.of(), wrong);
        // The raw oil processing recipe's ingredient array must contain the whale blubber id as a
        // plain string.
        assertTrue(read(file("recipe", AstraRifle.id("raw_oil_processing"))).getAsJsonArray("ingredient")
                .contains(new JsonPrimitive("yueyue:whale_blubber")), "whale blubber is fractionated");
        // The assault rifle must be listed in the vanilla `enchantable/sword` and
        // `enchantable/bow` item tags.
        for (String tag : List.of("sword", "bow"))
            assertTrue(read(file("tags/item", Identifier.withDefaultNamespace("enchantable/" + tag))).getAsJsonArray("values")
                    .contains(new JsonPrimitive("yueyue:assault_rifle")), "assault rifle enchantable as " + tag);
    }

    /** Every recipe file of one of the mod's own types decodes through the serializer the start registered. */
    @Test
    void recipeFilesOfTheModsOwnTypesDecodeThroughTheirSerializers() throws Exception {
        // Lists the recipe folder through a `Path` built from its resource URL.
        Path folder = Path.of(getClass().getClassLoader().getResource("data/yueyue/recipe").toURI());
        List<String> decoded = new ArrayList<>();
        try (Stream<Path> files = Files.list(folder)) {
            for (Path file : files.sorted().toList()) {
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                Identifier type = Identifier.parse(json.get("type").getAsString());
                // Recipes with vanilla types are skipped. Only types in the mod's namespace are
                // decoded.
                if (!type.getNamespace().equals(AstraRifle.ID)) continue;
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(type);
                assertNotNull(serializer, file.getFileName() + ": no serializer " + type);
                // `codec()` gives a map codec, and its `codec()` turns that into a plain codec
                // that parses the whole JSON object.
                var recipe = serializer.codec().codec().parse(JsonOps.INSTANCE, json);
                assertTrue(recipe.isSuccess(), () -> file.getFileName() + ": " + recipe.error().orElseThrow().message());
                // The decoded recipe must report the same serializer that decoded it.
                assertSame(serializer, recipe.getOrThrow().getSerializer(), file.getFileName().toString());
                decoded.add(type.getPath());
            }
        }
        // Makes sure the four custom recipe types were actually met, so a folder without them does
        // not pass silently.
        assertTrue(decoded.containsAll(List.of("diamond_smelting", "netherite_smelting", "attach_bayonet", "fusion_flight_upgrade")), decoded.toString());
    }
}
