/*
 * Draws a giant squid entity. It copies rotation, swimming, attack and predation values from the
 * entity into a per-frame State, then poses and emits GiantSquidModel. Outline and prey passes are
 * drawn only when needed. The State is filled in extractRenderState and read only in submit, where
 * it is captured in the geometry callbacks.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.astra.rifle.AstraRifle;
import dev.astra.rifle.GiantSquidEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

public final class GiantSquidRenderer extends EntityRenderer<GiantSquidEntity, GiantSquidRenderer.State> {
   private static final Identifier TEXTURE = AstraRifle.id("textures/entity/giant_squid.png");
   private final GiantSquidModel model = new GiantSquidModel();
   private final MarinePreyRendering preyModels;

   public GiantSquidRenderer(EntityRendererProvider.Context context) {
      super(context);
      preyModels = new MarinePreyRendering(context);
      shadowRadius = 1;
   }

   public static class State extends EntityRenderState {
      /**
       * swim and attack are 0–1 weights, pulse is an angle fed to sin, and ageScale multiplies the
       * model's normalised size.
       */
      float yaw; float pitch; float swim; float attack; float pulse; float ageScale = 1;
      final MarinePreyRendering.State prey = new MarinePreyRendering.State();
   }

   @Override public State createRenderState() { return new State(); }

   @Override public void extractRenderState(GiantSquidEntity entity, State state, float partial) {
      super.extractRenderState(entity, state, partial);
      state.yaw = entity.getYRot(partial);
      if (entity.isNoAi()) state.pitch = entity.getXRot(partial);
      else { state.yaw += 180.0F; state.pitch = Mth.lerp(partial, entity.xBodyRotO, entity.xBodyRot) + 90.0F; }
      state.pulse = Mth.lerp(partial, entity.oldTentacleMovement, entity.tentacleMovement);
      double dx = entity.getX()-entity.xo, dy = entity.getY()-entity.yo, dz = entity.getZ()-entity.zo;
      // Blocks moved since the last tick times 6, capped at 1: moving 0.1 blocks gives 0.6, and
      // anything from 1/6 block up gives full swim.
      state.swim = Mth.clamp((float)Math.sqrt(dx*dx+dy*dy+dz*dz)*6.0F, 0.0F, 1.0F);
      // 25 is 5 squared, so the attack pose is used only when the target is within 5 blocks.
      state.attack = entity.getTarget() != null && entity.distanceToSqr(entity.getTarget()) < 25.0 ? 1.0F : 0.0F;
      state.prey.update(entity.getPredationKind(), entity.getPredationProgress(partial), entity.getPredationAnimation(partial), state.ageInTicks);
      preyModels.updateItem(state.prey, entity.getPredationItem(), entity);
      // This must come after prey.update so that the swallow animation also drives the arms toward
      // the attack pose.
      state.attack = Math.max(state.attack, state.prey.animation);
      state.ageScale = entity.getAgeScale();
   }

   /**
    * The mesh reaches well past the entity's collision box, so culling uses a box grown by 5
    * blocks times the age scale.
    */
   @Override protected AABB getBoundingBoxForCulling(GiantSquidEntity entity, float partial) { return entity.getBoundingBox().inflate(5.0F * entity.getAgeScale()); }

   @Override public void submit(State state, PoseStack matrices, SubmitNodeCollector queue, CameraRenderState camera) {
      if (!state.isInvisible) {
         matrices.pushPose();
         // Rotations are about the middle of the bounding box, not the feet.
         matrices.translate(0.0D, state.boundingBoxHeight * .5D, 0.0D);
         matrices.rotate(Axis.YP.rotationDegrees(-state.yaw));
         matrices.rotate(Axis.XP.rotationDegrees(state.pitch));
         // Flipping x and y turns the mesh's y-down model space the right way up.
         matrices.scale(-1.0F, -1.0F, 1.0F);
         model.applyDimensions(matrices, state.ageScale);
         queue.submitCustomGeometry(matrices, RenderTypes.entityCutout(TEXTURE),
            (pose, buffer) -> model.renderGeometry(state, pose, buffer, -1));
         if (state.outlineColor != 0) queue.submitCustomGeometry(matrices, RenderTypes.outline(TEXTURE),
            (pose, buffer) -> model.renderGeometry(state, pose, buffer, state.outlineColor));
         if (state.prey.visible()) {
            // The nested push keeps the mantle and mouth transform from reaching the outer pose.
            matrices.pushPose();
            model.applyPredationPose(matrices, state);
            preyModels.submit(state.prey, matrices, queue, state.lightCoords, state.outlineColor);
            matrices.popPose();
         }
         matrices.popPose();
      }
      // This runs outside the pushed pose, so the base renderer's own drawing is not scaled or
      // rotated with the squid.
      super.submit(state, matrices, queue, camera);
   }
}
