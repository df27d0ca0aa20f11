/*
 * Renders a RadiationCloud entity by handing MushroomCloudMesh the cloud's age and remaining
 * lifetime. Each frame, extractRenderState copies the interpolated age, remaining time and scale
 * into a State. submit then scales the pose and queues translucent custom geometry that draws the
 * mesh with those values. The culling box is sized to the mesh's extent times the same scale.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.RadiationCloud;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MushroomCloudRenderer extends EntityRenderer<RadiationCloud, MushroomCloudRenderer.State> {

    private static final Identifier TEXTURE =
            AstraRifle.id("textures/entity/mushroom_cloud.png");

    public MushroomCloudRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // The cloud casts no entity shadow.
        this.shadowRadius = 0.0f;
    }

    public static final class State extends EntityRenderState {
        float cloudAge;
        float remaining;
        float scale;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(RadiationCloud entity, State state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        // Adding the partial tick to age and subtracting it from remaining keeps growth and fading
        // smooth between ticks.
        state.cloudAge = entity.visualAge() + tickDelta;
        state.remaining = entity.visualRemaining() - tickDelta;
        state.scale = entity.visualScale();
    }

    @Override
    protected AABB getBoundingBoxForCulling(RadiationCloud entity, float partialTick) {
        Vec3 p = entity.position();
        float s = entity.visualScale();
        // Mesh extents set the box: the cap top reaches 139 + 17 = 156 and the dust ring 72 + 17 =
        // 89 sideways, so ±96 horizontally and -8 to 170 vertically, each times scale, contain it.
        return new AABB(p.x - 96.0f * s, p.y - 8.0f * s, p.z - 96.0f * s,
                p.x + 96.0f * s, p.y + 170.0f * s, p.z + 96.0f * s);
    }

    @Override
    public void submit(State state,
                       PoseStack matrices,
                       SubmitNodeCollector queue,
                       CameraRenderState camera) {
        float age = state.cloudAge;
        float remaining = state.remaining;
        // Once remaining reaches zero, nothing is queued, not even the super call.
        if (remaining <= 0.0f) return;

        matrices.pushPose();
        matrices.scale(state.scale, state.scale, state.scale);

        // The lambda captures this frame's age and remaining, and draw runs with them whenever the
        // collector builds the geometry.
        queue.submitCustomGeometry(
                matrices,
                RenderTypes.entityTranslucent(TEXTURE, false),
                (entry, vertices) -> MushroomCloudMesh.draw(entry, vertices, age, remaining)
        );

        // Popping before super.submit keeps the cloud scale from applying to whatever the base
        // renderer submits.
        matrices.popPose();
        super.submit(state, matrices, queue, camera);
    }
}
