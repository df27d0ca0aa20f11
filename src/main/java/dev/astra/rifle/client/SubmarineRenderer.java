/*
 * Draws a submarine entity by copying its variant, interpolated yaw and pitch, propeller angle and
 * a list of water-mask points into a State. It then submits the matching hull, glass and light
 * models under one shared transform. Six models, one per variant and layer, are built once per
 * renderer, and the State's nuclear flag picks the texture and models. The water mask goes first
 * and outside the pushed pose, so its points are used exactly as given.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.SubmarineEntity;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SubmarineRenderer extends EntityRenderer<SubmarineEntity, SubmarineRenderer.State> {
    public static final class State extends EntityRenderState {
        /**
         * Filled by extractRenderState each frame and read by submit and by
         * SubmarineModel.setupAnim; waterMask starts as an empty list, so submit skips the mask
         * until points exist.
         */
        boolean nuclear;
        float yaw;
        float pitch;
        float propellerAngle;
        List<Vec3> waterMask = List.of();
    }

    private final SubmarineModel smallHull = new SubmarineModel(false, SubmarineModel.Layer.HULL);
    private final SubmarineModel nuclearHull = new SubmarineModel(true, SubmarineModel.Layer.HULL);
    private final SubmarineModel smallGlass = new SubmarineModel(false, SubmarineModel.Layer.GLASS);
    private final SubmarineModel nuclearGlass = new SubmarineModel(true, SubmarineModel.Layer.GLASS);
    private final SubmarineModel smallLights = new SubmarineModel(false, SubmarineModel.Layer.LIGHTS);
    private final SubmarineModel nuclearLights = new SubmarineModel(true, SubmarineModel.Layer.LIGHTS);
    private static final Identifier SMALL = AstraRifle.id("textures/entity/small_submarine.png");
    private static final Identifier NUCLEAR = AstraRifle.id("textures/entity/nuclear_submarine.png");

    public SubmarineRenderer(EntityRendererProvider.Context context) {
        super(context);
        shadowRadius = 1.2f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(SubmarineEntity entity, State state, float tickProgress) {
        super.extractRenderState(entity, state, tickProgress);
        state.nuclear = entity.nuclear();
        state.yaw = entity.getYRot(tickProgress);
        state.pitch = entity.getXRot(tickProgress);
        // wheelAngle scaled by 5 plus a partial-tick step of propellerSpeed; for example
        // wheelAngle 0.2, speed 1 and tickProgress 0.5 give 1.0 + 0.25 = 1.25, used as the
        // propeller's zRot.
        state.propellerAngle = entity.wheelAngle * 5.0f + entity.propellerSpeed() * tickProgress * 0.5f;
        var camera = entityRenderDispatcher.camera;
        // Without a camera no mask is built, and submit then draws none.
        state.waterMask = camera == null ? List.of()
                : SubmarineCabin.waterMask(entity, tickProgress, camera.position());
    }

    @Override
    protected AABB getBoundingBoxForCulling(SubmarineEntity entity, float partialTick) {
        // The model reaches beyond the entity's hitbox, for example the dive planes and propeller
        // duct, so the culling box is widened to keep it drawn while those parts are on screen.
        return entity.getBoundingBox().inflate(1.5, 0.5, 1.5);
    }

    @Override
    public void submit(State state, PoseStack matrices,
                       SubmitNodeCollector queue, CameraRenderState camera) {
        if (!state.isInvisible) {
            if (!state.waterMask.isEmpty()) {
                var points = state.waterMask;
                // Points are sent in list order as raw positions with the water-mask render type,
                // the one vanilla boats use to keep the water surface out of their hull.
                queue.submitCustomGeometry(matrices, RenderTypes.waterMask(), (pose, vertices) -> {
                    for (Vec3 point : points) {
                        vertices.addVertex(pose, (float) point.x, (float) point.y, (float) point.z);
                    }
                });
            }
            Identifier texture = state.nuclear ? NUCLEAR : SMALL;
            matrices.pushPose();
            // Lifts the model by 0.84 (nuclear) or 0.75 (small) and then turns it by yaw and
            // pitch; the -1, -1, 1 scale flips the y-down entity model space into world
            // orientation.
            matrices.translate(0.0, state.nuclear ? 0.84 : 0.75, 0.0);
            matrices.rotate(Axis.YP.rotationDegrees(-state.yaw));
            matrices.rotate(Axis.XP.rotationDegrees(state.pitch));
            matrices.scale(-1.0f, -1.0f, 1.0f);
            // All three layers share this pose: the hull as opaque cutout, the glass as
            // translucent with back-face culling, and the lights as emissive.
            queue.submitModel(state.nuclear ? nuclearHull : smallHull, state, matrices,
                    RenderTypes.entityCutout(texture), state.lightCoords, OverlayTexture.NO_OVERLAY,
                    state.outlineColor);
            queue.submitModel(state.nuclear ? nuclearGlass : smallGlass, state, matrices,
                    RenderTypes.entityTranslucentCull(texture), state.lightCoords, OverlayTexture.NO_OVERLAY,
                    state.outlineColor);
            // Lights are drawn at full brightness.
            queue.submitModel(state.nuclear ? nuclearLights : smallLights, state, matrices,
                    RenderTypes.entityTranslucentEmissive(texture), 15728880,
                    OverlayTexture.NO_OVERLAY, state.outlineColor);
            matrices.popPose();
        }
        // Runs even when the entity is invisible, after the pose is popped, so the base renderer
        // works on the untransformed stack.
        super.submit(state, matrices, queue, camera);
    }
}
