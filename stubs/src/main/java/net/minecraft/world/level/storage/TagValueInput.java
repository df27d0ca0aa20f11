// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final DynamicOps<JsonElement> ops;
    private final CompoundTag tag;

    private TagValueInput(ProblemReporter reporter, DynamicOps<JsonElement> ops, CompoundTag tag) { this.reporter = reporter; this.ops = ops; this.tag = tag; }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        return new TagValueInput(reporter, lookup == null ? JsonOps.INSTANCE : lookup.createSerializationContext(JsonOps.INSTANCE), tag);
    }

    @Override public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }
    @Override public long getLongOr(String key, long fallback) { return tag.getLongOr(key, fallback); }
    @Override public Optional<Long> getLong(String key) { return tag.getLong(key); }
    @Override public float getFloatOr(String key, float fallback) { return tag.getFloatOr(key, fallback); }
    @Override public double getDoubleOr(String key, double fallback) { return tag.getDoubleOr(key, fallback); }
    @Override public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }
    @Override public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }
    /**
     * Expects a JSON string under key and decodes it with ops; Minecraft decodes the NBT value
     * itself and reports failures to the reporter, which this stub never uses.
     */
    @Override public <T> Optional<T> read(String key, Codec<T> codec) {
        return tag.getString(key).flatMap(text -> {
            try { return codec.parse(ops, JsonParser.parseString(text)).result(); } catch (RuntimeException e) { return Optional.empty(); }
        });
    }
    @Override public <T> Iterable<T> listOrEmpty(String key, Codec<T> codec) { return read(key, codec.listOf()).orElse(List.of()); }
}
