/*
 * Takes over first-person drawing of the main-hand item when it is an unscoped rifle, or a grenade
 * while aiming, and cancels vanilla submitArmWithItem for that hand. For the rifle, it builds a
 * gun transform from the aim blend, recoil and reload progress and draws the item under it. It
 * then rotates the grip offsets by that same transform to get camera-space hand targets for
 * FirstPersonArms. Offhand calls and every other item fall through to vanilla.
 */
package dev.astra.rifle.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.GrenadeItem;
import dev.astra.rifle.RifleItem;
import dev.astra.rifle.WeaponSpec;
import dev.astra.rifle.client.FirstPersonArms;
import dev.astra.rifle.client.HandRig;
import dev.astra.rifle.client.RifleClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FirstPersonHandsAndItemsRenderer.class)
public abstract class HeldItemRendererMixin {
    /**
     * Resolves the item model afresh for this entity and display context, then submits it at the
     * current pose with no overlay.
     */
    private void yueyue$renderHeldItem(LivingEntity player, ItemStack stack, ItemDisplayContext transform,
                                       PoseStack poseStack, SubmitNodeCollector queue, int light) {
        ItemStackRenderState state = new ItemStackRenderState();
        Minecraft.getInstance().getItemModelResolver().updateForLiving(state, stack, transform, player);
        state.submit(poseStack, queue, light, OverlayTexture.NO_OVERLAY, 0);
    }

    @Inject(method = "submitArmWithItem", at = @At("HEAD"), cancellable = true)
    private void astra$aim(PlayerRenderState ignored, FirstPersonHandsAndItemsRenderState handsState, float tickDelta,
                           float pitch, InteractionHand hand, float swingProgress, ItemStack stack,
                           float equipProgress, PoseStack matrices, SubmitNodeCollector queue, int light,
                           CallbackInfo ci) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // Only the main hand is replaced; offhand rendering stays vanilla.
        if (hand != InteractionHand.MAIN_HAND) return;
        HumanoidArm side = player.getMainArm();
        float s = side == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // While scoped, the rifle falls through to vanilla drawing.
        if (stack.getItem() instanceof RifleItem rifle && !RifleClient.scoped()) {
            WeaponSpec weapon = rifle.spec();
            float mix = RifleClient.aimBlend(tickDelta);
            float kick = RifleClient.recoil(player.getId(), player.tickCount + tickDelta);
            float reloadEased = RifleClient.reloadTimeline(player.getId(), player.tickCount + tickDelta);
            float hold = reloadEased < 0.0F ? 0.0F : HandRig.reloadLower(reloadEased);
            float swap = reloadEased < 0.0F ? 0.0F : HandRig.reloadReach(reloadEased);
            float tuck = reloadEased < 0.0F ? 0.0F : HandRig.reloadSeat(reloadEased);
            // The same scale is applied to the item and to its grip offsets, so the hands stay on
            // the model.
            float guideScale = weapon == WeaponSpec.ROCKET_LAUNCHER ? 0.7F : 0.85F;
            float gunY = weapon == WeaponSpec.ASSAULT_RIFLE ? HandRig.assaultAimHeight(guideScale)
                : weapon == WeaponSpec.ROCKET_LAUNCHER ? -0.315F : -0.215F;
            // The mix value blends hip to aim. At 0 the gun sits at (s*0.29, -0.35, -0.62); at 1
            // it is centered at (0, gunY, -0.85).
            float gunX = s * Mth.lerp(mix, 0.29F, 0.0F);
            float gunZ = -Mth.lerp(mix, 0.62F, 0.85F);
            // Recoil pushes the gun back by up to 0.10 toward the camera. The reload hold drops it
            // by 0.15 and pulls it back by 0.08.
            Vector3f gunPos = new Vector3f(gunX, Mth.lerp(mix, -0.35F, gunY) - hold * 0.15F,
                gunZ + kick * 0.10F + hold * 0.08F);
            // Recoil pitches the gun up by 4 degrees per unit of kick. The π/2 yaw turns the model
            // to point forward, and the reload hold adds yaw and roll.
            Quaternionf gunRot = new Quaternionf().rotationXYZ(
                (float) Math.toRadians(-4.0F * kick)
                    + (weapon == WeaponSpec.ASSAULT_RIFLE ? mix * HandRig.assaultSightPitch() : 0.0F),
                (float) Math.PI / 2.0F - s * hold * 0.18F, s * hold * 0.32F);
            // Grip coordinates are model pixels centered on 8. For example, a grip x of 12 becomes
            // (12 - 8) * 0.85 / 16 ≈ 0.21 blocks before it is rotated and offset by gunPos.
            Vector3f handLocal = HandRig.grip(weapon).sub(8.0F, 8.0F, 8.0F).mul(guideScale / 16.0F);
            gunRot.transform(handLocal);
            Vector3f actionHand = new Vector3f(gunPos).add(handLocal);
            // The push and pop confine the gun transform to the item. The arms are drawn afterward
            // with camera-space targets.
            matrices.pushPose();
            matrices.translate(gunPos.x, gunPos.y, gunPos.z);
            matrices.rotate(gunRot);
            matrices.scale(guideScale, guideScale, guideScale);
            yueyue$renderHeldItem(player, stack, ItemDisplayContext.NONE, matrices, queue, light);
            matrices.popPose();
            FirstPersonArms.render(player, side, actionHand, matrices, queue, light);
            if (player.getOffhandItem().isEmpty()) {
                Vector3f offset = HandRig.support(weapon).sub(8.0F, 8.0F, 8.0F).mul(guideScale / 16.0F);
                gunRot.transform(offset);
                offset.add(gunPos);
                // swap slides the support hand toward a fixed low point, and tuck then lowers it
                // by up to 0.07.
                offset.lerp(new Vector3f(-s * 0.12F, -0.68F, -0.36F), swap);
                offset.y -= tuck * 0.07F;
                FirstPersonArms.render(player, side.getOpposite(), offset, matrices, queue, light);
            }
            ci.cancel();
            return;
        }
        // The pullback charge grows with use time. At full charge the grenade moves to x = s*0.38
        // and z = -0.43 and rolls 15 degrees.
        if (RifleClient.isAiming() && stack.is(AstraRifle.GRENADE)) {
            float pullback = GrenadeItem.charge(player.getTicksUsingItem());
            matrices.pushPose();
            matrices.translate(s * (0.30 + 0.08 * pullback), -0.26, -0.58 + 0.15 * pullback);
            matrices.rotate(Axis.ZP.rotationDegrees(-s * 15.0F * pullback));
            matrices.scale(0.8F, 0.8F, 0.8F);
            yueyue$renderHeldItem(player, stack, ItemDisplayContext.NONE, matrices, queue, light);
            matrices.popPose();
            ci.cancel();
        }
    }
}
