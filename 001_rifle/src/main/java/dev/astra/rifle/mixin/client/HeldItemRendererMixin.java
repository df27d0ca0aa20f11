/*
 * Replaces the first-person main-hand pass for rifles when not scoped, and for a grenade while
 * aiming; in both cases vanilla drawing is cancelled. For rifles, a gun origin is blended from hip
 * to aim position with `RifleClient.aimBlend` and shifted by recoil and reload. The item is drawn
 * under translate, rotate and scale. The hands are then placed by sending the weapon's grip and
 * support points through that same rotation and scale, so `FirstPersonArms` draws them on the
 * model. Recoil and reload are read from the same `RifleClient` timelines that `BipedModelMixin`
 * uses for the third-person pose.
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
     * Builds a fresh item render state on each call, resolves the stack's model for the given
     * display context and entity, and submits it at the given light with no overlay texture.
     */
    private void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext transform,
                            PoseStack matrices, SubmitNodeCollector queue, int light) {
        ItemStackRenderState state = new ItemStackRenderState();
        Minecraft.getInstance().getItemModelResolver().updateForLiving(state, stack, transform, entity);
        state.submit(matrices, queue, light, OverlayTexture.NO_OVERLAY, 0);
    }

    @Inject(method = "submitArmWithItem",
        at = @At("HEAD"), cancellable = true)
    private void astra$aim(PlayerRenderState renderState, FirstPersonHandsAndItemsRenderState handsState,
                           float partialTick, float pitch, InteractionHand hand,
                           float swingProgress, ItemStack stack, float equipProgress, PoseStack matrices,
                           SubmitNodeCollector queue, int light, CallbackInfo callback) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // Offhand passes return here untouched, so vanilla still draws whatever the offhand holds.
        if (hand != InteractionHand.MAIN_HAND) return;
        HumanoidArm active = player.getMainArm();
        float side = active == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // While scoped, a rifle takes neither branch and vanilla rendering runs.
        if (stack.getItem() instanceof RifleItem rifleItem && !RifleClient.scoped()) {
            WeaponSpec spec = rifleItem.spec();
            float aim = RifleClient.aimBlend(partialTick);
            // Time is tickCount plus partialTick, matching the ageInTicks clock used for the
            // third-person pose.
            float recoil = RifleClient.recoil(player.getId(), player.tickCount + partialTick);
            float reload = RifleClient.reloadTimeline(player.getId(), player.tickCount + partialTick);
            float reloadLower = reload < 0 ? 0 : HandRig.reloadLower(reload);
            float reloadReach = reload < 0 ? 0 : HandRig.reloadReach(reload);
            float reloadSeat = reload < 0 ? 0 : HandRig.reloadSeat(reload);
            float shapeScale = spec == WeaponSpec.ROCKET_LAUNCHER ? 0.7F : 0.85F;
            // Hip to aim: aim 0 gives x 0.29·side, y -0.35, z -0.62, and aim 1 gives x 0, y -0.215
            // (-0.315 for the rocket launcher), z -0.85. Recoil pushes the gun back 0.1 per unit,
            // and reload drops it 0.15 and pulls it back 0.08.
            Vector3f gunOrigin = new Vector3f(
                side * Mth.lerp(aim, 0.29F, 0.0F),
                Mth.lerp(aim, -0.35F, spec == WeaponSpec.ROCKET_LAUNCHER ? -0.315F : -0.215F) - reloadLower * 0.15F,
                -Mth.lerp(aim, 0.62F, 0.85F) + recoil * 0.1F + reloadLower * 0.08F
            );
            // A quarter turn about Y sets the model's facing; recoil pitches it 4° per unit, and
            // reload adds side-mirrored yaw (0.18 rad) and roll (0.32 rad).
            Quaternionf rotation = new Quaternionf().rotationXYZ(
                (float) Math.toRadians(-4.0F * recoil), 1.5707964F - side * reloadLower * 0.18F,
                side * reloadLower * 0.32F
            );
            // Grip points are in model pixels centred on 8, so subtracting 8 and multiplying by
            // shapeScale/16 gives blocks. Rotating by the gun's rotation matches the translate,
            // rotate, scale order below, so a grip of (8,8,8) lands exactly on gunOrigin.
            Vector3f local = HandRig.grip(spec).sub(8.0F, 8.0F, 8.0F).mul(shapeScale / 16.0F);
            rotation.transform(local);
            Vector3f handPosition = new Vector3f(gunOrigin).add(local);

            // The push/pop pair keeps the gun transform from reaching the arm draws that follow.
            matrices.pushPose();
            matrices.translate(gunOrigin.x, gunOrigin.y, gunOrigin.z);
            matrices.rotate(rotation);
            matrices.scale(shapeScale, shapeScale, shapeScale);
            renderItem(player, stack, ItemDisplayContext.NONE, matrices, queue, light);
            matrices.popPose();

            FirstPersonArms.render(player, active, handPosition, matrices, queue, light);
            if (player.getOffhandItem().isEmpty()) {
                Vector3f offhandLocal = HandRig.support(spec).sub(8.0F, 8.0F, 8.0F).mul(shapeScale / 16.0F);
                rotation.transform(offhandLocal);
                Vector3f offhand = offhandLocal.add(gunOrigin);
                // Reload reach blends the support hand toward a fixed point low and across the
                // view, and seating drops it 0.07 per unit.
                offhand.lerp(new Vector3f(-side * 0.12F, -0.68F, -0.36F), reloadReach);
                offhand.y -= reloadSeat * 0.07F;
                FirstPersonArms.render(player, active.getOpposite(), offhand, matrices, queue, light);
            }
            // Cancelling skips the vanilla arm and item for this pass, since both were drawn
            // above.
            callback.cancel();
        }
        else if (RifleClient.isAiming() && stack.is(AstraRifle.GRENADE)) {
            // The charge, from how long the item has been used, pushes the grenade 0.08 outward
            // and 0.15 toward the camera per unit and rolls it 15° per unit.
            float charge = GrenadeItem.charge(player.getTicksUsingItem());
            matrices.pushPose();
            matrices.translate(side * (0.3 + 0.08 * charge), -0.26, -0.58 + 0.15 * charge);
            matrices.rotate(Axis.ZP.rotationDegrees(-side * 15 * charge));
            matrices.scale(0.8F, 0.8F, 0.8F);
            renderItem(player, stack, ItemDisplayContext.NONE, matrices, queue, light);
            matrices.popPose();
            callback.cancel();
        }
    }
}
