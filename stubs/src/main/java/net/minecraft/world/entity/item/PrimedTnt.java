// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class PrimedTnt extends Entity implements dev.astra.rifle.mixin.NuclearTntAccessor {
    // In the game the mod's NuclearTntAccessor mixin adds this; the loader stand-in applies no mixins.
    @Override public void astraExplosionPower(float power) { explosionPower = power; }
    @Override public float astraExplosionPower() { return explosionPower; }

    private int fuse = 80;
    private BlockState blockState = Blocks.TNT.defaultBlockState();
    private LivingEntity owner;
    private float explosionPower;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) { super(type, level); }
    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
        this(EntityTypes.TNT, level);
        setPos(x, y, z);
        xo = x; yo = y; zo = z;
        this.owner = owner;
    }
    public int getFuse() { return fuse; }
    public void setFuse(int fuse) { this.fuse = fuse; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { blockState = state; }
    public LivingEntity getOwner() { return owner; }
    /**
     * explode does nothing in this stub, and nothing here counts the fuse down, while Minecraft's
     * primed TNT explodes when its fuse runs out.
     */
    private void explode() {}
}
