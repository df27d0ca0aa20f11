// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> values;

    private AttributeSupplier(Map<Holder<Attribute>, Double> values) { this.values = Map.copyOf(values); }
    public static Builder builder() { return new Builder(); }
    /**
     * Falls back to the attribute's default where Minecraft throws IllegalArgumentException for an
     * attribute the supplier lacks.
     */
    public double getBaseValue(Holder<Attribute> attribute) { Double v = values.get(attribute); return v != null ? v : attribute.value().getDefaultValue(); }
    public AttributeInstance createInstance(Holder<Attribute> attribute) { return new AttributeInstance(attribute, getBaseValue(attribute)); }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> values = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) { return add(attribute, attribute.value().getDefaultValue()); }
        public Builder add(Holder<Attribute> attribute, double value) { values.put(attribute, value); return this; }
        public AttributeSupplier build() { return new AttributeSupplier(values); }
    }
}
