/*
 * Draws a tracked tank from six item models. The hull model is chosen by variant, and the turret,
 * barrel, road wheel and tread shoe are resolved from the same stack with its model component
 * overridden. extractRenderState copies the heading, turret aim and wheel angle from the entity.
 * submit turns everything by the hull heading, then lays out the spinning wheels, the scrolling
 * tread runs, the fixed rounded tread ends, and finally the turret and barrel chain.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.RoverEntity;
import dev.astra.rifle.Rovers;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class TankRenderer extends EntityRenderer<RoverEntity, TankRenderer.State> {
    public static final class State extends EntityRenderState {
        final ItemStackRenderState hull=new ItemStackRenderState(), turret=new ItemStackRenderState(), barrel=new ItemStackRenderState(), wheel=new ItemStackRenderState(), tread=new ItemStackRenderState();
        /**
         * angle is used as radians by the wheel rotation and as a distance factor by the tread
         * scroll. The other three values are degrees.
         */
        float yaw, turretYaw, pitch, angle;
    }
    private final ItemModelResolver models;

    public TankRenderer(EntityRendererProvider.Context context) {
        super(context);
        models = context.getItemModelResolver();
        shadowRadius = 1.5F;
    }

    @Override public State createRenderState() { return new State(); }

    @Override public void extractRenderState(RoverEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Only the hull heading is interpolated over partialTick; the turret angles are read as
        // they stand.
        state.yaw = entity.getYRot(partialTick);
        state.turretYaw = entity.turretYaw();
        state.pitch = entity.turretPitch();
        state.angle = entity.wheelAngle;
        var stack = new ItemStack(entity.nuclear() ? Rovers.NUCLEAR_TANK : Rovers.OIL_TANK);
        // The hull must be resolved from the untouched stack before the loop below overwrites its
        // model component. The stack is new on every call, so that overwrite never reaches the
        // entity.
        models.updateForNonLiving(state.hull, stack, ItemDisplayContext.NONE, entity);
        // targets and ids are matched by index, so a new part needs an entry at the same position
        // in both arrays.
        var targets = new ItemStackRenderState[]{state.turret, state.barrel, state.wheel, state.tread};
        var ids = new String[]{entity.nuclear() ? "nuclear_tank_turret" : "oil_tank_turret", "tank_barrel", "tank_road_wheel", "tank_tread"};
        for (int i = 0; i < ids.length; i++) {
            stack.set(DataComponents.ITEM_MODEL, AstraRifle.id(ids[i]));
            models.updateForNonLiving(targets[i], stack, ItemDisplayContext.NONE, entity);
        }
    }

    @Override public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        poseStack.pushPose();
        poseStack.rotate(Axis.YP.rotationDegrees(-state.yaw));
        state.hull.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);

        // Two tracks sit at x = ±1.23. Each has six road wheels 0.5 apart, from z -1.25 to 1.25,
        // at height 0.55, all spun about X by the same angle.
        for (double side : new double[]{-1.23, 1.23}) {
            for (double z : new double[]{-1.25, -0.75, -0.25, 0.25, 0.75, 1.25}) {
                poseStack.pushPose();
                poseStack.translate(side, 0.55, z);
                poseStack.rotate(Axis.XP.rotation(state.angle));
                state.wheel.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
                poseStack.popPose();
            }
            // Shoes are 0.25 apart, so wrapping the scroll at 0.25 loops it without a visible
            // jump. For example, angle 1.0 gives 0.42 % 0.25 = 0.17. Java's % keeps the sign, so a
            // negative angle gives an offset in (-0.25, 0].
            double offset = (state.angle * 0.42) % 0.25;
            for (int i = 0; i < 11; i++) {
                for (int upper : new int[]{-1, 1}) {
                    poseStack.pushPose();
                    // Eleven shoes cover z -1.25 to 1.25 on a lower run at 0.24 and an upper run
                    // at 0.86. Multiplying the offset by upper makes the two runs slide in
                    // opposite directions, like a looped belt.
                    poseStack.translate(side, upper < 0 ? 0.24 : 0.86, -1.25 + i * 0.25 + offset * upper);
                    state.tread.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
                    poseStack.popPose();
                }
            }
        }
        // Rounded end caps: three shoes describe the front/rear ellipse.
        for (double side : new double[]{-1.23, 1.23}) {
            // Each of the four track ends gets shoes at -45, 0 and 45 degrees on an arc reaching
            // 0.31 up or down and 0.13 beyond z = ±1.39. At 0 degrees a shoe sits at y 0.55, z
            // ±1.52; at 45 degrees it sits at about y 0.77, z ±1.48. Rotating by deg+90 lays each
            // shoe along the arc, and these shoes do not scroll with angle.
            for (double z : new double[]{-1.39, 1.39}) for (int deg : new int[]{-45,0,45}) {
                poseStack.pushPose();
                poseStack.translate(side, 0.55 + Math.sin(Math.toRadians(deg)) * .31, z + Math.cos(Math.toRadians(deg)) * 0.13 * Math.signum(z));
                poseStack.rotate(Axis.XP.rotationDegrees(deg + 90));
                state.tread.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
                poseStack.popPose();
            }
       }

        poseStack.pushPose();
        // The turret yaws relative to the hull; the barrel pitches on top of it.
        poseStack.translate(0, 1.25, 0);
        // The hull rotation is already on the stack, so only the difference is applied. For
        // example, turretYaw 30 and yaw 10 add -20 to the hull's -10, giving -30, the turret's
        // absolute heading.
        poseStack.rotate(Axis.YP.rotationDegrees(-(state.turretYaw - state.yaw)));
        state.turret.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        // The barrel pivot is 0.55 above and 0.25 forward of the turret origin, so the pitch turns
        // it inside the turret's yaw.
        poseStack.translate(0, 0.55, 0.25);
        poseStack.rotate(Axis.XP.rotationDegrees(state.pitch));
        // Stretch the barrel to 1.6x its model length.
        poseStack.scale(1.0F, 1.0F, 1.6F);
        state.barrel.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
        // Both pushes are popped before super.submit, so it receives the pose as it was passed in.
        poseStack.popPose();
        super.submit(state, poseStack, collector, cameraState);
    }
}
