// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() { return new CollisionContext() {}; }
}
