// Stand-in for Fabric Loader (not available here): only what this mod uses.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.common.display.DisplaySerializerRegistry;
import me.shedaniel.rei.api.common.plugins.REICommonPlugin;
import me.shedaniel.rei.api.common.registry.display.ServerDisplayRegistry;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.item.v1.DefaultItemComponentEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Launch {
    private static Started started;

    private Launch() {
    }

    public static void main(String[] args) {
        start();
    }

    public static synchronized Started start() {
        if (started != null) return started;
        Map<String, List<String>> classNames = new LinkedHashMap<>();
        ClassLoader loader = Launch.class.getClassLoader();
        try {
            // Only fabric.mod.json files on the classpath are read; Fabric Loader also loads mod
            // jars from the mods folder.
            Enumeration<URL> files = loader.getResources("fabric.mod.json");
            if (!files.hasMoreElements()) throw new IllegalStateException("No fabric.mod.json on the classpath");
            while (files.hasMoreElements()) readMod(files.nextElement(), classNames);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        bootstrap(loader);
        Map<String, List<Object>> entrypoints = new LinkedHashMap<>();
        for (Object entry : create("main", classNames, loader, entrypoints))
            run("main", entry, () -> ((ModInitializer) entry).onInitialize());
        // Client entrypoints run on every start here, whereas Fabric Loader runs them only in a
        // client environment.
        for (Object entry : create("client", classNames, loader, entrypoints))
            run("client", entry, () -> ((ClientModInitializer) entry).onInitializeClient());
        // As in the game, the built-in registries take no new entries once the mods have initialised.
        BuiltInRegistries.REGISTRY.stream().forEach(Registry::freeze);
        // As Fabric API does then, the items take the mods' changes to their default components.
        DefaultItemComponentEvents.MODIFY.invoker().modify((items, modifier) -> items.forEach(item -> {
            DataComponentMap.Builder builder = DataComponentMap.builder().addAll(item.components());
            modifier.modify(builder, RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY), item);
            item.setComponents(builder.build());
        }));
        DisplaySerializerRegistry displaySerializers = new DisplaySerializerRegistry();
        ServerDisplayRegistry serverDisplays = new ServerDisplayRegistry();
        for (Object entry : create("rei_common", classNames, loader, entrypoints))
            run("rei_common", entry, () -> {
                ((REICommonPlugin) entry).registerDisplaySerializer(displaySerializers);
                ((REICommonPlugin) entry).registerDisplays(serverDisplays);
            });
        CategoryRegistry categories = CategoryRegistry.getInstance();
        DisplayRegistry displays = DisplayRegistry.getInstance();
        for (Object entry : create("rei_client", classNames, loader, entrypoints))
            run("rei_client", entry, () -> {
                ((REIClientPlugin) entry).registerCategories(categories);
                ((REIClientPlugin) entry).registerDisplays(displays);
            });
        for (String key : classNames.keySet()) if (!entrypoints.containsKey(key)) create(key, classNames, loader, entrypoints);
        started = new Started(Collections.unmodifiableMap(entrypoints), displaySerializers, serverDisplays, categories, displays);
        return started;
    }

    /** The game's own registrations come first, as Minecraft's bootstrap does before any mod runs. */
    private static void bootstrap(ClassLoader loader) {
        for (String name : List.of("net.minecraft.core.component.DataComponents", "net.minecraft.sounds.SoundEvents",
                "net.minecraft.world.level.material.Fluids", "net.minecraft.world.level.block.Blocks",
                "net.minecraft.world.level.block.entity.BlockEntityType", "net.minecraft.world.item.Items",
                "net.minecraft.world.item.crafting.RecipeType", "net.minecraft.world.entity.ai.attributes.Attributes",
                "net.minecraft.world.entity.EntityTypes")) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void readMod(URL file, Map<String, List<String>> classNames) throws IOException {
        JsonObject json;
        try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String id = json.get("id").getAsString();
        String version = json.get("version").getAsString();
        String name = json.has("name") ? json.get("name").getAsString() : id;
        // Declared dependencies are not checked here, unlike Fabric Loader, which refuses to start
        // when one is missing.
        FabricLoaderImpl.INSTANCE.addMod(id, version, name);
        if (!json.has("entrypoints")) return;
        for (Map.Entry<String, JsonElement> key : json.getAsJsonObject("entrypoints").entrySet()) {
            for (JsonElement element : key.getValue().getAsJsonArray()) {
                // The object form's adapter is ignored here; Fabric Loader uses it to choose the
                // language adapter.
                String className = element.isJsonObject() ? element.getAsJsonObject().get("value").getAsString() : element.getAsString();
                classNames.computeIfAbsent(key.getKey(), k -> new ArrayList<>()).add(className);
            }
        }
    }

    private static List<Object> create(String key, Map<String, List<String>> classNames, ClassLoader loader, Map<String, List<Object>> entrypoints) {
        List<Object> created = new ArrayList<>();
        for (String className : classNames.getOrDefault(key, List.of())) {
            try {
                // Only a class name with a no-argument constructor works here; Fabric's default
                // language adapter also accepts Class::member references to static fields and
                // methods.
                created.add(Class.forName(className, false, loader).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create entrypoint " + key + " " + className, e);
            }
        }
        entrypoints.put(key, List.copyOf(created));
        return created;
    }

    private static void run(String key, Object entry, Runnable call) {
        try {
            call.run();
        } catch (RuntimeException | Error e) {
            throw new IllegalStateException("Entrypoint " + key + " " + entry.getClass().getName() + " failed", e);
        }
    }

    public record Started(Map<String, List<Object>> entrypoints, DisplaySerializerRegistry displaySerializers,
                          ServerDisplayRegistry serverDisplays, CategoryRegistry categories, DisplayRegistry displays) {
    }
}
