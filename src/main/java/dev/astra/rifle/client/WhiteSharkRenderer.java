/*
 * Draws the white shark entity on the client. Each frame, extractRenderState copies the shark's
 * interpolated rotation, derived swim and turn amounts, attack and stranding progress, age scale
 * and predation data into a State, and submit later reads only that State. The body is queued
 * through WhiteSharkModel with a cutout render type, plus an outline pass when the state carries
 * an outline colour. When the predation state is visible, the held prey is posed in the shark's
 * frame and submitted through MarinePreyRendering, whose item data was refreshed during
 * extraction.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.WhiteSharkEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

public final class WhiteSharkRenderer extends EntityRenderer<WhiteSharkEntity, WhiteSharkRenderer.State> {
    private static final Identifier TEXTURE = AstraRifle.id("textures/entity/white_shark.png");
    private final WhiteSharkModel model = new WhiteSharkModel();
    private final MarinePreyRendering preyModels;

    public WhiteSharkRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.preyModels = new MarinePreyRendering(context);
        this.shadowRadius = 0.9F;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(WhiteSharkEntity shark, State state, float tickDelta) {
        super.extractRenderState(shark, state, tickDelta);
        state.yaw = shark.getYRot(tickDelta);
        state.pitch = shark.getXRot(tickDelta);
        double dx = shark.getX() - shark.xo;
        double dy = shark.getY() - shark.yo;
        double dz = shark.getZ() - shark.zo;
        // Swim is the distance moved since the last tick, times 6, clamped to 0..1: moving 0.1
        // blocks in a tick gives 0.6, and anything from about 0.167 blocks up gives the full 1.
        state.swim = net.minecraft.util.Mth.clamp((float) Math.sqrt(dx * dx + dy * dy + dz * dz) * 6.0F, 0.0F, 1.0F);
        // wrapDegrees keeps the yaw change in -180..180, so crossing the 0/360 seam reads as a
        // small turn (yaw 1 after 359 is +2). Dividing by 6 and clamping turns 6 or more degrees
        // per tick into a full ±1.
        state.turn = net.minecraft.util.Mth.clamp(net.minecraft.util.Mth.wrapDegrees(shark.getYRot() - shark.yRotO) / 6.0F, -1.0F, 1.0F);
        state.attack = shark.getAttackAnimation(tickDelta);
        state.ageScale = shark.getAgeScale();
        state.prey.update(shark.getPredationKind(), shark.getPredationProgress(tickDelta), shark.getPredationAnimation(tickDelta), state.ageInTicks);
        this.preyModels.updateItem(state.prey, shark.getPredationItem(), shark);
        state.stranded = shark.isStranded();
        state.stranding = shark.getStrandingAnimation(tickDelta);
    }

    @Override
    protected AABB getBoundingBoxForCulling(WhiteSharkEntity shark, float tickDelta) {
        // The box grows by 3.8 blocks per side at age scale 1, scaled with age, so geometry drawn
        // beyond the hitbox is not culled while it is still on screen.
        return shark.getBoundingBox().inflate(3.8D * shark.getAgeScale());
    }

    @Override
    public void submit(State state, PoseStack matrices, SubmitNodeCollector queue, CameraRenderState cameraState) {
        if (!state.isInvisible) {
            matrices.pushPose();
            // Rotations pivot about the middle of the bounding box. The -1,-1 scale then mirrors X
            // and Y into the model's own axes before applyDimensions resizes for age.
            matrices.translate(0.0D, state.boundingBoxHeight * 0.5D, 0.0D);
            matrices.rotate(Axis.YP.rotationDegrees(-state.yaw));
            matrices.rotate(Axis.XP.rotationDegrees(state.pitch));
            matrices.scale(-1.0F, -1.0F, 1.0F);
            this.model.applyDimensions(matrices, state.ageScale);
            queue.submitCustomGeometry(matrices, RenderTypes.entityCutout(TEXTURE),
                    (pose, consumer) -> this.model.renderGeometry(state, pose, consumer, -1));
            if (state.outlineColor != 0) {
                queue.submitCustomGeometry(matrices, RenderTypes.outline(TEXTURE),
                        (pose, consumer) -> this.model.renderGeometry(state, pose, consumer, state.outlineColor));
            }
            if (state.prey.visible()) {
                // The nested push keeps the predation pose from leaking into the outer pose, which
                // is popped after it.
                matrices.pushPose();
                this.model.applyPredationPose(matrices, state);
                this.preyModels.submit(state.prey, matrices, queue, state.lightCoords, state.outlineColor);
                matrices.popPose();
            }
            matrices.popPose();
        }
        // This runs whether or not the body was hidden, so the base renderer's own submissions
        // still happen.
        super.submit(state, matrices, queue, cameraState);
    }

    public static final class State extends EntityRenderState {
        float yaw;
        float pitch;
        float swim;
        float turn;
        float attack;
        float ageScale = 1.0F;
        boolean stranded;
        float stranding;
        final MarinePreyRendering.State prey = new MarinePreyRendering.State();
    }
}
