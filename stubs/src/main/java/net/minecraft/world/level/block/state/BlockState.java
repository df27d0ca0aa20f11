// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    private record Serialized(Identifier name, Map<String, String> properties) {}

    private static final Codec<Serialized> SERIALIZED = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("Name").forGetter(Serialized::name),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("Properties", Map.of()).forGetter(Serialized::properties)
    ).apply(i, Serialized::new));

    public static final Codec<BlockState> CODEC = SERIALIZED.comapFlatMap(BlockState::decode, BlockState::encode);

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

    @Override protected BlockState asState() { return this; }

    private static DataResult<BlockState> decode(Serialized data) {
        Optional<Block> block = BuiltInRegistries.BLOCK.getOptional(data.name());
        if (block.isEmpty()) return DataResult.error(() -> "Unknown block: " + data.name());
        BlockState state = block.get().defaultBlockState();
        for (Map.Entry<String, String> entry : data.properties().entrySet()) {
            Property<?> property = block.get().getStateDefinition().getProperty(entry.getKey());
            if (property == null) return DataResult.error(() -> "Unknown property " + entry.getKey() + " of " + data.name());
            BlockState next = withText(state, property, entry.getValue());
            if (next == null) return DataResult.error(() -> "Bad value " + entry.getValue() + " for " + entry.getKey());
            state = next;
        }
        return DataResult.success(state);
    }

    private static <T extends Comparable<T>> BlockState withText(BlockState state, Property<T> property, String text) {
        return property.getValue(text).map(v -> state.setValue(property, v)).orElse(null);
    }

    private static Serialized encode(BlockState state) {
        Map<String, String> properties = new LinkedHashMap<>();
        state.getValues().forEach(v -> properties.put(v.property().getName(), nameOf(v)));
        return new Serialized(BuiltInRegistries.BLOCK.getKey(state.getBlock()), properties);
    }

    private static <T extends Comparable<T>> String nameOf(Property.Value<T> value) { return value.property().getName(value.value()); }
}
