// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultKey;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private boolean frozen;

    public Registry(ResourceKey<? extends Registry<T>> key) { this(key, null); }
    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultKey) { this.key = key; this.defaultKey = defaultKey; }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) { registry.add(key.identifier(), value); return value; }
    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) { registry.add(id, value); return value; }
    public static <T> T register(Registry<? super T> registry, String name, T value) { registry.add(Identifier.parse(name), value); return value; }
    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) { return registry.add(id, value); }
    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) { return registry.add(key.identifier(), value); }

    public Holder.Reference<T> add(Identifier id, T value) {
        if (frozen) throw new IllegalStateException("Registry is already frozen (trying to add key " + id + ")");
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.identifier());
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, ref);
        // A value that was already added under another id is silently remapped to the new holder
        // here; Minecraft's mapped registry throws on a duplicate value.
        byValue.put(value, ref);
        return ref;
    }

    public Registry<T> freeze() { frozen = true; return this; }
    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    public Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().identifier() : defaultKey;
    }
    public T getValue(Identifier id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null && defaultKey != null) ref = byId.get(defaultKey);
        return ref == null ? null : ref.value();
    }
    public T getValue(ResourceKey<T> key) { return key == null ? getValue((Identifier) null) : getValue(key.identifier()); }
    public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(byId.get(id)).map(Holder.Reference::value); }
    public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byId.get(id)); }
    @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return get(key.identifier()); }
    public boolean containsKey(Identifier id) { return byId.containsKey(id); }
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }
    public Set<Identifier> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    public Stream<T> stream() { return byId.values().stream().map(Holder.Reference::value); }
    @Override public Iterator<T> iterator() { return stream().iterator(); }
    @Override public String toString() { return "Registry[" + key.identifier() + "]"; }
}
