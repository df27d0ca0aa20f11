/*
 * Builds a giant squid mesh in code and poses it every frame from the renderer's state. The static
 * create() step assembles a MarineMesh node tree: a lofted mantle, fins, layered eyes, a beak, and
 * ten jointed arms. The tree is baked into the root part, and the constructor caches the parts
 * that animate. setupAnim sets their rotations and scales from the shared state before each emit.
 * All size calls divide by the measured mesh length, which normalises the squid to 8 units long,
 * and they shift it so the centre of that length sits at the origin.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/** Giant squid mesh: mantle with fins, eyes and beak, eight short arms and two long tentacles of four segments each. */
public final class GiantSquidModel extends Model<GiantSquidRenderer.State> {
   private final ModelPart mantle, leftFin, rightFin, lowerBeak;
   /**
    * Indexed [arm][segment]; arms 0–7 are the short arms and 8–9 the long tentacles, and segment 0
    * is the part attached to the mantle.
    */
   private final ModelPart[][] arms = new ModelPart[10][4];
   private final MarineMesh.Bounds bounds;

   public GiantSquidModel() {
      super(create(), RenderTypes::entityCutout);
      mantle = root.getChild("mantle");
      leftFin = mantle.getChild("left_fin");
      rightFin = mantle.getChild("right_fin");
      lowerBeak = mantle.getChild("lower_beak");
      for (int arm = 0; arm < 10; arm++) {
         ModelPart part = mantle.getChild("arm_" + arm);
         arms[arm][0] = part;
         // Each segment is a child of the one before, so the chain is reached by walking down from
         // arm_N; rotating one segment carries every later one with it.
         for (int j = 1; j < 4; j++) arms[arm][j] = part = part.getChild("segment_" + j);
      }
      bounds = MarineMesh.bounds(root);
   }

   public float[] geometryDimensions() {
      // Returns width and height at the same scale, with length fixed at 8.
      float scale = 8.0F / bounds.length();
      return new float[] { bounds.width() * scale, bounds.height() * scale, 8.0F };
   }
   public void applyDimensions(PoseStack matrices, float ageScale) {
      float scale = 8.0F / bounds.length() * ageScale;
      matrices.scale(scale, scale, scale);
      // The translation runs after the scale, so it is in mesh units and moves the centre of the
      // measured length onto the origin.
      matrices.translate(0.0F, 0.0F, -bounds.centerZ());
   }
   /**
    * The mouth is taken as z = 1 in mesh units, shifted by the same centre offset and then scaled;
    * for example, with centreZ -15 and length 64 this gives 16 × 0.125 = 2.
    */
   public float[] mouthOffset() { float scale = 8.0F / bounds.length(); return new float[] { 0, 0, (1 - bounds.centerZ()) * scale }; }

   public void applyPredationPose(PoseStack matrices, GiantSquidRenderer.State state) {
      setupAnim(state);
      mantle.translateAndRotate(matrices);
      // The translation follows the mantle's pose, so it is measured in the mantle's frame.
      matrices.translate(0.0F, 0.0F, 1.0F);
      float scale = 8.0F / bounds.length();
      // Undoes only the 8/length normalisation, so the prey keeps its own scale times the age
      // scale from applyDimensions.
      matrices.scale(1.0F / scale, 1.0F / scale, 1.0F / scale);
   }

   private static ModelPart create() {
      MarineMesh.Node node = new MarineMesh.Node();
      MarineMesh.Node mantle = node.child("mantle", PartPose.ZERO);
      // The first column of these rows rises from -46 to 2, and the second loft starts at -2, so
      // the two mantle pieces overlap and leave no seam.
      MarineMesh.loft(mantle, new float[][] { { -46,.12F,.12F,0 }, { -41,4,3.8F,0 }, { -31,9.5F,8.6F,0 }, { -19,12.4F,10.4F,0 }, { -8,12,10,0 }, { -2,10.2F,8.5F,0 }, { 2,8.3F,7,0 } }, 40, 28, true, MarineMesh.SKIN);
      MarineMesh.loft(mantle, new float[][] { { -2,8.8F,7.8F,0 }, { 5,10.2F,9.4F,0 }, { 12,8.4F,7.8F,0 }, { 15,7.1F,6.5F,0 } }, 16, 28, true, MarineMesh.SKIN);
      for (int side : new int[] { -1, 1 }) {
         // side -1 gives the left fin and side +1 the right; every x offset below is multiplied by
         // side, which mirrors the geometry.
         MarineMesh.Node fin = mantle.child(side < 0 ? "left_fin" : "right_fin", PartPose.offset(side * 5.5F, 0, -33));
         MarineMesh.fin(fin, new float[][] { { 0,0,-11 }, { side * 10,0,-5 }, { side * 15,0,5 }, { side * 9,0,12 }, { 0,0,13 } }, new Vector3f(0, 1.2F, 0), MarineMesh.FIN);
         // The four eye ellipsoids move outward in x (9.2, 10.8, 11.7, 11.92), so each layer shows
         // over the one beneath it.
         MarineMesh.ellipsoid(mantle, side * 9.2F, -1, 5, 2.4F, 5.1F, 4.7F, MarineMesh.BELLY);
         MarineMesh.ellipsoid(mantle, side * 10.8F, -1, 5.8F, 1.2F, 4.1F, 3.9F, MarineMesh.IRIS);
         MarineMesh.ellipsoid(mantle, side * 11.7F, -1, 6.1F, .3F, 3.2F, 3.1F, MarineMesh.BLACK);
         MarineMesh.ellipsoid(mantle, side * 11.92F, -2.2F, 7.2F, .16F, .7F, .65F, MarineMesh.WHITE);
      }
      MarineMesh.ellipsoid(mantle, 0, 6.5F, 0, 3.3F, 2.5F, 9, MarineMesh.BELLY);
      MarineMesh.ellipsoid(mantle, 0, 6.8F, 8, 2.2F, 1.6F, .5F, MarineMesh.BLACK);
      MarineMesh.ellipsoid(mantle, 0, -.6F, 16, 1.6F, .9F, 1.8F, MarineMesh.BLACK);
      // The lower beak is its own node so that setupAnim can open it without moving the rest of
      // the mantle.
      MarineMesh.Node lowerBeak = mantle.child("lower_beak", PartPose.offset(0, .1F, 14));
      MarineMesh.ellipsoid(lowerBeak, 0, .45F, 2, 1.55F, .8F, 1.8F, MarineMesh.BLACK);
      for (int i = 0; i < 10; i++) {
         boolean long_ = i >= 8;
         // Short arms are spaced evenly: arm 0 sits at 2π·0.5/8 ≈ 0.393 rad. The two long
         // tentacles are at 0.38 and π − 0.38, mirror images in x.
         float winding = long_ ? (i == 8 ? .38F : 2.7615929F) : (Mth.TWO_PI * (i + .5F) / 8.0F);
         float radius = long_ ? 7.5F : 8.0F;
         MarineMesh.Node arm = mantle.child("arm_" + i, PartPose.offsetAndRotation(Mth.cos(winding) * radius, Mth.sin(winding) * radius, 12, 0, 0, winding + Mth.HALF_PI));
         float[] lengths = long_ ? new float[] { 17, 18, 17, 17 } : new float[] { 12, 12, 11, 9 };
         for (int j = 0; j < 4; j++) {
            // Thickness tapers by 19% per segment; a short arm goes from 2.35 at segment 0 to 2.35
            // × 0.43 ≈ 1.01 at segment 3.
            float radius0 = (long_ ? 1.7F : 2.35F) * (1 - j * .19F);
            float length = lengths[j];
            MarineMesh.loft(arm, new float[][] { { 0,radius0,radius0,0 }, { length*.55F,radius0*.82F,radius0*.82F,0 }, { length,radius0*.65F,radius0*.65F,0 } }, 6, 10, true, MarineMesh.SKIN);
            // Short arms carry two sucker rows on every segment. Long tentacles carry five rows,
            // at z 2.3 to 11.9, only on their last segment.
            if (!long_ || j == 3) for (int row = 0; row < (long_ ? 5 : 2); row++) {
               float z = 2.3F + row * (long_ ? 2.4F : 4.5F);
               // For short arms the sucker radius shrinks with the segment, from 0.65 down to 0.38
               // at j = 3.
               for (int side : new int[] { -1, 1 }) sucker(arm, side * radius0 * .46F, -radius0 * .8F, z, long_ ? .64F : .65F - j * .09F);
            }
            if (long_ && j == 3) MarineMesh.loft(arm, new float[][] { { 5,.8F,.7F,0 }, { 10,2.5F,1.5F,0 }, { 15,2.3F,1.4F,0 }, { 18,.15F,.15F,0 } }, 12, 12, true, MarineMesh.SKIN);
            // Each new segment is offset by the previous segment's length. The j < 3 guard stops a
            // fifth node, which the constructor would never look up.
            if (j < 3) arm = arm.child("segment_" + (j + 1), PartPose.offset(0, 0, length));
         }
      }
      return node.bake();
   }
   private static void sucker(MarineMesh.Node parent, float x, float y, float z, float radius) {
      // Builds a flat ring from eight quads, going from the full radius at y to 0.48 of the
      // radius, 0.25 lower, with all faces facing −y.
      for (int i = 0; i < 8; i++) {
         float a0 = Mth.TWO_PI * i / 8.0F, a1 = Mth.TWO_PI * (i + 1) / 8.0F;
         MarineMesh.quad(parent, new Vector3f(x + Mth.cos(a0) * radius, y, z + Mth.sin(a0) * radius), new Vector3f(x + Mth.cos(a0) * radius*.48F, y - .25F, z + Mth.sin(a0) * radius*.48F), new Vector3f(x + Mth.cos(a1) * radius*.48F, y - .25F, z + Mth.sin(a1) * radius*.48F), new Vector3f(x + Mth.cos(a1) * radius, y, z + Mth.sin(a1) * radius), MarineMesh.SUCKER, 0,0,1,1,new Vector3f(0,-1,0));
      }
   }
   @Override public void setupAnim(GiantSquidRenderer.State state) {
      // Restores the baked pose, so any field not assigned below goes back to rest instead of
      // keeping last frame's value.
      resetPose();
      // swim is mapped into 0.1–1, so a resting squid still moves a little.
      float pulse = Mth.sin(state.pulse), swim = .1F + state.swim * .9F;
      mantle.xScale = 1 + Mth.sin(state.pulse + .6F) * swim * .025F; mantle.yScale = mantle.xScale;
      leftFin.zRot = Mth.sin(state.ageInTicks * .08F) * (.04F + state.swim * .12F); rightFin.zRot = -leftFin.zRot;
      float swallow = state.prey.animation;
      lowerBeak.xRot = -swallow * .35F;
      for (int arm = 0; arm < 10; arm++) {
         boolean long_ = arm >= 8;
         float phase = arm * .43F, flare = (long_ ? .035F : .16F) + (.5F + pulse * .5F) * state.swim * (long_ ? .07F : .19F);
         arms[arm][0].xRot = -flare + state.attack * (long_ ? .2F : .31F) - swallow * (long_ ? .42F : .62F);
         for (int j = 1; j < 4; j++) {
            // The -j·0.52 phase lag makes the curl wave run down each arm, and phase offsets each
            // arm so they are not all in step.
            float curl = (long_ ? .018F : .16F) + Mth.sin(state.ageInTicks * .09F + phase - j * .52F) * swim * (long_ ? .025F : .07F);
            arms[arm][j].xRot = curl + state.attack * (long_ ? .035F : .14F) - swallow * (long_ ? .16F : .32F); arms[arm][j].yRot = Mth.sin(state.ageInTicks * .055F + phase + j) * swim * .025F;
         }
      }
   }
   public void renderGeometry(GiantSquidRenderer.State state, PoseStack.Pose pose, VertexConsumer buf, int tint) {
      // Poses the shared model again on every call, because the same model instance serves every
      // squid and both render passes.
      setupAnim(state); MarineMesh.emit(root, pose, buf, state.lightCoords, tint);
   }
}
