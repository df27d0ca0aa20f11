// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModelSet {
    public BlockStateModel get(BlockState state) {
        return (random, parts) -> { };
    }

    public Material.Baked getParticleMaterial(BlockState state) {
        return null;
    }
}
