/*
 * Block entity behind the machine gun block: it keeps the placed weapon stack, the current yaw and
 * pitch, and one ammunition slot exposed on every face for insertion only. Each setChanged on the
 * server, including those from container writes, moves bullets from that slot into the weapon's
 * Magazine component up to the machine gun's capacity, so the slot usually empties at once. The
 * same full save that goes to disk is sent to clients as the update tag, pushed by sync and by any
 * setChanged that fed ammunition.
 */
package dev.astra.rifle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class MachineGunBlockEntity extends BlockEntity implements WorldlyContainer {
    private static final int[] AMMUNITION_SLOT = {0};
    /**
     * Null until first asked for or set; weapon() fills in a plain machine gun, so code reads it
     * only through weapon().
     */
    private ItemStack weapon;
    private ItemStack inputAmmunition = ItemStack.EMPTY;
    private float yaw;
    private float pitch;

    public MachineGunBlockEntity(BlockPos pos, BlockState state) {
        super(AstraRifle.MACHINE_GUN_BE, pos, state);
        // A new entity starts aimed the way the block faces, such as 180 degrees for NORTH.
        yaw = state.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot();
    }

    public ItemStack weapon() {
        if (weapon == null) weapon = new ItemStack(AstraRifle.MACHINE_GUN);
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

    public void aim(Vec3 delta) {
        // Yaw follows the Minecraft rotation rule: a delta of (0, 0, 1) gives 0 degrees and (1, 0,
        // 0) gives -90.
        yaw = (float) Math.toDegrees(Math.atan2(-delta.x, delta.z));
        // Pitch is negative when aiming up: a delta of (0, 1, 1) gives -45 degrees; a zero delta
        // leaves both angles at 0.
        pitch = (float) -Math.toDegrees(Math.atan2(delta.y, Math.sqrt(delta.x * delta.x + delta.z * delta.z)));
        sync();
    }

    public Vec3 origin() {
        // Shots start 1.1 blocks above the centre of the block's bottom face.
        return Vec3.atBottomCenterOf(worldPosition).add(0.0, 1.1, 0.0);
    }

    public void sync() {
        setChanged();
        // The client also marks itself changed, but only the server sends an update; flag 3
        // notifies neighbours and sends the change to clients.
        if (level != null && !level.isClientSide()) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    private boolean feedInputAmmunition() {
        // Only bullets feed, and only into a machine gun weapon; anything else stays in the slot.
        if (!inputAmmunition.is(AstraRifle.MACHINE_GUN_BULLET) || !weapon().is(AstraRifle.MACHINE_GUN)) return false;
        Magazine magazine = Magazines.get(weapon());
        // Example: with 10 rounds of room and 64 bullets in the slot, 10 move and 54 stay; a full
        // magazine gives 0 and nothing changes.
        int accepted = Math.min(inputAmmunition.getCount(), WeaponSpec.MACHINE_GUN.capacity - magazine.rounds());
        if (accepted <= 0) return false;
        // The magazine is rebuilt with the new count and tagged with the bullet's item id.
        weapon().set(AstraRifle.MAGAZINE, new Magazine(magazine.rounds() + accepted,
                BuiltInRegistries.ITEM.getKey(AstraRifle.MACHINE_GUN_BULLET)));
        inputAmmunition.shrink(accepted);
        // An emptied stack is swapped for the shared ItemStack.EMPTY so isEmpty and the save check
        // see one empty value.
        if (inputAmmunition.isEmpty()) inputAmmunition = ItemStack.EMPTY;
        return true;
    }

    @Override
    public void setChanged() {
        // Feeding runs on the server or with no level yet, before the usual change marking in
        // super.
        boolean fed = (level == null || !level.isClientSide()) && feedInputAmmunition();
        super.setChanged();
        // Clients hear about the new magazine only when something was fed and the entity is still
        // in place.
        if (fed && level != null && !isRemoved())
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return inputAmmunition.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 0 ? inputAmmunition : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        if (slot != 0 || count <= 0) return ItemStack.EMPTY;
        // split takes at most the count present, so asking for more just empties the slot.
        ItemStack removed = inputAmmunition.split(count);
        if (inputAmmunition.isEmpty()) inputAmmunition = ItemStack.EMPTY;
        if (!removed.isEmpty()) setChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot != 0) return ItemStack.EMPTY;
        ItemStack removed = inputAmmunition;
        inputAmmunition = ItemStack.EMPTY;
        return removed;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot != 0) return;
        inputAmmunition = stack;
        // setChanged feeds straight away, so a stack placed here is usually moved into the
        // magazine at once.
        setChanged();
    }

    @Override
    public int getMaxStackSize() {
        return weapon().is(AstraRifle.MACHINE_GUN)
                ? Math.min(64, Math.max(0, WeaponSpec.MACHINE_GUN.capacity - Magazines.get(weapon()).rounds()))
                : 0;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == 0 && stack.is(AstraRifle.MACHINE_GUN_BULLET) && weapon().is(AstraRifle.MACHINE_GUN)
                && Magazines.get(weapon()).rounds() + inputAmmunition.getCount() < WeaponSpec.MACHINE_GUN.capacity;
    }

    @Override
    public boolean canTakeItem(Container destination, int slot, ItemStack stack) {
        // Nothing can be pulled out through automation; the slot only feeds the magazine.
        return false;
    }

    @Override
    public int[] getSlotsForFace(Direction direction) {
        return AMMUNITION_SLOT;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return false;
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        inputAmmunition = ItemStack.EMPTY;
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // weapon() makes sure a stack is always written, even if none was set.
        output.store("Weapon", ItemStack.CODEC, weapon());
        if (!inputAmmunition.isEmpty()) output.store("InputAmmunition", ItemStack.CODEC, inputAmmunition);
        output.putFloat("Yaw", yaw);
        output.putFloat("Pitch", pitch);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A stored weapon that is not a machine gun, or none at all, is replaced by a plain
        // machine gun.
        weapon = input.read("Weapon", ItemStack.CODEC).filter(stack -> stack.is(AstraRifle.MACHINE_GUN))
                .orElseGet(() -> new ItemStack(AstraRifle.MACHINE_GUN));
        inputAmmunition = input.read("InputAmmunition", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        // Leftover ammunition from the save is fed at once, whether or not a level is attached
        // yet.
        feedInputAmmunition();
        // Without a saved yaw, the facing-based yaw set by the constructor stays.
        yaw = input.getFloatOr("Yaw", yaw);
        pitch = input.getFloatOr("Pitch", 0F);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider lookup) {
        // The full save, weapon included, goes to clients so they can draw the gun and its aim.
        return saveWithoutMetadata(lookup);
    }
}
