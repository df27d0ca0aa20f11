/*
 * Poses a player's limbs after the humanoid model's own `setupAnim` has run, overwriting the arm
 * and leg angles it set. It finds the live player through the render state's entity id. Riders of
 * a `RoverEntity` or `BicycleEntity` get bent legs, and their empty hands are pulled with
 * `HandRig.reach` onto grip points fixed in the vehicle's frame. A main-hand `RifleItem` then aims
 * the dominant arm along the head and seats the other hand on the weapon. The rifle step runs
 * last, so its arm angles replace any vehicle grip set earlier in the same call.
 */
package dev.astra.rifle.mixin.client;

import dev.astra.rifle.BicycleEntity;
import dev.astra.rifle.RifleItem;
import dev.astra.rifle.RoverEntity;
import dev.astra.rifle.WeaponSpec;
import dev.astra.rifle.client.HandRig;
import dev.astra.rifle.client.RifleClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class BipedModelMixin {
    @Shadow public ModelPart rightArm;
    @Shadow public ModelPart leftArm;
    @Shadow public ModelPart rightLeg;
    @Shadow public ModelPart leftLeg;
    @Shadow public ModelPart head;

    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V", at = @At("TAIL"))
    private void astra$shotPose(HumanoidRenderState state, CallbackInfo ci) {
        // Only avatar render states carry the entity id and main arm used below; other humanoid
        // models keep their vanilla pose.
        if (!(state instanceof AvatarRenderState playerState)) return;
        ClientLevel world = Minecraft.getInstance().level;
        // The lookup fails while no level is loaded or when the id has no matching avatar on the
        // client, and then nothing is changed.
        if (world == null || !(world.getEntity(playerState.id) instanceof Avatar player)) return;
        if (player.getVehicle() instanceof RoverEntity rover) {
            this.rightLeg.xRot = -1.35F;
            this.leftLeg.xRot = -1.35F;
            this.rightLeg.yRot = 0.15F;
            this.leftLeg.yRot = -0.15F;
            // Frame fraction between the last tick and this frame, clamped to 0..1; ageInTicks
            // 120.4 with tickCount 120 gives 0.4, which interpolates both rover and player
            // positions.
            float partial = Math.clamp(state.ageInTicks - player.tickCount, 0.0F, 1.0F);
            for (HumanoidArm side : HumanoidArm.values()) {
                boolean main = side == playerState.mainArm;
                ItemStack hand = main ? player.getMainHandItem() : player.getOffhandItem();
                // A hand holding anything, or any item use at all, leaves that arm as vanilla
                // posed it; only idle empty hands grab the rover.
                if (!hand.isEmpty() || state.isUsingItem) continue;
                // Sideways grip offset in rover blocks: the tank variant uses ±0.25, the other
                // centres on -0.35, so the right grip sits at -0.55 and the left at -0.15.
                double lateral = rover.tank()
                    ? side == HumanoidArm.RIGHT ? -0.25 : 0.25
                    : -0.35 + (side == HumanoidArm.RIGHT ? -0.2 : 0.2);
                // The grip is turned by rover yaw into world space and made relative to the
                // player's position. It is then turned by body yaw into the body's frame, so the
                // hand stays on the rover when rider and rover face different ways.
                Vec3 local = new Vec3(lateral, rover.tank() ? 1.85 : 1.3, rover.tank() ? 0.15 : 0.2)
                    .yRot((float) -Math.toRadians(rover.getYRot(partial)))
                    .add(rover.getPosition(partial))
                    .subtract(player.getPosition(partial))
                    .yRot((float) Math.toRadians(playerState.bodyRot));
                ModelPart arm = side == HumanoidArm.RIGHT ? this.rightArm : this.leftArm;
                // Blocks become model pixels: x times 16, y measured down from 1.501 blocks, z
                // negated; a grip 1.3 blocks up lands (1.501-1.3)*16 ≈ 3.2 px below the model
                // origin.
                HandRig.reach(arm, side, new Vector3f((float) local.x * 16.0F,
                    (1.501F - (float) local.y) * 16.0F, -(float) local.z * 16.0F));
            }
        }
        if (player.getVehicle() instanceof BicycleEntity bicycle) {
            // Horizontal speed in blocks per tick, capped at 0.5 so the pedal phase cannot jump
            // far in one frame.
            double speed = Math.min(0.5, bicycle.getDeltaMovement().horizontalDistance());
            // Pedal phase adds the distance covered in the partial tick, divided by 0.32, to the
            // wheel angle, then scales by 0.7; speed 0.32 at fraction 0.5 adds 0.5 before scaling.
            float pedal = (bicycle.wheelAngle + (float) (speed * Math.clamp(state.ageInTicks - player.tickCount, 0.0F, 1.0F) / 0.32)) * 0.7F;
            // Opposite-signed sine terms keep the legs in antiphase, swinging 0.28 rad either way
            // around -1.08.
            this.rightLeg.xRot = -1.08F + 0.28F * (float) Math.sin(pedal);
            this.leftLeg.xRot = -1.08F - 0.28F * (float) Math.sin(pedal);
            this.rightLeg.yRot = 0.1F;
            this.leftLeg.yRot = -0.1F;
            this.rightLeg.zRot = 0.03F;
            this.leftLeg.zRot = -0.03F;
            float partial = Math.clamp(state.ageInTicks - player.tickCount, 0.0F, 1.0F);
            Vec3 pelvis = player.getPosition(partial);
            Vec3 position = bicycle.getPosition(partial);
            float yaw = bicycle.getYRot(partial);
            // Handlebar grips sit 4.5 px left and right, 22.5 px up and 3.5 px forward in the
            // bicycle's frame, and go through the same frame changes as the rover grip.
            Vec3 rightHand = new Vec3(-4.5 / 16.0, 22.5 / 16.0, 3.5 / 16.0)
                .yRot((float) -Math.toRadians(yaw)).add(position).subtract(pelvis).yRot((float) Math.toRadians(playerState.bodyRot));
            Vec3 leftHand = new Vec3(4.5 / 16.0, 22.5 / 16.0, 3.5 / 16.0)
                .yRot((float) -Math.toRadians(yaw)).add(position).subtract(pelvis).yRot((float) Math.toRadians(playerState.bodyRot));
            Vector3f rightTarget = new Vector3f((float) rightHand.x * 16.0F, (1.501F - (float) rightHand.y) * 16.0F, -(float) rightHand.z * 16.0F);
            Vector3f leftTarget = new Vector3f((float) leftHand.x * 16.0F, (1.501F - (float) leftHand.y) * 16.0F, -(float) leftHand.z * 16.0F);
            // The main arm grabs unless it holds an item or its own hand is in use, while the off
            // arm below also lets go whenever either hand uses an item.
            if (player.getMainHandItem().isEmpty() && (!state.isUsingItem || state.useItemHand != InteractionHand.MAIN_HAND))
                HandRig.reach(playerState.mainArm == HumanoidArm.RIGHT ? this.rightArm : this.leftArm, playerState.mainArm,
                    playerState.mainArm == HumanoidArm.RIGHT ? rightTarget : leftTarget);
            if (player.getOffhandItem().isEmpty() && !state.isUsingItem) {
                HumanoidArm off = playerState.mainArm.getOpposite();
                HandRig.reach(off == HumanoidArm.RIGHT ? this.rightArm : this.leftArm, off, off == HumanoidArm.RIGHT ? rightTarget : leftTarget);
            }
        }
        // Only a rifle in the main hand aims; fall-flying and swimming poses are left alone.
        if (!(player.getMainHandItem().getItem() instanceof RifleItem rifle)) return;
        if (state.isFallFlying || state.isVisuallySwimming) return;
        WeaponSpec spec = rifle.spec();
        HumanoidArm dominant = playerState.mainArm;
        ModelPart pistolArm = dominant == HumanoidArm.RIGHT ? this.rightArm : this.leftArm;
        ModelPart supportArm = dominant == HumanoidArm.RIGHT ? this.leftArm : this.rightArm;
        // Mirrors yaw and roll offsets for left-handed players.
        float sideSign = dominant == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // A negative timeline means no reload is running, so all three reload weights stay 0.
        float reload = RifleClient.reloadTimeline(playerState.id, state.ageInTicks);
        float reloadLower = reload < 0 ? 0 : HandRig.reloadLower(reload);
        float reloadReach = reload < 0 ? 0 : HandRig.reloadReach(reload);
        float reloadSeat = reload < 0 ? 0 : HandRig.reloadSeat(reload);
        float recoil = RifleClient.recoil(playerState.id, state.ageInTicks);
        // Arm pitch follows the head, raised 1.42 rad (1.65 for the rocket launcher); each unit of
        // reload lowering drops it 0.42 rad and each unit of recoil kicks it 0.15 rad.
        pistolArm.xRot = this.head.xRot - (spec == WeaponSpec.ROCKET_LAUNCHER ? 1.65F : 1.42F)
            + 0.42F * reloadLower - 0.15F * recoil;
        pistolArm.yRot = this.head.yRot - sideSign * (spec == WeaponSpec.PISTOL ? 0.26F :
            spec == WeaponSpec.ROCKET_LAUNCHER ? 0.02F : 0.2F);
        pistolArm.zRot = sideSign * (-0.02F - 0.18F * reloadLower);
        pistolArm.yScale = 1.0F;
        if (player.getOffhandItem().isEmpty()) {
            // The support target is derived from the pistol arm's just-set angles, so it must come
            // after them. Reload reach blends it toward a fixed point at the body, and seating
            // moves it 1.5 px further down per unit, since model y grows downward.
            Vector3f supportTarget = HandRig.weaponPoint(pistolArm, dominant, spec, HandRig.support(spec));
            supportTarget.lerp(new Vector3f(sideSign * 1.5F, 15.0F, -3.0F), reloadReach);
            supportTarget.y += reloadSeat * 1.5F;
            HandRig.reach(supportArm, dominant.getOpposite(), supportTarget);
        }
    }
}
