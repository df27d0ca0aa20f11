/*
 * Renders the young giant squid using the shared squid model geometry, with one of three textures
 * chosen by growth stage. extractRenderState copies interpolated orientation, tentacle pulse, swim
 * intensity, visual scale and stage into the render state. submit then positions the pose, applies
 * the model's dimensions at that scale and queues the geometry, plus an outline pass when an
 * outline color is set. The culling box grows with visual scale so the scaled model is not culled
 * early.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.GiantSquidFryEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

public final class GiantSquidFryRenderer extends EntityRenderer<GiantSquidFryEntity, GiantSquidFryRenderer.State> {
    private static final Identifier[] TEXTURES = new Identifier[] {
        AstraRifle.id("textures/entity/giant_squid_fry_0.png"),
        AstraRifle.id("textures/entity/giant_squid_fry_1.png"),
        AstraRifle.id("textures/entity/giant_squid_fry_2.png")
    };

    /**
     * Adds the growth stage to the render state it inherits, which holds the yaw, pitch, pulse,
     * swim and scale fields.
     */
    public static final class State extends GiantSquidRenderer.State { int growthStage; }

    private final GiantSquidModel model = new GiantSquidModel();
    private final double normalizedCullingRadius;

    public GiantSquidFryRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.12F;
        var dimension = model.geometryDimensions();
        // Slightly over half the diagonal of the model's dimensions, so a sphere of this radius
        // encloses the model at scale 1. Dimensions of 2, 2 and 1 give a diagonal of 3 and a
        // radius of 1.65.
        this.normalizedCullingRadius = 0.55 * Math.sqrt(dimension[0] * dimension[0] + dimension[1] * dimension[1] + dimension[2] * dimension[2]);
    }

    @Override public State createRenderState() { return new State(); }

    @Override public void extractRenderState(GiantSquidFryEntity entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.yaw = entity.getYRot(partialTicks);
        // Squids without AI use their pitch as is. Others get yaw turned by 180 and body pitch
        // offset by 90.
        if (entity.isNoAi()) state.pitch = entity.getXRot(partialTicks);
        else {
            state.yaw += 180.0F;
            state.pitch = Mth.lerp(partialTicks, entity.xBodyRotO, entity.xBodyRot) + 90.0F;
        }
        state.pulse = Mth.lerp(partialTicks, entity.oldTentacleMovement, entity.tentacleMovement);
        double dx = entity.getX() - entity.xo, dy = entity.getY() - entity.yo, dz = entity.getZ() - entity.zo;
        // Distance moved since the last tick, times 6, capped at 1. Moving 0.1 blocks gives 0.6,
        // and anything from 1/6 block upward gives full swim.
        state.swim = Mth.clamp((float)Math.sqrt(dx * dx + dy * dy + dz * dz) * 6.0F, 0.0F, 1.0F);
        state.ageScale = entity.getVisualScale(partialTicks);
        state.growthStage = entity.getGrowthStage();
    }

    @Override protected AABB getBoundingBoxForCulling(GiantSquidFryEntity entity, float partialTick) {
        // The radius scales with visual size around the mid-height point. The union with the
        // physical box keeps culling from ever being tighter than the hitbox.
        double radius = normalizedCullingRadius * entity.getVisualScale(partialTick);
        var center = entity.position().add(0, entity.getBbHeight() * 0.5, 0);
        var physical = entity.getBoundingBox();
        return new AABB(
            Math.min(physical.minX, center.x - radius), Math.min(physical.minY, center.y - radius), Math.min(physical.minZ, center.z - radius),
            Math.max(physical.maxX, center.x + radius), Math.max(physical.maxY, center.y + radius), Math.max(physical.maxZ, center.z + radius));
    }

    @Override public void submit(State state, PoseStack pose, SubmitNodeCollector queue, CameraRenderState camera) {
        if (!state.isInvisible) {
            pose.pushPose();
            // Lifts the origin to mid-height before rotating, so the model turns about its center.
            pose.translate(0.0, state.boundingBoxHeight * 0.5, 0.0);
            pose.rotate(Axis.YP.rotationDegrees(-state.yaw));
            pose.rotate(Axis.XP.rotationDegrees(state.pitch));
            pose.scale(-1.0F, -1.0F, 1.0F);
            model.applyDimensions(pose, state.ageScale);
            // Stages outside 0..2 are clamped so the array index stays valid.
            Identifier texture = TEXTURES[Math.clamp(state.growthStage, 0, 2)];
            queue.submitCustomGeometry(pose, RenderTypes.entityCutout(texture), (current, buffer) ->
                model.renderGeometry(state, current, buffer, -1));
            // The outline pass reuses the same geometry tinted with the outline color, and only
            // runs when that color is nonzero.
            if (state.outlineColor != 0) queue.submitCustomGeometry(pose, RenderTypes.outline(texture), (current, buffer) ->
                model.renderGeometry(state, current, buffer, state.outlineColor));
            pose.popPose();
        }
        super.submit(state, pose, queue, camera);
    }
}
