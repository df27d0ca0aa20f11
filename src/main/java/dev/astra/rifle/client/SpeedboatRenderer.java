/*
 * Draws a speedboat entity in two phases. extractRenderState copies the entity's interpolated yaw,
 * a propeller angle derived from its wheel angle, a water-mask flag and two resolved item models
 * into a State. submit then queues geometry from that State alone. Hull and propeller both come
 * from a stack of the entity's vehicle item, the propeller copy with its item-model component
 * replaced. When the boat sits low in water, a flat cockpit-shaped mesh using the water-mask
 * render type is queued before the hull.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.SpeedboatEntity;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Unit;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the speedboat from its vehicle item. The hull uses the item's own model and the propeller
 * model is drawn at the stern, spinning with the boat's wheel angle.
 */
public final class SpeedboatRenderer extends EntityRenderer<SpeedboatEntity, SpeedboatRenderer.State> {
    private final ItemModelResolver models;
    /**
     * Baked once in the constructor and shared by every boat this renderer draws; the render-type
     * function ignores its texture argument.
     */
    private final Model.Simple waterMask;

    public SpeedboatRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.models = context.getItemModelResolver();
        this.shadowRadius = 1.2f;
        MeshDefinition mesh = new MeshDefinition();
        // Both boxes have zero height at y 4, so together they form a flat floor outline in model
        // pixels: a 20 by 28 area spanning z -17 to 11, plus a 16 by 5 strip spanning z 11 to 16.
        mesh.getRoot().addOrReplaceChild("cockpit", CubeListBuilder.create()
                        .addBox(-10, 4, -17, 20, 0, 28)
                        .addBox(-8, 4, 11, 16, 0, 5),
                PartPose.ZERO);
        waterMask = new Model.Simple(LayerDefinition.create(mesh, 32, 32).bakeRoot(),
                texture -> RenderTypes.waterMask());
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(SpeedboatEntity entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.yaw = entity.getYRot(partialTicks);
        // Scaling by 5 makes the propeller turn five times as far as the wheel; the value is used
        // as radians in submit.
        state.propellerAngle = entity.wheelAngle * 5.0f;
        double surface = entity.waterSurface();
        // The mask is needed only when a finite surface lies less than half a block above the
        // boat's y. For example, surface 64.3 at y 64.0 gives 0.3 and masks, while a non-finite
        // surface never masks.
        state.maskWater = Double.isFinite(surface) && surface - entity.getY() < 0.5;
        // A fresh stack is built on every extract. It is resolved as the hull first and only then
        // given the propeller model id, so swapping these steps would make the hull draw as the
        // propeller.
        ItemStack stack = new ItemStack(entity.vehicleItem());
        models.updateForNonLiving(state.hull, stack, ItemDisplayContext.NONE, entity);
        stack.set(DataComponents.ITEM_MODEL, AstraRifle.id("speedboat_propeller"));
        models.updateForNonLiving(state.propeller, stack, ItemDisplayContext.NONE, entity);
    }

    @Override
    public void submit(State state, PoseStack matrices, SubmitNodeCollector queue, CameraRenderState camera) {
        matrices.pushPose();
        // The yaw rotation applies to the mask, the hull and the propeller alike.
        matrices.rotate(Axis.YP.rotationDegrees(-state.yaw));
        if (state.maskWater) {
            queue.submitModel(waterMask, Unit.INSTANCE, matrices,
                    AstraRifle.id("textures/block/aluminum_block.png"), state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        }
        state.hull.submit(matrices, queue, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        // Done after the hull is queued, so only the propeller moves: 0.06 up and 1.34 towards -z
        // in the rotated frame, where it then spins about the z axis.
        matrices.translate(0.0, 0.06, -1.34);
        matrices.rotate(Axis.ZP.rotation(state.propellerAngle));
        state.propeller.submit(matrices, queue, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        // Popping before super.submit hands the base renderer the unrotated pose.
        matrices.popPose();
        super.submit(state, matrices, queue, camera);
    }

    public static final class State extends EntityRenderState {
        final ItemStackRenderState hull = new ItemStackRenderState();
        final ItemStackRenderState propeller = new ItemStackRenderState();
        float yaw;
        float propellerAngle;
        boolean maskWater;
    }
}
