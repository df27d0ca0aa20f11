/*
 * Reposes a player's limbs after the humanoid model's own setupAnim has run, covering riding the
 * mod's vehicles and aiming a rifle. It turns the render state's id back into the live entity
 * through the client level. On rover-type vehicles and bicycles it bends the legs and uses
 * HandRig.reach to pull empty hands onto grip points fixed to the vehicle. When the main hand
 * holds a rifle, it sets the firing arm from the head angles plus RifleClient reload and recoil
 * values, then pulls a free support arm onto the weapon. Running at TAIL means these values
 * overwrite the vanilla pose for the same parts.
 */
package dev.astra.rifle.mixin.client;

import dev.astra.rifle.BicycleEntity;
import dev.astra.rifle.RifleItem;
import dev.astra.rifle.RoverEntity;
import dev.astra.rifle.SpeedboatEntity;
import dev.astra.rifle.SubmarineEntity;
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
    /**
     * These are the model's own limb parts, so assigning their angles here replaces the pose
     * vanilla just computed for this frame.
     */
    @Shadow
    public ModelPart rightArm;
    @Shadow
    public ModelPart leftArm;
    @Shadow
    public ModelPart rightLeg;
    @Shadow
    public ModelPart leftLeg;
    @Shadow
    public ModelPart head;

    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V", at = @At("TAIL"))
    private void astra$shotPose(HumanoidRenderState state, CallbackInfo ci) {
        // Only avatar states carry the entity id needed for the lookup, so other humanoids keep
        // the vanilla pose.
        if (!(state instanceof AvatarRenderState player)) return;
        ClientLevel level = Minecraft.getInstance().level;
        // The entity can be missing from the client level, and then the vanilla pose stays as it
        // is.
        if (level == null || !(level.getEntity(player.id) instanceof Avatar living)) return;
        if (living.getVehicle() instanceof RoverEntity rover) {
            this.rightLeg.xRot = -1.35F;
            this.leftLeg.xRot = -1.35F;
            this.rightLeg.yRot = 0.15F;
            this.leftLeg.yRot = -0.15F;
            // ageInTicks minus tickCount leaves the frame's fraction of a tick, for example 120.4
            // - 120 = 0.4. The clamp keeps it a valid interpolation factor for getPosition and
            // getYRot.
            float rideTime = Math.clamp(state.ageInTicks - living.tickCount, 0.0F, 1.0F);
            boolean marine = rover instanceof SpeedboatEntity;
            boolean submarine = rover instanceof SubmarineEntity;
            for (HumanoidArm side : HumanoidArm.values()) {
                boolean main = side == state.mainArm;
                ItemStack held = main ? living.getMainHandItem() : living.getOffhandItem();
                // Only an empty hand is posed, and only while no item is in use, so held items
                // keep their vanilla arm pose.
                if (held.isEmpty() && !state.isUsingItem) {
                    ModelPart arm = side == HumanoidArm.RIGHT ? this.rightArm : this.leftArm;
                    // Passengers on boats rest their arms instead of holding the controls
                    if ((submarine || marine) && rover.getControllingPassenger() != living) {
                        arm.xRot = -0.15F;
                        arm.yRot = 0.0F;
                        arm.zRot = side == HumanoidArm.RIGHT ? 0.06F : -0.06F;
                        arm.yScale = 1.0F;
                        continue;
                    }
                    // The grip offsets depend on the vehicle kind. In the default rover case both
                    // hands shift toward negative x: the right hand sits at -0.35 - 0.20 = -0.55
                    // and the left at -0.35 + 0.20 = -0.15.
                    double side_x = submarine ? side == HumanoidArm.RIGHT ? -0.23 : 0.23
                            : marine ? side == HumanoidArm.RIGHT ? -0.20 : 0.20
                            : rover.tank() ? side == HumanoidArm.RIGHT ? -0.25 : 0.25
                            : -0.35 + (side == HumanoidArm.RIGHT ? -0.20 : 0.20);
                    double side_y = submarine ? rover.nuclear() ? 1.21 : 1.12
                            : marine ? 0.82 : rover.tank() ? 1.85 : 1.30;
                    double side_z = submarine ? 0.95 : marine ? 0.85 : rover.tank() ? 0.15 : 0.20;
                    // Grip point in vehicle space, moved into the rider's body space
                    Vec3 grip = new Vec3(side_x, side_y, side_z)
                        .yRot((float) -Math.toRadians(rover.getYRot(rideTime)))
                        .add(rover.getPosition(rideTime))
                        .subtract(living.getPosition(rideTime))
                        .yRot((float) Math.toRadians(player.bodyRot));
                    // Block offsets become model pixels (×16). The y value is flipped and measured
                    // down from 1.501 blocks, and z is negated. For example, a grip height of 1.30
                    // gives (1.501 - 1.30) * 16 ≈ 3.2.
                    HandRig.reach(arm, side, new Vector3f((float) grip.x * 16.0F, (1.501F - (float) grip.y) * 16.0F,
                        -(float) grip.z * 16.0F));
                }
            }
        }
        if (living.getVehicle() instanceof BicycleEntity bike) {
            // The wheel angle is advanced by the partial tick's travel, with horizontal speed
            // capped at 0.5, and then scaled by 0.7 into pedal phase. For example, speed 0.16 at
            // fraction 0.5 adds 0.16 * 0.5 / 0.32 = 0.25 before scaling.
            float wheelAngle = (bike.wheelAngle + (float) (Math.min(0.5, bike.getDeltaMovement().horizontalDistance())
                * Math.clamp(state.ageInTicks - living.tickCount, 0.0F, 1.0F) / 0.32)) * 0.7F;
            // The two legs swing in opposite phase by ±0.28 around -1.08, so each ranges from
            // -1.36 to -0.80.
            this.rightLeg.xRot = -1.08F + (float) Math.sin(wheelAngle) * 0.28F;
            this.leftLeg.xRot = -1.08F - (float) Math.sin(wheelAngle) * 0.28F;
            this.rightLeg.yRot = 0.10F;
            this.leftLeg.yRot = -0.10F;
            this.rightLeg.zRot = 0.03F;
            this.leftLeg.zRot = -0.03F;

            float rideTime = Math.clamp(state.ageInTicks - living.tickCount, 0.0F, 1.0F);
            Vec3 riderPos = living.getPosition(rideTime);
            Vec3 bikePos  = bike.getPosition(rideTime);
            float bikeYaw = bike.getYRot(rideTime);

            // The handlebar points are mirror images in x and go through the same vehicle-to-body
            // transform as the rover grips.
            Vec3 rightHandWorld = new Vec3(-0.28125, 1.40625, 0.21875)
                .yRot((float) -Math.toRadians(bikeYaw))
                .add(bikePos)
                .subtract(riderPos)
                .yRot((float) Math.toRadians(player.bodyRot));
            Vec3 leftHandWorld = new Vec3(0.28125, 1.40625, 0.21875)
                .yRot((float) -Math.toRadians(bikeYaw))
                .add(bikePos)
                .subtract(riderPos)
                .yRot((float) Math.toRadians(player.bodyRot));
            Vector3f rightReach = new Vector3f(
                (float) rightHandWorld.x * 16.0F,
                (1.501F - (float) rightHandWorld.y) * 16.0F,
                -(float) rightHandWorld.z * 16.0F
            );
            Vector3f leftReach = new Vector3f(
                (float) leftHandWorld.x * 16.0F,
                (1.501F - (float) leftHandWorld.y) * 16.0F,
                -(float) leftHandWorld.z * 16.0F
            );
            // The main arm is skipped only when the main hand itself is in use. The offhand is
            // skipped while any item is being used.
            if (living.getMainHandItem().isEmpty()
                && !(state.isUsingItem && state.useItemHand == InteractionHand.MAIN_HAND)) {
                HandRig.reach(state.mainArm == HumanoidArm.RIGHT ? this.rightArm : this.leftArm,
                    state.mainArm,
                    state.mainArm == HumanoidArm.RIGHT ? rightReach : leftReach);
            }
            if (living.getOffhandItem().isEmpty() && !state.isUsingItem) {
                HumanoidArm offhand = state.mainArm.getOpposite();
                HandRig.reach(offhand == HumanoidArm.RIGHT ? this.rightArm : this.leftArm,
                    offhand,
                    offhand == HumanoidArm.RIGHT ? rightReach : leftReach);
            }
        }

        ItemStack held = living.getMainHandItem();
        // No rifle pose is applied while gliding with an elytra or swimming, so those vanilla
        // poses win.
        if (!(held.getItem() instanceof RifleItem rifle) || state.isFallFlying || state.isVisuallySwimming) return;
        WeaponSpec weapon = rifle.spec();
        HumanoidArm side = state.mainArm;
        ModelPart primary = side == HumanoidArm.RIGHT ? this.rightArm : this.leftArm;
        ModelPart support = side == HumanoidArm.RIGHT ? this.leftArm : this.rightArm;
        // The sign s mirrors yaw and roll for left-handed players.
        float s = side == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // A negative timeline means no reload is running, so hold, swap and tuck all fall to zero.
        float reloadEased = RifleClient.reloadTimeline(player.id, state.ageInTicks);
        float hold = reloadEased < 0.0F ? 0.0F : HandRig.reloadLower(reloadEased);
        float swap = reloadEased < 0.0F ? 0.0F : HandRig.reloadReach(reloadEased);
        float tuck = reloadEased < 0.0F ? 0.0F : HandRig.reloadSeat(reloadEased);
        float kick = RifleClient.recoil(player.id, state.ageInTicks);
        // The arm follows the head's pitch, raised by 1.42 (1.65 for the rocket launcher). A full
        // reload hold lowers it by 0.42 and recoil lifts it by 0.15 per unit of kick.
        primary.xRot = this.head.xRot - (weapon == WeaponSpec.ROCKET_LAUNCHER ? 1.65F : 1.42F)
            + 0.42F * hold - 0.15F * kick;
        primary.yRot = this.head.yRot - s * (weapon == WeaponSpec.PISTOL ? 0.26F
            : weapon == WeaponSpec.ROCKET_LAUNCHER ? 0.02F : 0.20F);
        primary.zRot = s * (-0.02F - 0.18F * hold);
        primary.yScale = 1.0F;
        // The support hand is only pulled onto the weapon when the offhand is free.
        if (living.getOffhandItem().isEmpty()) {
            // The support point starts on the weapon. swap slides it toward a fixed shoulder point
            // (0 stays on the gun, 1 reaches the shoulder), and tuck drops it by up to 1.5 pixels.
            Vector3f block = HandRig.weaponPoint(primary, side, weapon, HandRig.support(weapon));
            Vector3f shoulder = new Vector3f(s * 1.5F, 15.0F, -3.0F);
            block.lerp(shoulder, swap);
            block.y += tuck * 1.5F;
            HandRig.reach(support, side.getOpposite(), block);
        }
    }
}
