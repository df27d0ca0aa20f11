// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class HumanoidRenderState extends LivingEntityRenderState {
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public InteractionHand useItemHand = InteractionHand.MAIN_HAND;
    public boolean isUsingItem;
    public boolean isFallFlying;
    public boolean isVisuallySwimming;
    public ItemStack chestEquipment = ItemStack.EMPTY;
    public float elytraRotX, elytraRotY, elytraRotZ;
}
