/*
 * After the vanilla humanoid model has posed a player, this injection re-poses the limbs for three
 * cases. A rover or speedboat rider gets bent legs, and each empty hand reaches a grip point. A
 * bicycle rider gets pedalling legs, and empty hands reach mirrored handlebar grips. A player
 * holding a RifleItem in the main hand gets the trigger arm aimed with the head, with reload and
 * recoil offsets, and the other arm pulled to a support point. Every grip point is computed in
 * world space and converted into the model space that HandRig.reach takes. The rifle pose runs
 * last, so it overrides any arm set by the vehicle blocks.
 */
package dev.astra.rifle.mixin.client;

import dev.astra.rifle.BicycleEntity;
import dev.astra.rifle.RifleItem;
import dev.astra.rifle.RoverEntity;
import dev.astra.rifle.SpeedboatEntity;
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

    /**
     * Injected at TAIL so these values replace whatever setupAnim computed earlier. The render
     * state only carries an id, so the entity is looked up in the client level to read its vehicle
     * and held items.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V", at = @At("TAIL"))
    private void astra$shotPose(HumanoidRenderState state, CallbackInfo ci) {
        if (!(state instanceof AvatarRenderState player)) return;
        ClientLevel world = Minecraft.getInstance().level;
        // Nothing is changed when no level is loaded or the id no longer resolves to an Avatar.
        if (world == null || !(world.getEntity(player.id) instanceof Avatar actor)) return;

        if (actor.getVehicle() instanceof RoverEntity rover) {
            rightLeg.xRot = -1.35F;
            leftLeg.xRot = -1.35F;
            rightLeg.yRot = 0.15F;
            leftLeg.yRot = -0.15F;
            // ageInTicks minus tickCount is the fraction of the current tick, clamped to 0..1 so
            // interpolated positions stay between the last and current tick.
            float delta = Math.clamp(state.ageInTicks - actor.tickCount, 0.0F, 1.0F);
            boolean boat = rover instanceof SpeedboatEntity;
            for (HumanoidArm side : HumanoidArm.values()) {
                boolean main = side == state.mainArm;
                // An arm holding an item keeps its vanilla pose, and while any item is in use both
                // arms do.
                if (!(main ? actor.getMainHandItem() : actor.getOffhandItem()).isEmpty()
                        || state.isUsingItem) continue;
                ModelPart arm = side == HumanoidArm.RIGHT ? rightArm : leftArm;
                // Speedboat passengers who are not driving rest their arms in a fixed pose, with
                // yScale reset to 1.
                if (boat && rover.getControllingPassenger() != actor) {
                    arm.xRot = -0.15F;
                    arm.yRot = 0.0F;
                    arm.zRot = side == HumanoidArm.RIGHT ? 0.06F : -0.06F;
                    arm.yScale = 1.0F;
                    continue;
                }
                // Sideways grip offset in the vehicle's frame: boat ±0.2, tank ±0.25, and
                // otherwise centred on -0.35, which puts the right grip at -0.55 and the left at
                // -0.15.
                double x = boat ? side == HumanoidArm.RIGHT ? -0.2 : 0.2
                        : rover.tank() ? side == HumanoidArm.RIGHT ? -0.25 : 0.25
                        : -0.35 + (side == HumanoidArm.RIGHT ? -0.2 : 0.2);
                // The local grip is rotated by vehicle yaw into world space, offset by the vehicle
                // position, made relative to the rider, then rotated by body yaw into the rider's
                // frame. With zero yaws and rider and boat at the same spot, the right grip stays
                // (-0.2, 0.82, 0.85).
                Vec3 grip = new Vec3(x, boat ? 0.82 : rover.tank() ? 1.85 : 1.3,
                        boat ? 0.85 : rover.tank() ? 0.15 : 0.2)
                        .yRot((float) -Math.toRadians(rover.getYRot(delta))).add(rover.getPosition(delta))
                        .subtract(actor.getPosition(delta)).yRot((float) Math.toRadians(player.bodyRot));
                // Blocks become model units by multiplying by 16, with y measured down from 1.501
                // and z negated, so (-0.2, 0.82, 0.85) becomes (-3.2, 10.896, -13.6).
                HandRig.reach(arm, side, new Vector3f((float) grip.x * 16.0F,
                        (1.501F - (float) grip.y) * 16.0F, -(float) grip.z * 16.0F));
            }
        }

        if (actor.getVehicle() instanceof BicycleEntity bike) {
            // Pedal phase is wheelAngle plus an extrapolated advance (horizontal speed capped at
            // 0.5, times the partial tick, over 0.32), all scaled by 0.7. For example, speed 0.32,
            // partial 0.5 and wheelAngle 1 give (1 + 0.5) * 0.7 = 1.05.
            float angle = (bike.wheelAngle + (float) (Math.min(0.5, bike.getDeltaMovement().horizontalDistance())
                    * Math.clamp(state.ageInTicks - actor.tickCount, 0.0F, 1.0F) / 0.32)) * 0.7F;
            // The legs swing in opposite phase by ±0.28 around -1.08.
            rightLeg.xRot = -1.08F + (float) Math.sin(angle) * 0.28F;
            leftLeg.xRot = -1.08F - (float) Math.sin(angle) * 0.28F;
            rightLeg.yRot = 0.1F;
            leftLeg.yRot = -0.1F;
            rightLeg.zRot = 0.03F;
            leftLeg.zRot = -0.03F;
            float delta = Math.clamp(state.ageInTicks - actor.tickCount, 0.0F, 1.0F);
            Vec3 riderPos = actor.getPosition(delta);
            Vec3 bikePos = bike.getPosition(delta);
            float bikeYaw = bike.getYRot(delta);
            // The handlebar grips mirror each other at ±0.28125 and use the same world-to-rider
            // transform as the rover grips.
            Vec3 rightGrip = new Vec3(-0.28125, 1.40625, 0.21875)
                    .yRot((float) -Math.toRadians(bikeYaw)).add(bikePos).subtract(riderPos)
                    .yRot((float) Math.toRadians(player.bodyRot));
            Vec3 leftGrip = new Vec3(0.28125, 1.40625, 0.21875)
                    .yRot((float) -Math.toRadians(bikeYaw)).add(bikePos).subtract(riderPos)
                    .yRot((float) Math.toRadians(player.bodyRot));
            Vector3f rightTarget = new Vector3f((float) rightGrip.x * 16.0F,
                    (1.501F - (float) rightGrip.y) * 16.0F, -(float) rightGrip.z * 16.0F);
            Vector3f leftTarget = new Vector3f((float) leftGrip.x * 16.0F,
                    (1.501F - (float) leftGrip.y) * 16.0F, -(float) leftGrip.z * 16.0F);
            // The main arm grips unless it holds something or is the hand in use; the off arm
            // grips only when empty and no item is in use at all.
            if (actor.getMainHandItem().isEmpty() && (!state.isUsingItem || state.useItemHand != InteractionHand.MAIN_HAND))
                HandRig.reach(state.mainArm == HumanoidArm.RIGHT ? rightArm : leftArm, state.mainArm,
                        state.mainArm == HumanoidArm.RIGHT ? rightTarget : leftTarget);
            if (actor.getOffhandItem().isEmpty() && !state.isUsingItem) {
                HumanoidArm side = state.mainArm.getOpposite();
                HandRig.reach(side == HumanoidArm.RIGHT ? rightArm : leftArm, side,
                        side == HumanoidArm.RIGHT ? rightTarget : leftTarget);
            }
        }

        // Elytra flight and swimming keep the vanilla pose even when a rifle is held.
        if (!(actor.getMainHandItem().getItem() instanceof RifleItem gun)
                || state.isFallFlying || state.isVisuallySwimming) return;
        WeaponSpec spec = gun.spec();
        HumanoidArm side = state.mainArm;
        ModelPart trigger = side == HumanoidArm.RIGHT ? rightArm : leftArm;
        ModelPart support = side == HumanoidArm.RIGHT ? leftArm : rightArm;
        // The sign mirrors yaw and roll for left-handed players.
        float sign = side == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // A negative progress means no reload is running, so all three reload curves are held at
        // 0.
        float progress = RifleClient.reloadTimeline(player.id, state.ageInTicks);
        float lower = progress < 0.0F ? 0.0F : HandRig.reloadLower(progress);
        float reach = progress < 0.0F ? 0.0F : HandRig.reloadReach(progress);
        float seat = progress < 0.0F ? 0.0F : HandRig.reloadSeat(progress);
        float kick = RifleClient.recoil(player.id, state.ageInTicks);
        // Pitch follows the head, raised 1.65 for the rocket launcher or 1.42 otherwise, lowered
        // by 0.42 during reload and lifted by recoil. Head 0, rifle, no reload, kick 1 gives -1.42
        // - 0.15 = -1.57.
        trigger.xRot = head.xRot - (spec == WeaponSpec.ROCKET_LAUNCHER ? 1.65F : 1.42F)
                + 0.42F * lower - 0.15F * kick;
        trigger.yRot = head.yRot - sign * (spec == WeaponSpec.PISTOL ? 0.26F : spec == WeaponSpec.ROCKET_LAUNCHER ? 0.02F : 0.2F);
        trigger.zRot = sign * (-0.02F - 0.18F * lower);
        trigger.yScale = 1.0F;
        // The support hand reaches only when the off hand is empty.
        if (!actor.getOffhandItem().isEmpty()) return;
        // The support target is the weapon point blended toward a fixed point by the reload reach
        // fraction, where 0 keeps the weapon point and 1 lands on (sign*1.5, 15, -3), then shifted
        // in y by the seat amount.
        Vector3f target = HandRig.weaponPoint(trigger, side, spec, HandRig.support(spec));
        target.lerp(new Vector3f(sign * 1.5F, 15.0F, -3.0F), reach);
        target.y += seat * 1.5F;
        HandRig.reach(support, side.getOpposite(), target);
    }
}
