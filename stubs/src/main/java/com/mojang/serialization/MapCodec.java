// Stand-in for DataFixerUpper (working replacement) (not available here): only what this mod uses.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix);

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                Map<String, T> map = new LinkedHashMap<>();
                if (prefix != null && !prefix.equals(ops.empty())) {
                    DataResult<java.util.stream.Stream<Pair<T, T>>> old = ops.getMapValues(prefix);
                    if (old.isError()) return DataResult.error(() -> "Not a map: " + prefix);
                    old.getOrThrow().forEach(p -> map.put(ops.getStringValue(p.getFirst()).getOrThrow(), p.getSecond()));
                }
                return self.encode(input, ops, map).map(m -> ops.createMap(m.entrySet().stream().map(e -> Pair.of(ops.createString(e.getKey()), e.getValue()))));
            }
            @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(s -> {
                    Map<String, T> map = new LinkedHashMap<>();
                    for (Pair<T, T> p : (Iterable<Pair<T, T>>) s::iterator) {
                        DataResult<String> key = ops.getStringValue(p.getFirst());
                        if (key.isError()) return DataResult.error(() -> "Key is not a string: " + p.getFirst());
                        map.put(key.getOrThrow(), p.getSecond());
                    }
                    // The second part of the pair is always ops.empty() here. DataFixerUpper's map
                    // codec hands back the original input there instead.
                    return self.decode(ops, map).map(a -> Pair.of(a, ops.empty()));
                });
            }
            @Override public String toString() { return self.toString(); }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) { return self.decode(ops, input).map(to); }
            @Override public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> prefix) { return self.encode(from.apply(input), ops, prefix); }
        };
    }

    public static <A> MapCodec<A> unit(A value) { return unit(() -> value); }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) { return DataResult.success(value.get()); }
            @Override public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) { return DataResult.success(prefix); }
        };
    }
}
