/*
 * Draws a flying tank shell as an item model pointed along its velocity. extractRenderState
 * derives yaw and pitch from the entity's current movement through the two static helpers, then
 * resolves a copy of the shell's item with its model swapped to the shell mesh. submit rotates,
 * shrinks and draws that resolved item.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.TankShellEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;

public final class TankShellRenderer extends EntityRenderer<TankShellEntity, TankShellRenderer.State> {
    public static final class State extends EntityRenderState { final ItemStackRenderState item=new ItemStackRenderState(); float yaw,pitch; }
    private final net.minecraft.client.renderer.item.ItemModelResolver models;
    public TankShellRenderer(EntityRendererProvider.Context context) { super(context); models = context.getItemModelResolver(); }
    @Override public State createRenderState() { return new State(); }
    /**
     * Heading in degrees around the vertical axis, taken from the horizontal velocity. For
     * example, (1,0,0) gives 0 and (0,0,-1) gives atan2(1,0) = 90. A zero vector gives 0.
     */
    public static float yaw(net.minecraft.world.phys.Vec3 movement) { return (float)Math.toDegrees(Math.atan2(-movement.z, movement.x)); }
    /**
     * Elevation in degrees above the horizontal plane. For example, (1,1,0) gives 45 and straight
     * down gives -90.
     */
    public static float pitch(net.minecraft.world.phys.Vec3 movement) { return (float)Math.toDegrees(Math.atan2(movement.y, Math.sqrt(movement.x*movement.x + movement.z*movement.z))); }
    @Override public void extractRenderState(TankShellEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick); state.yaw=yaw(entity.getDeltaMovement()); state.pitch=pitch(entity.getDeltaMovement());
        // The model override goes on a copy, so the entity's own item stack keeps its original
        // components.
        var shell=entity.getItem().copy();
        // Render the shell with its dedicated mesh model.
        shell.set(net.minecraft.core.component.DataComponents.ITEM_MODEL, AstraRifle.id("tank_shell_mesh"));
        models.updateForNonLiving(state.item, shell, ItemDisplayContext.NONE, entity);
    }
    @Override public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        // Yaw is applied before pitch, so the Z-axis tilt happens in the shell's already-turned
        // frame. The model is drawn at 45 percent of its size.
        poseStack.pushPose(); poseStack.rotate(Axis.YP.rotationDegrees(state.yaw)); poseStack.rotate(Axis.ZP.rotationDegrees(state.pitch)); poseStack.scale(.45F, .45F, .45F);
        state.item.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor); poseStack.popPose(); super.submit(state,poseStack,collector,cameraState);
    }
}
