// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    @Override <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    @Override default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.identifier()));
    }

    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        Map<Identifier, Registry<?>> data = new HashMap<>();
        return new RegistryAccess() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> found = registries.getValue(key.identifier());
                // An unknown key gets a new, empty registry that is cached, so lookup is never
                // empty and lookupOrThrow never throws, unlike Minecraft, where a missing registry
                // gives an empty result.
                if (found == null) found = data.computeIfAbsent(key.identifier(), id -> new Registry((ResourceKey) key));
                return Optional.of((Registry<E>) found);
            }
        };
    }
}
