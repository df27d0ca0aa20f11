/*
 * Renders the bicycle entity from three item models, frame, wheel and pedal, all resolved from the
 * bicycle item stack. extractRenderState records yaw and an interpolated wheel angle and resolves
 * the three models into the state. submit rotates everything by yaw, then draws the frame raised
 * 0.5, two wheels 0.6 ahead and behind spinning about X, and a pedal turning at 0.7 of the wheel
 * angle.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.BicycleEntity;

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

public final class BicycleRenderer extends EntityRenderer<BicycleEntity, BicycleRenderer.State> {
    private final ItemModelResolver models;

    /**
     * Per-frame snapshot filled by extractRenderState and read by submit. angle is in radians,
     * because it feeds Axis.rotation.
     */
    public static final class State extends EntityRenderState {
        final ItemStackRenderState frame = new ItemStackRenderState();
        final ItemStackRenderState wheel = new ItemStackRenderState();
        final ItemStackRenderState pedal = new ItemStackRenderState();
        float yaw;
        float angle;
    }

    public BicycleRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.models = context.getItemModelResolver();
        this.shadowRadius = 0.5F;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(BicycleEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.yaw = entity.getYRot(partialTick);
        // Adds the partial-tick share of the next step: horizontal speed, capped at 0.5, divided
        // by 0.32. For example, speed 0.32 at partialTick 0.5 adds 0.5 rad. At most 1.5625 rad is
        // added per full tick.
        state.angle = entity.wheelAngle + (float) (Math.min(0.5, entity.getDeltaMovement().horizontalDistance()) * partialTick / 0.32);
        // One stack is reused: the frame is resolved from its default model first, then ITEM_MODEL
        // is swapped before resolving the wheel and then the pedal. Each update reads the stack as
        // it is at that call, so this order decides which model each state gets.
        ItemStack stack = new ItemStack(AstraRifle.BICYCLE);
        this.models.updateForNonLiving(state.frame, stack, ItemDisplayContext.NONE, entity);
        stack.set(DataComponents.ITEM_MODEL, AstraRifle.id("bicycle_wheel"));
        this.models.updateForNonLiving(state.wheel, stack, ItemDisplayContext.NONE, entity);
        stack.set(DataComponents.ITEM_MODEL, AstraRifle.id("bicycle_pedal"));
        this.models.updateForNonLiving(state.pedal, stack, ItemDisplayContext.NONE, entity);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.rotate(Axis.YP.rotationDegrees(-state.yaw));
        poseStack.pushPose();
        poseStack.translate(0.0, 0.5, 0.0);
        state.frame.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
        // Same wheel model and angle for front and back, offset along z.
        for (double z : new double[]{-0.6, 0.6}) {
            poseStack.pushPose();
            poseStack.translate(0.0, 0.34, z);
            poseStack.rotate(Axis.XP.rotation(state.angle));
            state.wheel.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
            poseStack.popPose();
        }
        poseStack.pushPose();
        poseStack.translate(0.0, 0.4, 0.0);
        poseStack.rotate(Axis.XP.rotation(state.angle * 0.7F));
        state.pedal.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
        // Pops the yaw rotation so the base renderer's submit runs with the untransformed pose.
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }
}
