/*
 * Builds and animates a procedural white shark. The static create() lofts a body skin from the
 * SKIN ring table, moves the lower-jaw patches onto a hinged jaw part, and adds fins, gills, eyes,
 * teeth and oral surfaces through MarineMesh and MarineOralGeometry. setupAnim writes swim, turn,
 * bite and stranding rotations onto the cached parts. renderGeometry calls setupAnim, emits the
 * baked mesh, then draws cheek and rear walls that close the gap between body and jaw while the
 * mouth is open. The sizing methods normalize the model to a length of 6 using its measured
 * bounds.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.TreeSet;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public final class WhiteSharkModel extends Model<WhiteSharkRenderer.State> {
	/**
	 * The mouth spans model z 27 to 44. LIP_ANGLE is the angle around the body where the lip line
	 * sits, and Mth.PI - LIP_ANGLE is its mirror on the other flank.
	 */
	private static final float MOUTH_REAR = 27F, MOUTH_FRONT = 44F, LIP_ANGLE = .43F;
	private static final int MOUTH_RINGS = 20;
	/**
	 * Each row is one cross-section ring for MarineMesh.point, ordered by its first value z from
	 * -28 at the tail joint to 47 at the snout. The end caps and UV mapping in splitSkin assume
	 * this range.
	 */
	private static final float[][] SKIN = {{-28,3.3F,3.8F,0},{-20,5.6F,6.6F,0},{-7,10.2F,10.2F,0},{8,12F,11.2F,0},{20,10.8F,9.2F,0},{32,7.8F,6.4F,-.6F},{41,4.6F,3.5F,-1.2F},{47,.3F,.35F,-1.1F}};
	/**
	 * Sorted mouth z stations. The skin split, the oral geometry and the interior walls all share
	 * them, so their edges line up.
	 */
	private static final float[] MOUTH_ZS = mouthZs();
	private static final Float[] MOUTH_ANGLES = mouthAngles();
	/**
	 * Field initializers run after super() has stored the baked tree in root, so these lookups
	 * find the created parts.
	 */
	private final ModelPart body = root.getChild("body");
	private final ModelPart tail = body.getChild("tail");
	private final ModelPart caudal = tail.getChild("caudal");
	private final ModelPart jaw = body.getChild("jaw");
	private final ModelPart leftFin = body.getChild("left_fin");
	private final ModelPart rightFin = body.getChild("right_fin");
	private final MarineMesh.Bounds bounds = MarineMesh.bounds(root);
	public WhiteSharkModel() { super(create(), RenderTypes::entityCutout); }
	public float[] geometryDimensions() {
		// Scales the measured length to exactly 6, so the last component is always 6. For example,
		// a bounds length of 75 gives a scale of 0.08.
		float scale = 6 / bounds.length();
		return new float[]{bounds.width()*scale, bounds.height()*scale, 6};
	}
	public void applyDimensions(PoseStack matrices, float ageScale) {
		// The z translation is applied after scaling, in model units, so the model's z center
		// lands on the origin.
		float scale = (6 / bounds.length()) * ageScale;
		matrices.scale(scale, scale, scale);
		matrices.translate(0, 0, -bounds.centerZ());
	}
	public void applyPredationPose(PoseStack matrices, WhiteSharkRenderer.State state) {
		// Posing first makes the body and jaw transforms reflect the current jaw opening.
		setupAnim(state);
		body.translateAndRotate(matrices);
		float scale = 6 / bounds.length();
		Vector3f upper = new Vector3f(0, lip(34, 1).y, 34);
		PoseStack lowerMatrices = new PoseStack();
		// lowerMatrices starts at identity and holds only the jaw transform, so lower ends up in
		// body space, the same space as upper/16.
		jaw.translateAndRotate(lowerMatrices);
		Vector3f lower = lowerMatrices.last().pose().transformPosition(jawLocal(upper, jaw.y).div(16));
		// This is the midpoint between the two lips in block units. add mutates lower, which is
		// not read again.
		Vector3f middle = lower.add(new Vector3f(upper).div(16)).mul(.5F);
		matrices.translate(middle.x, middle.y, middle.z);
		// Cancels the 6/length factor, but not an age scale applied earlier to matrices.
		matrices.scale(1/scale, 1/scale, 1/scale);
	}
	private static ModelPart create() {
		MarineMesh.Node root = new MarineMesh.Node();
		MarineMesh.Node body = root.child("body", PartPose.ZERO);
		float[][] skin = SKIN;
		// The jaw pivots at the lip height of the rear mouth ring on the centerline.
		float hingeY = lip(MOUTH_REAR, 1).y;
		MarineMesh.Node jaw = body.child("jaw", PartPose.offset(0, hingeY, MOUTH_REAR));
		// This must run after the jaw node exists, because it places the lower mouth patches on
		// it.
		splitSkin(body, jaw, hingeY);
		// Oral faces take the UV center of the WHITE paint region.
		MarineOralGeometry.Parts oral = MarineOralGeometry.create(
				WhiteSharkModel::lip,
				MOUTH_ZS, new Vector3f(0, hingeY, MOUTH_REAR),
				(MarineMesh.WHITE.u0()+MarineMesh.WHITE.u1())*.5F,
				(MarineMesh.WHITE.v0()+MarineMesh.WHITE.v1())*.5F,
				.55F, false, false);
		jaw.child("tongue", PartPose.ZERO).faces.addAll(oral.tongue());
		jaw.child("tongue_groove", PartPose.ZERO).faces.addAll(oral.groove());
		jaw.child("mouth_floor", PartPose.ZERO).faces.addAll(oral.floor());
		body.child("palate", PartPose.ZERO).faces.addAll(oral.palate());
		body.child("upper_gum", PartPose.ZERO).faces.addAll(oral.upperGum());
		jaw.child("lower_gum", PartPose.ZERO).faces.addAll(oral.lowerGum());
		MarineMesh.Node dorsal = body.child("dorsal", PartPose.offset(0, -9.5F, 1));
		// Every outline point has x 0, so the dorsal fin lies in the midline plane.
		MarineMesh.fin(dorsal, new float[][]{{0,0,10},{0,-7,4},{0,-21,-4},{0,-20,-7},{0,-8,-7},{0,0,-13}}, new Vector3f(2.2F,0,0), MarineMesh.FIN);
		MarineMesh.Node secondary = body.child("second_dorsal", PartPose.offset(0, -6, -20));
		MarineMesh.fin(secondary, new float[][]{{0,0,4},{0,-5,0},{0,-6,-2},{0,0,-5}}, new Vector3f(.9F,0,0), MarineMesh.FIN);
		for (int side : new int[]{-1,1}) {
			// side -1 gives left_fin at x -9.8. The outline x values are multiplied by side to
			// mirror the fin.
			MarineMesh.Node fin = body.child(side < 0 ? "left_fin" : "right_fin", PartPose.offset(side*9.8F, 4, 14));
			MarineMesh.fin(fin, new float[][]{{0,0,6},{side*8,1,1},{side*24,2,-16},{side*21,2,-17},{side*7,1,-11},{0,0,-5}}, new Vector3f(0,1.5F,0), MarineMesh.FIN);
			MarineMesh.Node pelvic = body.child("pelvic_" + side, PartPose.offset(side*4.6F, 5.2F, -19));
			MarineMesh.fin(pelvic, new float[][]{{0,0,4},{side*10,1,-5},{side*8,1,-7},{0,0,-3}}, new Vector3f(0,1,0), MarineMesh.FIN);
			// Gill slits: five curved seam strips on each flank
			for (int i=0;i<5;i++) {
				// The five slits sit at z 9, 11.3, 13.6, 15.9 and 18.2.
				float z = 9 + i*2.3F;
				for (int step=0; step<12; step++) {
					// Twelve steps of .098 sweep from -.52 to about .656. The left flank mirrors
					// each angle to PI - angle.
					float angle0 = -.52F + step * .098F;
					float angle1 = angle0 + .098F;
					if (side < 0) { angle0 = Mth.PI - angle0; angle1 = Mth.PI - angle1; }
					// The slit bends along z by up to 1.3 as sin(angle) changes, and each strip is
					// .32 wide.
					float za = z - Mth.sin(angle0)*1.3F;
					float zb = z - Mth.sin(angle1)*1.3F;
					MarineMesh.quad(body, MarineMesh.point(skin, za-.16F, angle0, .15F), MarineMesh.point(skin, za+.16F, angle0, .15F), MarineMesh.point(skin, zb+.16F, angle1, .15F), MarineMesh.point(skin, zb-.16F, angle1, .15F), MarineMesh.SEAM, 0,0,1,1, new Vector3f(side,0,0));
				}
			}
			Vector3f eye = MarineMesh.point(skin, 32, side > 0 ? -.22F : Mth.PI + .22F, .12F);
			MarineMesh.ellipsoid(body, eye.x, eye.y, eye.z, 1.05F,1.05F,1.35F, MarineMesh.BLACK);
			// A small white spot is placed off the eye center, pushed outward by side.
			MarineMesh.ellipsoid(body, eye.x + side*.68F, eye.y-.28F, eye.z+.25F, .3F,.22F,.3F, MarineMesh.WHITE);
			// The seam runs along each lip line from z 29 to the front of the mouth.
			MarineMesh.ribbon(body, skin, 29, MOUTH_FRONT, side > 0 ? LIP_ANGLE : Mth.PI - LIP_ANGLE, .022F, MarineMesh.SEAM);
			Vector3f nostril = MarineMesh.point(skin, 42, side > 0 ? .5F : Mth.PI - .5F, .14F);
			MarineMesh.ellipsoid(body, nostril.x, nostril.y, nostril.z, .55F,.28F,.55F, MarineMesh.BLACK);
		}
		for (int side : new int[]{-1,1})
			for (int i=0;i<8;i++) {
				// Eight teeth per side run from z 28.5 to 41.8, shrinking from 1.15 to 0.765 tall.
				float z = 28.5F + i*1.9F;
				Vector3f edge = lip(z, side);
				// Teeth are inset to 88% of the lip x.
				float x = edge.x * .88F;
				float height = 1.15F - i*.055F;
				// Lower teeth go on the jaw in jaw-local coordinates with negative height, so they
				// point opposite the upper row. The ±.08 offsets separate the two rows at the lip
				// line.
				tooth(jaw, x, edge.y - hingeY + .08F, z - MOUTH_REAR, -height);
				tooth(body, x, edge.y - .08F, z, height);
			}
		MarineMesh.Node tail = body.child("tail", PartPose.offset(0,0,-28));
		// Tail rings span z -11..0. The node offset of -28 puts its last ring {0,3.3,3.8} onto the
		// body's first ring {-28,3.3,3.8}.
		MarineMesh.loft(tail, new float[][]{{-11,1.6F,2.7F,0},{-6,2.2F,3.1F,0},{0,3.3F,3.8F,0}}, 18, 20, true, MarineMesh.SKIN);
		MarineMesh.Node caudal = tail.child("caudal", PartPose.offset(0,0,-10));
		MarineMesh.fin(caudal, new float[][]{{0,0,1},{0,-8,-5},{0,-24,-14},{0,-23,-17},{0,-8,-11},{0,-2,-6},{0,5,-9},{0,16,-13},{0,17,-10},{0,7,-3}}, new Vector3f(1.8F,0,0), MarineMesh.FIN);
		return root.bake();
	}
	private static Vector3f lip(float z, int side) { return MarineMesh.point(SKIN, z, side > 0 ? LIP_ANGLE : Mth.PI - LIP_ANGLE, 0); }
	private static Vector3f jawLocal(Vector3f point, float hingeY) { return new Vector3f(point).sub(0, hingeY, MOUTH_REAR); }
	/**
	 * Body ring stations are 75/72 ≈ 1.04 apart. Those strictly inside 27..44 are merged with 21
	 * even stations (step .85, both ends included), and the TreeSet sorts them and drops exact
	 * duplicates.
	 */
	private static float[] mouthZs() {
		var zs = new TreeSet<Float>();
		for (int r=0; r<=72; r++) {
			float z = Mth.lerp(r/72F, -28, 47);
			if (z > MOUTH_REAR && z < MOUTH_FRONT) zs.add(z);
		}
		for (int r=0; r<=MOUTH_RINGS; r++) zs.add(Mth.lerp(r/(float)MOUTH_RINGS, MOUTH_REAR, MOUTH_FRONT));
		float[] result = new float[zs.size()];
		int i = 0;
		for (float z : zs) result[i++] = z;
		return result;
	}
	private static Float[] mouthAngles() {
		var angles = new TreeSet<Float>();
		// With 32 divisions of 2π, steps 3 through 13 fall between .43 and about 2.71. That gives
		// 13 sorted angles from lip to lip.
		angles.add(LIP_ANGLE); angles.add(Mth.PI - LIP_ANGLE);
		for (int i=0;i<=32;i++) {
			float a = Mth.TWO_PI * i / 32;
			if (a > LIP_ANGLE && a < Mth.PI - LIP_ANGLE) angles.add(a);
		}
		return angles.toArray(Float[]::new);
	}
	// Builds the body skin, moving faces below the lip line inside the mouth span onto the jaw
	private static void splitSkin(MarineMesh.Node body, MarineMesh.Node jaw, float hingeY) {
		// Rings merge the uniform stations with MOUTH_ZS, and angles add the lip angles, so patch
		// edges coincide with the mouth seams.
		TreeSet<Float> rings = new TreeSet<>();
		for (int r=0;r<=72;r++) rings.add(Mth.lerp(r/72F, -28, 47));
		for (float z : MOUTH_ZS) rings.add(z);
		TreeSet<Float> angles = new TreeSet<>();
		for (int side=0; side<=32; side++) angles.add(Mth.TWO_PI * side / 32);
		angles.add(LIP_ANGLE); angles.add(Mth.PI - LIP_ANGLE);
		Float[] zs = rings.toArray(Float[]::new), as = angles.toArray(Float[]::new);
		for (int r=0;r<zs.length-1;r++) for (int s=0;s<as.length-1;s++) {
			float z0=zs[r], z1=zs[r+1], a0=as[s], a1=as[s+1], mid=(a0+a1)*.5F;
			// A patch moves only if it lies wholly inside the mouth span and its mid-angle is
			// between the lip angles. Because the lip angles are seams, no patch straddles a lip.
			boolean moving = z0 >= MOUTH_REAR && z1 <= MOUTH_FRONT && mid > LIP_ANGLE && mid < Mth.PI - LIP_ANGLE;
			Vector3f a=MarineMesh.point(SKIN,z0,a0,0), b=MarineMesh.point(SKIN,z0,a1,0), c=MarineMesh.point(SKIN,z1,a1,0), d=MarineMesh.point(SKIN,z1,a0,0);
			// Moved corners are made relative to the jaw pivot, which is offset to (0, hingeY,
			// MOUTH_REAR).
			if (moving) { a=jawLocal(a,hingeY); b=jawLocal(b,hingeY); c=jawLocal(c,hingeY); d=jawLocal(d,hingeY); }
			// Mid-angles with sine above .22 use BELLY paint. u maps z -28..47 onto 0..1, and v
			// maps the angle onto 0..1.
			MarineMesh.quad(moving ? jaw : body, a,b,c,d, Mth.sin(mid)>.22F?MarineMesh.BELLY:MarineMesh.SKIN, (z0+28)/75, a0/Mth.TWO_PI, (z1+28)/75, a1/Mth.TWO_PI, new Vector3f(Mth.cos(mid),Mth.sin(mid),0));
		}
		// Both body ends are capped as fans, repeating center as the fourth corner. The snout
		// center sits at y -1.1.
		for (float z : new float[]{-28,47}) for (int s=0;s<as.length-1;s++) {
			Vector3f center = new Vector3f(0, z < 0 ? 0 : -1.1F, z);
			MarineMesh.quad(body, center, MarineMesh.point(SKIN,z,as[s],0), MarineMesh.point(SKIN,z,as[s+1],0), center, MarineMesh.SKIN, 0,0,1,1, new Vector3f(0,0,z<0?-1:1));
		}
		// The jaw's cut faces at the rear and front of the mouth are closed with fans centered at
		// lip height. Angles outside the lip span are skipped.
		for (float z : new float[]{MOUTH_REAR, MOUTH_FRONT}) {
			Vector3f center = jawLocal(new Vector3f(0, lip(z,1).y, z), hingeY);
			for (int s=0;s<as.length-1;s++) {
				if (as[s] < LIP_ANGLE || as[s+1] > Mth.PI - LIP_ANGLE) continue;
				MarineMesh.quad(jaw, center, jawLocal(MarineMesh.point(SKIN,z,as[s],0),hingeY), jawLocal(MarineMesh.point(SKIN,z,as[s+1],0),hingeY), center, MarineMesh.BELLY, 0,0,1,1, new Vector3f(0,0,z==MOUTH_REAR?-1:1));
			}
		}
	}
	private static void tooth(MarineMesh.Node node, float x, float y, float z, float height) {
		MarineMesh.fin(node, new float[][]{{x-.72F,y,z},{x+.72F,y,z},{x,y+height,z+.22F}}, new Vector3f(0,0,.25F), MarineMesh.WHITE);
	}
	@Override public void setupAnim(WhiteSharkRenderer.State state) {
		// Resetting first stops the += fin terms below from accumulating across frames.
		resetPose();
		float phase = state.ageInTicks * .12F, stroke = state.swim * .23F;
		tail.yRot = Mth.sin(phase) * stroke - state.turn * .1F;
		// The caudal fin lags the tail by .7 rad.
		caudal.yRot = Mth.sin(phase - .7F) * stroke * .8F;
		body.zRot = -state.turn * .07F;
		leftFin.zRot = state.turn * .07F + state.swim * .025F;
		rightFin.zRot = state.turn * .07F - state.swim * .025F;
		// Negative xRot opens the jaw, and the larger of the two signals wins. For example, attack
		// 1 and prey .5 give -.3 rad.
		jaw.xRot = -Math.max(state.attack * .3F, state.prey.animation * .27F);
		body.xRot = state.prey.animation * .012F;
		// Stranding replaces the body, tail and caudal values set above and adds to the fin rolls.
		// yScale pulses by 1%.
		if (state.stranded) {
			float strandedPhase = state.ageInTicks * .055F;
			float effort = state.stranding;
			body.zRot = .16F + Mth.sin(strandedPhase) * effort * .055F;
			body.xRot = Mth.sin(strandedPhase * .7F) * effort * .012F;
			body.yScale = 1 + Mth.sin(state.ageInTicks * .12F) * .01F;
			tail.yRot = Mth.sin(strandedPhase * 1.3F) * effort * .055F;
			caudal.yRot = Mth.sin(strandedPhase * 1.3F - .5F) * effort * .045F;
			leftFin.zRot += Mth.sin(strandedPhase * .8F) * effort * .06F;
			rightFin.zRot -= Mth.sin(strandedPhase * .8F + .4F) * effort * .06F;
		}
	}
	public void renderGeometry(WhiteSharkRenderer.State state, PoseStack.Pose base, VertexConsumer vertices, int color) {
		setupAnim(state);
		MarineMesh.emit(root, base, vertices, state.lightCoords, color,
				path -> !MarineOralGeometry.isOral(path) || Math.abs(jaw.xRot) >= .008F,
				path -> MarineOralGeometry.tint(path, color, false));
		renderMouthInterior(state, base, vertices, color);
	}
	private void renderMouthInterior(WhiteSharkRenderer.State state, PoseStack.Pose base, VertexConsumer vertices, int color) {
		// Under .002 rad the upper and lower lip points nearly coincide.
		if (Math.abs(jaw.xRot) < .002F) return;
		// The upper pose is base times the body transform, and the lower pose adds the jaw on top,
		// matching the part hierarchy. Dividing by 16 converts model pixels to block units.
		PoseStack upperPose = new PoseStack(); upperPose.last().set(base); body.translateAndRotate(upperPose);
		PoseStack lowerPose = new PoseStack(); lowerPose.last().set(upperPose.last()); jaw.translateAndRotate(lowerPose);
		Vector3f[] ul = new Vector3f[MOUTH_ZS.length], ur = new Vector3f[ul.length], ll = new Vector3f[ul.length], lr = new Vector3f[ul.length];
		for (int i=0;i<MOUTH_ZS.length;i++) {
			float z=MOUTH_ZS[i]; Vector3f left=lip(z,-1), right=lip(z,1);
			ul[i]=upperPose.last().pose().transformPosition(new Vector3f(left).div(16));
			ur[i]=upperPose.last().pose().transformPosition(new Vector3f(right).div(16));
			ll[i]=lowerPose.last().pose().transformPosition(jawLocal(left,jaw.y).div(16));
			lr[i]=lowerPose.last().pose().transformPosition(jawLocal(right,jaw.y).div(16));
		}
		// Cheek walls cover the rear 68% of the mouth segments, at least one. With n stations that
		// is (n-1)*.68, truncated.
		int cheekEnd = Math.max(1, (int)((MOUTH_ZS.length-1)*.68F));
		for (int i=0;i<cheekEnd;i++) {
			// The tint is graded by i/cheekEnd. The right wall lists its corners in the opposite
			// order.
			surfaceQuad(vertices, state.lightCoords, MarineOralGeometry.cheekTint((float)i/cheekEnd, color), MarineMesh.WHITE, ul[i], ul[i+1], ll[i+1], ll[i]);
			surfaceQuad(vertices, state.lightCoords, MarineOralGeometry.cheekTint((float)i/cheekEnd, color), MarineMesh.WHITE, ur[i+1], ur[i], lr[i], lr[i+1]);
		}
		// This is the back wall across the rear mouth ring. A color of -1 is replaced by a fixed
		// dark shade.
		surfaceQuad(vertices, state.lightCoords, color == -1 ? 0xFF46343E : color, MarineMesh.WHITE, ul[0], ur[0], lr[0], ll[0]);
		Float[] angles = MOUTH_ANGLES;
		// Spans the gap between the upper outline and the lowered jaw outline at the hinge ring,
		// one strip per MOUTH_ANGLES interval.
		for (float z : new float[]{MOUTH_REAR}) for (int i=0;i<angles.length-1;i++) {
			Vector3f p=MarineMesh.point(SKIN,z,angles[i],0), q=MarineMesh.point(SKIN,z,angles[i+1],0);
			Vector3f a=upperPose.last().pose().transformPosition(new Vector3f(p).div(16));
			Vector3f b=upperPose.last().pose().transformPosition(new Vector3f(q).div(16));
			Vector3f c=lowerPose.last().pose().transformPosition(jawLocal(q,jaw.y).div(16));
			Vector3f d=lowerPose.last().pose().transformPosition(jawLocal(p,jaw.y).div(16));
			surfaceQuad(vertices, state.lightCoords, color, MarineMesh.BELLY, a,b,c,d);
		}
	}
	private static void darkQuad(VertexConsumer vertices, int light, int color, Vector3f a, Vector3f b, Vector3f c, Vector3f d) { surfaceQuad(vertices, light, color, MarineMesh.BLACK, a,b,c,d); }
	// Emits the quad on both sides, each nudged slightly along its own normal
	private static void surfaceQuad(VertexConsumer vertices, int light, int color, MarineMesh.Paint paint, Vector3f a, Vector3f b, Vector3f c, Vector3f d) {
		// A fan quad repeats a corner, so when the a-b-c normal degenerates the b-c-d triangle is
		// tried. The quad is dropped if both triangles degenerate.
		Vector3f normal = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a));
		if (normal.lengthSquared() < 1.0E-12F) normal.set(c).sub(b).cross(new Vector3f(d).sub(b));
		if (normal.lengthSquared() < 1.0E-12F) return;
		normal.normalize();
		Vector3f[] points={a,b,c,d};
		// The back copy reverses the winding via (4-i)%4 (a,d,c,b) and flips the normal. Both
		// copies shift .001 along their own normals.
		for (int side:new int[]{1,-1}) for (int i=0;i<4;i++) {
			Vector3f p=points[side>0?i:(4-i)%4];
			// UVs sit at the paint region's center, so the whole quad samples a single texture
			// point.
			vertices.addVertex(p.x+normal.x*side*.001F,p.y+normal.y*side*.001F,p.z+normal.z*side*.001F,color,(paint.u0()+paint.u1())*.5F,(paint.v0()+paint.v1())*.5F,OverlayTexture.NO_OVERLAY,light,normal.x*side,normal.y*side,normal.z*side);
		}
	}
}
