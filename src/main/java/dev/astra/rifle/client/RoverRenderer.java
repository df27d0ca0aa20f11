/*
 * Draws the rover from item models instead of a mesh. extractRenderState copies the entity's yaw,
 * wheel spin and steering angle into a State and resolves three item render states. submit then
 * places the body, four wheels and a steering wheel under nested pose pushes. submit reads only
 * the State, so extraction must happen first each frame.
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

public final class RoverRenderer extends EntityRenderer<RoverEntity, RoverRenderer.State> {
    public static final double DRIVER_X = -0.35;
    public static final double DRIVER_Y = 0.85;
    public static final double DRIVER_Z = -0.3;
    public static final double STEERING_X = -0.35;
    public static final double STEERING_Y = 1.3;
    public static final double STEERING_Z = 0.2;
    public static final double STEERING_RADIUS = 0.2;
    private final ItemModelResolver models;

    /**
     * Per-frame snapshot filled by extractRenderState, holding resolved models and angles so that
     * submit never touches the entity.
     */
    public static final class State extends EntityRenderState {
        final ItemStackRenderState body = new ItemStackRenderState();
        final ItemStackRenderState wheel = new ItemStackRenderState();
        final ItemStackRenderState steering = new ItemStackRenderState();
        float yaw;
        float wheelAngle;
        float steeringAngle;
    }

    public RoverRenderer(EntityRendererProvider.Context context) {
        super(context);
        models = context.getItemModelResolver();
        shadowRadius = 1.2f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(RoverEntity entity, State state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        state.yaw = entity.getYRot(tickDelta);
        // Adds this partial tick's travel, divided by the 0.43 wheel hub height used in submit, as
        // radians of roll; at 0.43 blocks per tick and tickDelta 0.5 this adds 0.5 rad.
        state.wheelAngle = entity.wheelAngle + (float) (entity.getDeltaMovement().horizontalDistance() * tickDelta / 0.43);
        state.steeringAngle = entity.steeringAngle;
        // One stack is used for all three parts: its item picks the body model, and the later
        // ITEM_MODEL sets switch it to wheel and steering, so the body must be resolved first.
        ItemStack stack = new ItemStack(entity.nuclear() ? Rovers.NUCLEAR_OFFROAD : Rovers.OFFROAD);
        models.updateForNonLiving(state.body, stack, ItemDisplayContext.NONE, entity);
        stack.set(DataComponents.ITEM_MODEL, AstraRifle.id("rover_wheel"));
        models.updateForNonLiving(state.wheel, stack, ItemDisplayContext.NONE, entity);
        stack.set(DataComponents.ITEM_MODEL, AstraRifle.id("rover_steering"));
        models.updateForNonLiving(state.steering, stack, ItemDisplayContext.NONE, entity);
    }

    @Override
    public void submit(State state, PoseStack matrices, SubmitNodeCollector queue, CameraRenderState camera) {
        matrices.pushPose();
        matrices.rotate(Axis.YP.rotationDegrees(-state.yaw));
        state.body.submit(matrices, queue, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        // Wheel centres sit at x ±0.84 and z ±0.97, each drawn under its own pushed pose so that
        // one wheel's rotations never carry into the next.
        for (double x : new double[]{-0.84, 0.84})
            for (double z : new double[]{-0.97, 0.97}) {
                matrices.pushPose();
                matrices.translate(x, 0.43, z);
                // Only the front pair (positive z) is yawed by the steering angle, and this
                // happens before the spin so that they roll along the steered direction.
                if (z > 0) matrices.rotate(Axis.YP.rotationDegrees(state.steeringAngle));
                matrices.rotate(Axis.XP.rotation(state.wheelAngle));
                state.wheel.submit(matrices, queue, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
                matrices.popPose();
            }
        matrices.pushPose();
        matrices.translate(STEERING_X, STEERING_Y, STEERING_Z);
        // The steering wheel is tilted 25 degrees, then rolled by twice the steering angle, so a
        // 15 degree wheel lock turns it 30 degrees.
        matrices.rotate(Axis.XP.rotationDegrees(25));
        matrices.rotate(Axis.ZP.rotationDegrees(-state.steeringAngle * 2));
        state.steering.submit(matrices, queue, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        matrices.popPose();
        matrices.popPose();
        // Runs after the outer pop, so the parent gets the pose without the hull yaw.
        super.submit(state, matrices, queue, camera);
    }
}
