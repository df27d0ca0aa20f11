/*
 * Renders whale entities in two phases. extractRenderState copies per-frame animation values from
 * the entity into a State snapshot, and submit then reads only that snapshot. submit picks the
 * calf or adult model and the texture for the whale's kind, places the body pose, and queues
 * cutout geometry plus an optional outline pass. It then draws either a shark liver or the current
 * predation prey at a model-supplied attachment pose. The culling box is widened from the model's
 * adult length so long bodies are not clipped early.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.OceanContent;
import dev.astra.rifle.WhaleEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/** Draws whales with the blocky whale silhouette; baby whales use a dedicated calf model. */
public final class WhaleRenderer extends EntityRenderer<WhaleEntity, WhaleRenderer.State> {
    private final WhaleModel adultModel, calfModel;
    private final ItemModelResolver itemModels;
    private final MarinePreyRendering preyModels;
    public WhaleRenderer(EntityRendererProvider.Context context, WhaleEntity.Kind kind) {
        // The second model is built with the calf flag set and is used whenever the whale is a
        // baby.
        super(context); adultModel = new WhaleModel(kind); calfModel = new WhaleModel(kind, true);
        itemModels = context.getItemModelResolver(); preyModels = new MarinePreyRendering(context); shadowRadius = 2.0F;
    }
    /**
     * A per-frame snapshot filled in by extractRenderState and read by submit and by the model's
     * geometry and pose methods.
     */
    public static final class State extends EntityRenderState {
        WhaleEntity.Kind kind = WhaleEntity.Kind.BLUE; float yaw, pitch, swim, breath, turn, ageScale = 1F;
        float feeding, carry, swallow, bite, stranding; int carriedLiverCount; boolean calf, tame, stranded;
        final ItemStackRenderState heldLiver = new ItemStackRenderState(); final MarinePreyRendering.State prey = new MarinePreyRendering.State();
    }
    private static final Identifier BLUE = AstraRifle.id("textures/entity/blue_whale.png");
    private static final Identifier ORCA = AstraRifle.id("textures/entity/orca.png");
    private static final Identifier SPERM = AstraRifle.id("textures/entity/sperm_whale.png");
    private static final Identifier HUMPBACK = AstraRifle.id("textures/entity/humpback_whale.png");
    public State createRenderState() { return new State(); }
    public void extractRenderState(WhaleEntity whale, State state, float partialTick) {
        super.extractRenderState(whale, state, partialTick);
        state.kind = whale.getKind(); state.yaw = whale.getYRot(partialTick); state.pitch = whale.getXRot(partialTick);
        double dx = whale.getX() - whale.xo, dy = whale.getY() - whale.yo, dz = whale.getZ() - whale.zo;
        // Per-tick displacement scaled by 6 and clamped to [0, 1]; moving 0.1 blocks per tick
        // gives 0.6, and anything from 1/6 block upward gives 1.
        state.swim = Mth.clamp((float)Math.sqrt(dx * dx + dy * dy + dz * dz) * 6F, 0F, 1F);
        // The wrapped yaw change per tick divided by 6 and clamped to [-1, 1]; a 3-degree turn
        // gives 0.5.
        state.turn = Mth.clamp(Mth.wrapDegrees(whale.getYRot() - whale.yRotO) / 6F, -1F, 1F);
        state.breath = whale.getBreathAnimation(partialTick); state.calf = whale.isBaby(); state.ageScale = whale.getAgeScale();
        state.tame = whale.isTameOrca(); state.feeding = whale.getFeedingAnimation(partialTick);
        state.bite = whale.getBiteAnimation(partialTick); state.carry = whale.getCarryAnimation(partialTick);
        state.carriedLiverCount = whale.getCarriedLiverCount();
        state.prey.update(whale.getPredationKind(), whale.getPredationProgress(partialTick), whale.getPredationAnimation(partialTick), state.ageInTicks);
        preyModels.updateItem(state.prey, whale.getPredationItem(), whale);
        state.stranded = whale.isStranded(); state.stranding = whale.getStrandingAnimation(partialTick);
        // Only untamed orcas that are feeding get a swallow value, which reaches 1 at feeding
        // progress 0.8; progress 0.4 gives 0.5.
        state.swallow = state.kind == WhaleEntity.Kind.ORCA && !state.tame && state.feeding > 0F ? Mth.clamp(whale.getFeedingProgress(partialTick) / 0.8F, 0F, 1F) : 0F;
        resolveHeldLiver(whale, state);
    }
    /** Shows a shark liver while one is carried or while a swallow is in progress. */
    private void resolveHeldLiver(WhaleEntity whale, State state) {
        // Cleared every frame, so a liver from an earlier frame does not persist once nothing is
        // carried.
        state.heldLiver.clear();
        // While swallowing, the liver shows only when swallow is strictly between 0 and 1, and
        // disappears at the end.
        if (state.carriedLiverCount > 0 || (state.swallow > 0F && state.swallow < 1F))
            itemModels.updateForLiving(state.heldLiver, new ItemStack(OceanContent.SHARK_LIVER), ItemDisplayContext.NONE, whale);
    }
    protected AABB getBoundingBoxForCulling(WhaleEntity whale, float partialTick) {
        // The culling box is inflated by 0.56 of the scaled adult length horizontally and 35% of
        // that vertically; a length of 20 at age scale 1 adds 11.2 and 3.92 blocks.
        double radius = WhaleModel.adultLength(whale.getKind()) * whale.getAgeScale() * 0.56;
        return whale.getBoundingBox().inflate(radius, radius * 0.35, radius);
    }
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (!state.isInvisible) {
            WhaleModel model = state.calf ? calfModel : adultModel;
            Identifier texture = switch (state.kind) { case BLUE -> BLUE; case ORCA -> ORCA; case SPERM -> SPERM; case HUMPBACK -> HUMPBACK; };
            // Moves the origin to half the bounding box height, then applies yaw and pitch, then
            // flips x and y into model space before the model scales for age.
            pose.pushPose(); pose.translate(0F, state.boundingBoxHeight * 0.5F, 0F);
            pose.rotate(Axis.YP.rotationDegrees(-state.yaw)); pose.rotate(Axis.XP.rotationDegrees(state.pitch));
            pose.scale(-1F, -1F, 1F); model.applyDimensions(pose, state.ageScale);
            collector.submitCustomGeometry(pose, RenderTypes.entityCutout(texture), (matrices, buffer) -> model.renderGeometry(state, matrices, buffer, -1));
            // The outline pass reuses the same geometry tinted with the outline color and runs
            // only when an outline color is set.
            if (state.outlineColor != 0) collector.submitCustomGeometry(pose, RenderTypes.outline(texture), (m, b) -> model.renderGeometry(state, m, b, state.outlineColor));
            // Each attachment pose is pushed and popped inside the body pose, so the item follows
            // the body's rotation and scale without leaking its transform.
            if (!state.heldLiver.isEmpty()) {
                pose.pushPose(); model.applyCarriedItemPose(pose, state);
                state.heldLiver.submit(pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
                pose.popPose();
            }
            // Prey is drawn only when no liver is held, so the liver and the prey never render
            // together.
            if (state.prey.visible() && state.heldLiver.isEmpty()) {
                pose.pushPose();
                model.applyPredationPose(pose, state);
                preyModels.submit(state.prey, pose, collector, state.lightCoords, state.outlineColor);
                pose.popPose();
            }
            pose.popPose();
        }
        // super.submit runs even for invisible whales; only the body, liver and prey are skipped.
        super.submit(state, pose, collector, camera);
    }
}
