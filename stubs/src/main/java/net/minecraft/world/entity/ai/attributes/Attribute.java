// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private boolean syncable;

    protected Attribute(String descriptionId, double defaultValue) { this.descriptionId = descriptionId; this.defaultValue = defaultValue; }
    public String getDescriptionId() { return descriptionId; }
    public double getDefaultValue() { return defaultValue; }
    public Attribute setSyncable(boolean syncable) { this.syncable = syncable; return this; }
    public double sanitizeValue(double value) { return value; }
}
