/*
 * Draws a tank shell entity as an item mesh pointed along its current velocity. extractRenderState
 * derives yaw and pitch from the shell's raw motion using the static yaw and pitch helpers. It
 * also resolves a copy of the shell's item with its model forced to the shell mesh. submit applies
 * those angles and a uniform scale before drawing the item.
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
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class TankShellRenderer extends EntityRenderer<TankShellEntity, TankShellRenderer.State> {
    /** Uniform scale applied to the shell mesh. */
    static final float MODEL_SCALE = 1.20f;

    private final ItemModelResolver models;

    public static final class State extends EntityRenderState {
        final ItemStackRenderState item = new ItemStackRenderState();
        float yaw;
        float pitch;
    }

    public TankShellRenderer(EntityRendererProvider.Context context) {
        super(context);
        models = context.getItemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    public static float yaw(Vec3 velocity) {
        // Yaw is atan2(−z, x) in degrees. Velocity (1, 0, 0) gives 0, and (0, 0, 1) gives −90. A
        // zero horizontal velocity gives 0, because atan2(0, 0) is 0.
        return (float) Math.toDegrees(Math.atan2(-velocity.z, velocity.x));
    }

    public static float pitch(Vec3 velocity) {
        // Pitch is the angle above the horizontal plane. Velocity (1, 1, 0) gives atan2(1, 1) = 45
        // degrees, and straight down gives −90.
        return (float) Math.toDegrees(Math.atan2(velocity.y,
                Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z)));
    }

    @Override
    public void extractRenderState(TankShellEntity shell, State state, float partialTick) {
        super.extractRenderState(shell, state, partialTick);
        // Angles use the current motion without partialTick interpolation, so the orientation
        // changes once per tick.
        state.yaw = yaw(shell.getDeltaMovement());
        state.pitch = pitch(shell.getDeltaMovement());
        // The item is copied so overriding ITEM_MODEL does not change the entity's own stack.
        ItemStack stack = shell.getItem().copy();
        stack.set(DataComponents.ITEM_MODEL, AstraRifle.id("tank_shell_mesh"));
        models.updateForNonLiving(state.item, stack, ItemDisplayContext.NONE, shell);
    }

    @Override
    public void submit(State state, PoseStack matrices, SubmitNodeCollector queue, CameraRenderState camera) {
        matrices.pushPose();
        // Yaw about Y followed by pitch about Z turns the mesh's +X axis onto the velocity
        // direction. For (1, 1, 0), yaw 0 and pitch 45 tilt +X upward by 45 degrees.
        matrices.rotate(Axis.YP.rotationDegrees(state.yaw));
        matrices.rotate(Axis.ZP.rotationDegrees(state.pitch));
        matrices.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        state.item.submit(matrices, queue, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        // The pose is popped before the base submit, so the base renderer sees the untransformed,
        // unscaled pose.
        matrices.popPose();
        super.submit(state, matrices, queue, camera);
    }
}
