/*
 * Draws the weapon item of a machine gun block entity as a scaled model above its block, turned by
 * the entity's yaw and pitch. Each frame, extractRenderState copies the entity's angles and
 * resolved item model into a State, and submit then applies the transforms and submits that item
 * state. The two methods share nothing but the State object.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.astra.rifle.MachineGunBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

public final class MachineGunRenderer implements BlockEntityRenderer<MachineGunBlockEntity, MachineGunRenderer.State> {
    private final ItemModelResolver models;

    public MachineGunRenderer(BlockEntityRendererProvider.Context context) {
        models = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(MachineGunBlockEntity entity, State state, float tickDelta, Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(entity, state, tickDelta, cameraPos, crumbling);
        // Yaw is converted to a model-space Y rotation, so entity yaw 0 becomes -90 degrees and
        // yaw 90 becomes -180. Pitch is negated for the Z rotation.
        state.yaw = -90.0F - entity.yaw();
        state.pitch = -entity.pitch();
        // The block position hash serves as a stable seed, so the resolved model does not change
        // between frames.
        models.updateForTopItem(state.gun, entity.weapon(), ItemDisplayContext.NONE, entity.getLevel(),
                null, entity.getBlockPos().hashCode());
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector submitNodeCollector,
                       CameraRenderState cameras) {
        // The push and pop keep these transforms from leaking into later renderers. The model is
        // centred on the block, lifted 1.05 above its base, yawed, then tilted about the yawed Z
        // axis, and shrunk to 0.75.
        pose.pushPose();
        pose.translate(0.5, 1.05, 0.5);
        pose.rotate(Axis.YP.rotationDegrees(state.yaw));
        pose.rotate(Axis.ZP.rotationDegrees(state.pitch));
        pose.scale(0.75F, 0.75F, 0.75F);
        state.gun.submit(pose, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        pose.popPose();
    }

    /**
     * The gun model is still drawn when its block's own bounds are out of view.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    /**
     * The item render state is created once per State and refilled each frame.
     */
    public static final class State extends BlockEntityRenderState {
        final ItemStackRenderState gun = new ItemStackRenderState();
        float yaw;
        float pitch;
    }
}
