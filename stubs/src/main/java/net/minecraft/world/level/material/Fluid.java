// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.material;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public abstract class Fluid {
    protected final StateDefinition<Fluid, FluidState> stateDefinition;
    private FluidState defaultFluidState;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        createFluidStateDefinition(builder);
        stateDefinition = builder.create(FluidState::new);
        defaultFluidState = stateDefinition.any();
    }

    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {}

    public StateDefinition<Fluid, FluidState> getStateDefinition() { return stateDefinition; }
    protected final void registerDefaultState(FluidState state) { defaultFluidState = state; }
    public final FluidState defaultFluidState() { return defaultFluidState; }

    public abstract Item getBucket();
    public abstract int getTickDelay(LevelReader level);
    public abstract boolean isSource(FluidState state);
    public abstract int getAmount(FluidState state);
    protected abstract float getExplosionResistance();
    protected abstract BlockState createLegacyBlock(FluidState state);
    protected abstract boolean canBeReplacedWith(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction);

    protected void tick(ServerLevel level, BlockPos pos, BlockState blockState, FluidState fluidState) {}
    protected boolean isEmpty() { return false; }
    public boolean isSame(Fluid fluid) { return fluid == this; }
    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.wrapAsHolder(this).is(tag); }
    /**
     * Uses own height only; Minecraft's flowing fluids return 1 when the same fluid sits above.
     */
    public float getHeight(FluidState state, BlockGetter level, BlockPos pos) { return getOwnHeight(state); }
    public float getOwnHeight(FluidState state) { return state.getAmount() / 9.0F; }
    public Optional<SoundEvent> getPickupSound() { return Optional.empty(); }

    @Override public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
