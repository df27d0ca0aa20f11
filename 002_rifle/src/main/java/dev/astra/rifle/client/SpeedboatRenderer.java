/*
 * Draws a speedboat entity from two item models, the hull and a spinning propeller, plus an
 * optional flat water-mask mesh for the cockpit. extractRenderState copies the interpolated yaw,
 * the propeller angle, the water test and both resolved item models into a State, and submit draws
 * only from that State. Inside submit the pose is rotated once by yaw, so the mask, hull and
 * propeller all share the boat's heading. The propeller alone is then moved and spun.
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

public final class SpeedboatRenderer
        extends EntityRenderer<SpeedboatEntity, SpeedboatRenderer.State> {
    private final ItemModelResolver models;
    /**
     * Zero-height cockpit footprint drawn with the water-mask render type, so water is hidden
     * inside the hull when the boat sits low enough.
     */
    private final Model.Simple waterMask;

    public static final class State extends EntityRenderState {
        final ItemStackRenderState hull = new ItemStackRenderState();
        final ItemStackRenderState propeller = new ItemStackRenderState();
        float yaw;
        float propellerAngle;
        boolean maskWater;
    }

    public SpeedboatRenderer(EntityRendererProvider.Context context) {
        super(context);
        models = context.getItemModelResolver();
        shadowRadius = 1.20f;
        MeshDefinition mesh = new MeshDefinition();
        // Both boxes have zero height at y = 4, giving two flat sheets: a 20 by 28 deck and a 16
        // by 5 strip behind it at z = 11. The sizes are in model pixels on a 32 by 32 texture
        // layout.
        mesh.getRoot().addOrReplaceChild("cockpit", CubeListBuilder.create()
                .addBox(-10.0f, 4.0f, -17.0f, 20.0f, 0.0f, 28.0f)
                .addBox(-8.0f, 4.0f, 11.0f, 16.0f, 0.0f, 5.0f), PartPose.ZERO);
        // The render-type lambda ignores its texture argument, so the texture id passed in submit
        // does not change how the mask draws.
        waterMask = new Model.Simple(
                LayerDefinition.create(mesh, 32, 32).bakeRoot(),
                texture -> RenderTypes.waterMask());
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(SpeedboatEntity boat, State state, float delta) {
        super.extractRenderState(boat, state, delta);
        state.yaw = boat.getYRot(delta);
        // The value goes to Axis.ZP.rotation, which takes radians, so each unit of wheelAngle
        // spins the propeller 5 radians.
        state.propellerAngle = boat.wheelAngle * 5.0f;
        double surface = boat.waterSurface();
        // The mask is used only when waterSurface returns a finite height less than half a block
        // above the boat's y. For example, a surface at 64.3 with the boat at 64.0 gives 0.3 and
        // the mask is drawn. A non-finite value, presumably meaning no water was found, disables
        // the mask.
        state.maskWater = Double.isFinite(surface) && surface - boat.getY() < 0.5;

        ItemStack body = new ItemStack(boat.vehicleItem());
        // The hull is resolved before the model component is overwritten, so it uses the vehicle
        // item's own model. The propeller then reuses the same stack with only ITEM_MODEL swapped.
        models.updateForNonLiving(state.hull, body, ItemDisplayContext.NONE, boat);
        body.set(DataComponents.ITEM_MODEL, AstraRifle.id("speedboat_propeller"));
        models.updateForNonLiving(state.propeller, body, ItemDisplayContext.NONE, boat);
    }

    @Override
    public void submit(State state, PoseStack matrices, SubmitNodeCollector queue,
            CameraRenderState camera) {
        matrices.pushPose();
        // The yaw is negated to turn the model about +Y to match the entity's heading. Everything
        // pushed after this point is in the boat's local frame.
        matrices.rotate(Axis.YP.rotationDegrees(-state.yaw));
        if (state.maskWater) {
            queue.submitModel(waterMask, Unit.INSTANCE, matrices,
                    AstraRifle.id("textures/block/aluminum_block.png"),
                    state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        }
        state.hull.submit(matrices, queue, state.lightCoords,
                OverlayTexture.NO_OVERLAY, state.outlineColor);

        // This offset is applied after the yaw rotation, so it is along the boat's own axes: 0.06
        // up and 1.34 blocks toward local -Z. It comes after the hull submit so the hull is not
        // shifted.
        matrices.translate(0.0, 0.06, -1.34);
        matrices.rotate(Axis.ZP.rotation(state.propellerAngle));
        state.propeller.submit(matrices, queue, state.lightCoords,
                OverlayTexture.NO_OVERLAY, state.outlineColor);
        // The pose is popped before the base submit, so the base renderer works from the
        // untransformed entity pose.
        matrices.popPose();
        super.submit(state, matrices, queue, camera);
    }
}
