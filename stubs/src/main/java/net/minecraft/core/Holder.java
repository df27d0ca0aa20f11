// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();
    Optional<ResourceKey<T>> unwrapKey();

    default boolean is(ResourceKey<T> key) { return unwrapKey().map(key::equals).orElse(false); }
    default boolean is(Holder<T> other) { return other == this || other.value() == value(); }
    default boolean is(TagKey<T> tag) { return false; }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private java.util.Set<TagKey<T>> tags = java.util.Set.of();

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }
        // Tags are handed to a holder by whoever loads them (the game's tag loader; here a caller).
        public void bindTags(java.util.Collection<TagKey<T>> tags) { this.tags = java.util.Set.copyOf(tags); }
        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }
        public static <T> Reference<T> createStandAlone(ResourceKey<T> key) { return new Reference<>(key, null); }
        /**
         * Unlike the game's key(), which throws IllegalStateException on an unbound key, this
         * returns null.
         */
        public ResourceKey<T> key() { return key; }
        @Override public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            return value;
        }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
