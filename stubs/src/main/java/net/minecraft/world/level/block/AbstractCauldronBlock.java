// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractCauldronBlock extends Block {
    /**
     * Stored but never read here, while Minecraft routes item use on the cauldron through it.
     */
    protected final CauldronInteraction.Dispatcher interactions;

    protected AbstractCauldronBlock(BlockBehaviour.Properties properties, CauldronInteraction.Dispatcher interactions) {
        super(properties);
        this.interactions = interactions;
    }

    public abstract boolean isFull(BlockState state);
    protected double getContentHeight(BlockState state) { return 0.0; }
    public void handlePrecipitation(BlockState state, Level level, BlockPos pos, Biome.Precipitation precipitation) {}
}
