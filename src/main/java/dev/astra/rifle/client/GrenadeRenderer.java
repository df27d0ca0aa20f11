/*
 * Renders a thrown explosive projectile as its item model at half size, turned to follow the
 * entity's facing. Each frame, extractRenderState copies the interpolated yaw and pitch and
 * resolves the item model into a State. submit then reads only that State to pose and queue the
 * model before passing on to the base renderer.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.astra.rifle.ExplosiveProjectile;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;

public final class GrenadeRenderer extends EntityRenderer<ExplosiveProjectile, GrenadeRenderer.State> {
    private final ItemModelResolver models;

    public static final class State extends EntityRenderState {
        /**
         * Each State keeps its own item render state, which is refilled on every extract call
         * instead of being allocated per frame.
         */
        final ItemStackRenderState item = new ItemStackRenderState();
        public float yaw;
        public float pitch;
    }

    public GrenadeRenderer(EntityRendererProvider.Context context) {
        super(context);
        models = context.getItemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ExplosiveProjectile entity, State state, float delta) {
        super.extractRenderState(entity, state, delta);
        // The partial-tick delta interpolates the rotation between ticks, so a spinning projectile
        // turns smoothly.
        state.yaw = entity.getYRot(delta);
        state.pitch = entity.getXRot(delta);
        models.updateForNonLiving(state.item, entity.getItem(), ItemDisplayContext.NONE, entity);
    }

    /**
     * 按实体朝向旋转并缩小一半后提交物品模型。
     */
    @Override
    public void submit(State state, PoseStack matrices, SubmitNodeCollector queue, CameraRenderState camera) {
        matrices.pushPose();
        // The yaw turn is applied before the pitch tilt, so the pitch happens about the
        // already-turned X axis. With yaw 0, the model is turned 180 degrees about Y.
        matrices.rotate(Axis.YP.rotationDegrees(180.0F - state.yaw));
        matrices.rotate(Axis.XP.rotationDegrees(-state.pitch));
        matrices.scale(0.5F, 0.5F, 0.5F);
        state.item.submit(matrices, queue, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        matrices.popPose();

        // The base submit runs after popPose, so it gets the untransformed pose stack.
        super.submit(state, matrices, queue, camera);
    }
}
