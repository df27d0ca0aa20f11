// Stand-in for Roughly Enough Items (not available here): only what this mod uses.
package me.shedaniel.rei.api.common.display;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class DisplaySerializerRegistry {
    private final Map<Identifier, DisplaySerializer<?>> serializers = Collections.synchronizedMap(new LinkedHashMap<>());

    public <D extends Display> void register(Identifier id, DisplaySerializer<D> serializer) {
        if (serializers.putIfAbsent(id, serializer) != null) throw new IllegalArgumentException("Display serializer " + id + " is already registered");
    }

    public Map<Identifier, DisplaySerializer<?>> getAll() {
        return Collections.unmodifiableMap(serializers);
    }
}
