// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item;

/**
 * Only durability; game materials also set speed and damage.
 */
public record ToolMaterial(int durability) {
    public static final ToolMaterial WOOD = new ToolMaterial(59);
    public static final ToolMaterial STONE = new ToolMaterial(131);
    public static final ToolMaterial COPPER = new ToolMaterial(190);
    public static final ToolMaterial IRON = new ToolMaterial(250);
    public static final ToolMaterial DIAMOND = new ToolMaterial(1561);
    public static final ToolMaterial GOLD = new ToolMaterial(32);
    public static final ToolMaterial NETHERITE = new ToolMaterial(2031);
}
