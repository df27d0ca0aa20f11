// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public class TagValueOutput implements ValueOutput {
    private final ProblemReporter reporter;
    private final DynamicOps<JsonElement> ops;
    private final CompoundTag tag;

    private TagValueOutput(ProblemReporter reporter, DynamicOps<JsonElement> ops, CompoundTag tag) { this.reporter = reporter; this.ops = ops; this.tag = tag; }

    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider lookup) {
        return new TagValueOutput(reporter, lookup == null ? JsonOps.INSTANCE : lookup.createSerializationContext(JsonOps.INSTANCE), new CompoundTag());
    }

    public CompoundTag buildResult() { return tag; }

    @Override public void putInt(String key, int value) { tag.putInt(key, value); }
    @Override public void putLong(String key, long value) { tag.putLong(key, value); }
    @Override public void putFloat(String key, float value) { tag.putFloat(key, value); }
    @Override public void putDouble(String key, double value) { tag.putDouble(key, value); }
    @Override public void putString(String key, String value) { tag.putString(key, value); }
    @Override public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }
    /**
     * Writes the codec's JSON as a string tag and drops encode errors; Minecraft stores NBT and
     * reports errors.
     */
    @Override public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(ops, value).result().ifPresent(json -> tag.putString(key, json.toString()));
    }
    @Override public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        List<T> values = new ArrayList<>();
        store(key, codec.listOf(), values);
        // Each add re-encodes and overwrites the whole list.
        return value -> { values.add(value); store(key, codec.listOf(), values); };
    }
}
