// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class TntBlock extends Block {
    public static final BooleanProperty UNSTABLE = BlockStateProperties.UNSTABLE;

    public TntBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(UNSTABLE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(UNSTABLE); }

    /**
     * Always returns false and spawns nothing, whereas the game primes the TNT into a lit entity
     * and returns true.
     */
    public static boolean prime(Level level, BlockPos pos) { return false; }
    private static boolean prime(Level level, BlockPos pos, LivingEntity igniter, ItemStack usedItem) { return false; }
    /**
     * The game spawns short-fused primed TNT when this block is caught in an explosion; here only
     * the inherited behaviour runs.
     */
    @Override public void wasExploded(ServerLevel level, BlockPos pos, Explosion explosion) { super.wasExploded(level, pos, explosion); }
}
