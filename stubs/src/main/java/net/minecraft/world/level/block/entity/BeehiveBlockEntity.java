// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BeehiveBlockEntity extends BlockEntity {
    private final List<Occupant> stored = new ArrayList<>();

    public BeehiveBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BEEHIVE, pos, state); }

    public void storeBee(Occupant occupant) {
        stored.add(occupant);
        setChanged();
    }

    /**
     * Keeps only ticksInHive, unlike the game's occupant, which also holds the bee's saved data.
     */
    public record Occupant(int ticksInHive) {
        public static Occupant create(int ticksInHive) { return new Occupant(ticksInHive); }
    }
}
