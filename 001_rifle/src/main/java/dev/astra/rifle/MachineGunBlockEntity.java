/*
 * Stores a placed machine gun's weapon stack and its aim as yaw and pitch in degrees. Both aim and
 * setWeapon call sync, which marks the entity dirty and, on the server only, sends a block update.
 * That update's tag is the full saved data, so clients see the same weapon and angles.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class MachineGunBlockEntity extends BlockEntity {
    private ItemStack weapon;
    private float yaw;
    private float pitch;

    public MachineGunBlockEntity(BlockPos pos, BlockState state) {
        super(AstraRifle.MACHINE_GUN_BE, pos, state);
        // Initial yaw follows the placed facing, and loadAdditional keeps it when no Yaw is saved.
        yaw = state.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot();
    }

    public ItemStack weapon() {
        // Created lazily so that saving never sees null.
        if (weapon == null) {
            weapon = new ItemStack(AstraRifle.MACHINE_GUN);
        }
        return weapon;
    }

    public void setWeapon(ItemStack value) {
        weapon = value;
        sync();
    }

    public float yaw() {
        return yaw;
    }

    public float pitch() {
        return pitch;
    }

    public void aim(Vec3 offset) {
        // Yaw turns from +Z toward -X: an offset of (0, 0, 1) gives 0, and (1, 0, 0) gives -90.
        yaw = (float) Math.toDegrees(Math.atan2(-offset.x, offset.z));
        // Pitch is the negated elevation, so an upward offset of (1, 1, 0) gives -45.
        pitch = (float) -Math.toDegrees(Math.atan2(offset.y, Math.sqrt(offset.x * offset.x + offset.z * offset.z)));
        sync();
    }

    public Vec3 origin() {
        return Vec3.atBottomCenterOf(worldPosition).add(0, 1.10, 0);
    }

    public void sync() {
        setChanged();
        // Flag 3 notifies neighbors and sends the change to clients.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store("Weapon", ItemStack.CODEC, weapon());
        output.putFloat("Yaw", yaw);
        output.putFloat("Pitch", pitch);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing stored stack, or any stack that is not the machine gun item, becomes a fresh
        // machine gun.
        weapon = input.read("Weapon", ItemStack.CODEC)
                .filter(stack -> stack.is(AstraRifle.MACHINE_GUN))
                .orElseGet(() -> new ItemStack(AstraRifle.MACHINE_GUN));
        yaw = input.getFloatOr("Yaw", yaw);
        pitch = input.getFloatOr("Pitch", 0.0F);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider lookup) {
        return saveWithoutMetadata(lookup);
    }
}
