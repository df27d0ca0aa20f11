/*
 * Draws an explosive projectile as its item model turned to face its direction of travel, and adds
 * the exhaust flame from RocketExhaustMesh while a rocket is moving. extractRenderState copies
 * everything the draw needs from the entity into State: heading angles from the velocity, a smooth
 * age, the flying flag and the resolved item model. submit then works only from that State. It
 * orients the pose so local +x points along the velocity, which is the axis the exhaust mesh
 * trails behind.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.ExplosiveProjectile;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

public final class RocketRenderer extends EntityRenderer<ExplosiveProjectile, RocketRenderer.State> {
    private final ItemModelResolver models;

    public static final class State extends EntityRenderState {
        final ItemStackRenderState item = new ItemStackRenderState();
        float yaw;
        float pitch;
        float flightAge;
        boolean flying;
    }

    public RocketRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.models = context.getItemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    /**
     * Gives the turn about the vertical axis that brings local +x onto the horizontal velocity;
     * velocity along +x gives 0 and velocity along -z gives 90.
     */
    public static float yaw(Vec3 velocity) {
        return (float) Math.toDegrees(Math.atan2(-velocity.z, velocity.x));
    }

    /**
     * Gives the elevation of the velocity above the horizontal plane, from -90 to 90; straight up,
     * (0, 1, 0), gives 90.
     */
    public static float pitch(Vec3 velocity) {
        return (float) Math.toDegrees(Math.atan2(
                velocity.y,
                Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z)));
    }

    @Override
    public void extractRenderState(ExplosiveProjectile entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.yaw = yaw(entity.getDeltaMovement());
        state.pitch = pitch(entity.getDeltaMovement());
        // Adding the partial tick lets the age advance between whole ticks, so the flame animation
        // moves at frame rate.
        state.flightAge = entity.tickCount + partialTick;
        // The squared speed must exceed 1.0E-8, which is a speed of 1.0E-4 per tick, so a rocket
        // at rest draws no flame.
        state.flying = entity.isRocket() && entity.getDeltaMovement().lengthSqr() > 1.0E-8D;
        this.models.updateForNonLiving(state.item, entity.getItem(), ItemDisplayContext.NONE, entity);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera) {
        poseStack.pushPose();
        // Yaw is applied first and pitch second in the already turned frame, so the pitch raises
        // or lowers the nose along the travel direction.
        poseStack.rotate(Axis.YP.rotationDegrees(state.yaw));
        poseStack.rotate(Axis.ZP.rotationDegrees(state.pitch));
        poseStack.scale(0.45F, 0.45F, 0.45F);
        state.item.submit(poseStack, submitNodeCollector, state.lightCoords,
                OverlayTexture.NO_OVERLAY, state.outlineColor);
        if (state.flying) {
            // The age is copied into a local so the lambda captures this float instead of reading
            // the state object when the geometry is built.
            float age = state.flightAge;
            submitNodeCollector.submitCustomGeometry(poseStack,
                    RenderTypes.entityTranslucentEmissive(AstraRifle.id("textures/entity/rocket_exhaust.png")),
                    (entry, vertices) -> RocketExhaustMesh.draw(entry, vertices, age));
        }
        // Popping before super.submit gives the base renderer a pose without this rotation and
        // scale.
        poseStack.popPose();
        super.submit(state, poseStack, submitNodeCollector, camera);
    }
}
