// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");
    private final Identifier registryName;
    private final Identifier identifier;

    /**
     * Each call makes a new object compared by value; Minecraft interns keys, so equal keys are
     * one instance.
     */
    private ResourceKey(Identifier registryName, Identifier identifier) { this.registryName = registryName; this.identifier = identifier; }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) { return new ResourceKey<>(registry.identifier, id); }
    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) { return new ResourceKey<>(ROOT, id); }

    public Identifier identifier() { return identifier; }
    public Identifier registry() { return registryName; }
    @Override public boolean equals(Object o) { return o instanceof ResourceKey<?> k && registryName.equals(k.registryName) && identifier.equals(k.identifier); }
    @Override public int hashCode() { return 31 * registryName.hashCode() + identifier.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + registryName + " / " + identifier + "]"; }
}
