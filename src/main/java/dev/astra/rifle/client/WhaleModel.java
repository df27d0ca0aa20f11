/*
 * Builds a procedural whale mesh for four kinds and animates and draws it. create() lofts
 * elliptical cross-sections from per-kind knot tables into skin, adds surface features, fins and
 * flukes, splits the head into a fixed upper part and a hinged jaw, optionally reshapes everything
 * into calf proportions, and bakes the result into a ModelPart tree. setupAnim poses tail, flukes,
 * flippers, jaw and body from the render state, and every pose and render helper calls it first so
 * jaw.xRot is current. renderGeometry writes vertices directly with per-part tint and then
 * stretches lining quads between lip and throat marker parts so the open mouth has no gaps.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.astra.rifle.WhaleEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Parts are found by the names create() gives them, so renaming a child in the builders needs the
 * matching getChild or hasChild lookup changed too.
 */
public final class WhaleModel extends Model<WhaleRenderer.State> {
    private static final float TAU = (float) (Math.PI * 2.0D);

    private final ModelPart body;
    private final ModelPart tail;
    private final ModelPart flukes;
    private final ModelPart leftFlipper;
    private final ModelPart rightFlipper;
    private final ModelPart jaw;
    private final ModelPart mouthAnchor;
    /**
     * Lip marker parts ordered by rising z from the hinge toward the snout; all four arrays have
     * the same length, and the lower ones are body children that are re-projected through the jaw
     * pose when drawn.
     */
    private final ModelPart[] upperLeft;
    private final ModelPart[] upperRight;
    private final ModelPart[] lowerLeft;
    private final ModelPart[] lowerRight;
    private final ModelPart[] throat;
    private final WhaleEntity.Kind kind;
    private final boolean calf;
    /**
     * Factor mapping the baked rest length onto adultLength(kind), applied to every offset this
     * class exposes.
     */
    private final float lengthScale;
    /**
     * Centre of the rest mesh along z in block units, subtracted so the model is centred
     * lengthwise.
     */
    private final float centerZ;
    /**
     * Measured once in the constructor, before any animation runs, so it reflects the baked rest
     * pose.
     */
    private final MarineMesh.Bounds restBounds;

    public WhaleModel(WhaleEntity.Kind kind) {
        this(kind, false);
    }

    public WhaleModel(WhaleEntity.Kind kind, boolean calf) {
        super(create(kind, calf), RenderTypes::entityCutout);
        this.kind = kind;
        this.calf = calf;
        body = root.getChild("body");
        tail = body.getChild("tail");
        flukes = tail.getChild("flukes");
        leftFlipper = body.getChild("left_flipper");
        rightFlipper = body.getChild("right_flipper");
        jaw = body.getChild("jaw");
        // Only the orca builder creates this child; the carry helpers treat null as having no
        // carry point.
        mouthAnchor = kind == WhaleEntity.Kind.ORCA ? body.getChild("mouth_anchor") : null;
        // Markers are counted by probing names, so they must be numbered contiguously from 0; the
        // first missing index ends the count.
        int lipCount = 0;
        while (body.hasChild("mouth_upper_left_" + lipCount)) lipCount++;
        upperLeft = new ModelPart[lipCount]; upperRight = new ModelPart[lipCount];
        lowerLeft = new ModelPart[lipCount]; lowerRight = new ModelPart[lipCount];
        for (int i = 0; i < lipCount; i++) {
            upperLeft[i] = body.getChild("mouth_upper_left_" + i); upperRight[i] = body.getChild("mouth_upper_right_" + i);
            lowerLeft[i] = body.getChild("mouth_lower_left_" + i); lowerRight[i] = body.getChild("mouth_lower_right_" + i);
        }
        // Throat markers are counted the same way, so a gap in their numbering cuts the array
        // short.
        int throatCount = 0;
        while (body.hasChild("throat_" + throatCount)) throatCount++;
        throat = new ModelPart[throatCount];
        for (int i = 0; i < throat.length; i++) throat[i] = body.getChild("throat_" + i);
        restBounds = MarineMesh.bounds(root);
        centerZ = restBounds.centerZ();
        // For example, a blue whale whose rest mesh measured 12 long would get 24 / 12 = 2, so
        // every later offset is doubled.
        lengthScale = adultLength(kind) / restBounds.length();
    }

    public static float adultLength(WhaleEntity.Kind kind) {
        return switch (kind) {
            case BLUE -> 24F;
            case SPERM -> 18F;
            case HUMPBACK -> 15F;
            case ORCA -> 8F;
        };
    }

    public boolean isCalfModel() {
        return calf;
    }

    /**
     * Returns width, height and length of the rest mesh in the scaled frame; the age factor passed
     * to applyDimensions is not included.
     */
    public float[] geometryDimensions() {
        return new float[]{restBounds.width() * lengthScale, restBounds.height() * lengthScale, restBounds.length() * lengthScale};
    }

    public float[] blowholeOffset() {
        // Every kind defines this child, through blowholes() or directly in sperm(). Positions are
        // stored in 1/16 units; x and y are negated and z is recentred by centerZ, matching the
        // frame set up by applyDimensions.
        ModelPart nozzle = body.getChild("blowhole");
        return new float[]{-nozzle.x / 16F * lengthScale, -nozzle.y / 16F * lengthScale, (nozzle.z / 16F - centerZ) * lengthScale};
    }

    public void applyDimensions(PoseStack matrices, float ageScale) {
        // Scaling comes before the translation, so the -centerZ shift is in unscaled units and the
        // mesh is centred before it grows.
        float scale = lengthScale * ageScale;
        matrices.scale(scale, scale, scale);
        matrices.translate(0.0F, 0.0F, -centerZ);
    }

    /**
     * Places a carried item between the orca's upper and lower jaw; other kinds return without
     * touching the stack.
     */
    public void applyCarriedItemPose(PoseStack matrices, WhaleRenderer.State state) {
        if (mouthAnchor == null) return;
        // Refreshes jaw.xRot so the jaw rotation below matches what is drawn.
        setupAnim(state);
        body.translateAndRotate(matrices);
        mouthAnchor.translateAndRotate(matrices);
        // Offset of the anchor from the jaw hinge in block units, as y and z components.
        float forward = (mouthAnchor.y - jaw.y) / 16F, down = (mouthAnchor.z - jaw.z) / 16F;
        // Rotates that offset about the X axis by the jaw angle, giving where the anchor would be
        // if it rode on the jaw; with xRot 0 this equals the anchor itself.
        float y = jaw.y / 16F + Mth.cos(jaw.xRot) * forward - Mth.sin(jaw.xRot) * down;
        float z = jaw.z / 16F + Mth.sin(jaw.xRot) * forward + Mth.cos(jaw.xRot) * down;
        // Moves halfway from the fixed anchor to its rotated copy, so the item stays centred
        // between the jaws as they open.
        matrices.translate(0F, (y - mouthAnchor.y / 16F) * 0.5F, (z - mouthAnchor.z / 16F) * 0.5F);
        // Feeding lowers the item slightly and swallowing draws it backward; the z shift is
        // divided by lengthScale so it is the same distance for every whale size.
        matrices.translate(0F, -state.feeding * 0.015F, -state.swallow * 0.28F / lengthScale);
        matrices.scale(-1F, -1F, 1F); matrices.rotate(Axis.XP.rotationDegrees(65F)); matrices.rotate(Axis.ZP.rotationDegrees(8F));
        // Swallow shrinks the item: at swallow 1 the size is 0.42 × 0.1 = 0.042 before dividing
        // out lengthScale, which keeps the size independent of the whale's scale.
        float size = 0.42F * (1F - state.swallow * 0.9F) / lengthScale; matrices.scale(size, size, size);
    }

    public float[] carryItemOffset() {
        // Kinds without a mouth anchor report a zero offset.
        if (mouthAnchor == null) return new float[]{0F, 0F, 0F};
        return new float[]{-mouthAnchor.x / 16F * lengthScale, -mouthAnchor.y / 16F * lengthScale, (mouthAnchor.z / 16F - centerZ) * lengthScale};
    }

    /**
     * Mouth position in the same frame as carryItemOffset: baleen and sperm kinds use fixed values
     * per calf flag, while the orca reads its anchor part.
     */
    public float[] mouthOffset() {
        return switch (kind) {
            case BLUE -> new float[]{0F, calf ? -0.28753048F : -0.21928506F, calf ? 11.475802F : 11.585683F};
            case SPERM -> new float[]{0F, calf ? -1.9778166F : -1.5560472F, calf ? 8.666016F : 8.727684F};
            case HUMPBACK -> new float[]{0F, calf ? -0.3960266F : -0.30519852F, calf ? 7.168952F : 7.2356F};
            case ORCA -> carryItemOffset();
        };
    }

    /**
     * Puts the stack at a point between the jaws at the mouth, for content that should move with
     * the bite.
     */
    public void applyPredationPose(PoseStack matrices, WhaleRenderer.State state) {
        setupAnim(state); body.translateAndRotate(matrices); float[] mouth = mouthOffset();
        // Inverts the offset frame of mouthOffset back to body-local block units: y is un-negated
        // and un-scaled, and centerZ is added back to z. The x component is not used.
        float upX = -mouth[1] / lengthScale, upZ = mouth[2] / lengthScale + centerZ;
        float fy = upX - jaw.y / 16F, fz = upZ - jaw.z / 16F;
        // Same rotation about the jaw hinge as in applyCarriedItemPose, giving the mouth point as
        // carried by the lowered jaw.
        float lx = jaw.y / 16F + Mth.cos(jaw.xRot) * fy - Mth.sin(jaw.xRot) * fz;
        float lz = jaw.z / 16F + Mth.sin(jaw.xRot) * fy + Mth.cos(jaw.xRot) * fz;
        // Translates to the midpoint of the upper and rotated lower positions.
        matrices.translate(0F, (upX + lx) * 0.5F, (upZ + lz) * 0.5F);
        // Divides lengthScale out of the stack so content drawn next keeps its own scale.
        matrices.scale(1F / lengthScale, 1F / lengthScale, 1F / lengthScale);
    }

    private static ModelPart create(WhaleEntity.Kind kind, boolean calf) {
        // Geometry is collected in mutable Node trees and only becomes ModelParts in bake().
        Node root = new Node(); Node body = root.child("body", PartPose.ZERO);
        // Each knot row is {z, x radius, y radius, vertical centre}; rows must rise in z because
        // Profile.value scans them in order.
        Profile skin = switch (kind) {
            case BLUE -> new Profile(kind, true, new float[][]{{-65, 19, 16, -1}, {-50, 23, 19, -1}, {-25, 29, 23, 0}, {10, 31.5F, 24.5F, 0}, {45, 31, 23, 0}, {75, 29, 18, 0}, {100, 26, 12, -1}, {122, 21, 6.5F, -1}, {135, 12, 3.4F, 1}, {139, .8F, 1.2F, 1.8F}});
            case SPERM -> new Profile(kind, true, new float[][]{{-44, 12.5F, 12, 0}, {-30, 16, 15, 0}, {-10, 20, 18, 0}, {15, 21, 19, 0}, {38, 23.5F, 21, -2}, {70, 23, 21, -2}, {90, 22, 20, -1}, {96, 20.5F, 18.5F, -1}, {98, 17, 15.5F, -1}});
            case HUMPBACK -> new Profile(kind, true, new float[][]{{-55, 15, 13, 0}, {-40, 22, 19, 0}, {-18, 29, 24, -1}, {10, 30.5F, 25.5F, -1}, {32, 29.5F, 25, -1}, {55, 26, 20, -1}, {75, 22, 14, 0}, {92, 18, 10, 1}, {103, 9, 4.5F, 2}, {106, 1, 1.2F, 2}});
            case ORCA -> new Profile(kind, true, new float[][]{{-31, 10, 9, 0}, {-20, 13, 11, 0}, {0, 15, 13, 0}, {18, 15, 12.7F, -.5F}, {32, 14.5F, 11.8F, -.5F}, {44, 12.8F, 10.2F, -.4F}, {52, 8.7F, 7.8F, 0}, {56, 4, 4, .5F}, {57.5F, .6F, 1.4F, .8F}});
        };
        // The feature builders must run before joinedJaw, which splits every polygon already on
        // the body between the upper head and the jaw; parts added as children, such as fins and
        // tail, are not split.
        switch (kind) { case BLUE -> blue(body, skin); case SPERM -> sperm(body, skin); case HUMPBACK -> humpback(body, skin); case ORCA -> orca(body, skin); }
        // Number of length divisions used to re-loft the skin in joinedJaw.
        int segments = switch (kind) { case BLUE -> 96; case SPERM -> 80; case HUMPBACK -> 80; case ORCA -> 64; };
        // jawZ is the hinge position along the body and jawAngle the angle of the lip line on the
        // skin's cross-section.
        float jawZ = switch (kind) { case BLUE -> 62; case SPERM -> 24; case HUMPBACK -> 45; case ORCA -> 33; };
        float jawAngle = switch (kind) { case BLUE -> .46F; case SPERM -> 1.2F; case HUMPBACK -> .52F; case ORCA -> .48F; };
        joinedJaw(body, skin, segments, jawZ, jawAngle);
        // Calf reshaping runs last so it warps the finished tree, jaw and markers included.
        if (calf) root.calfShape(kind, "", new Vector3f(), new Vector3f());
        return root.bake();
    }

    private static void blue(Node body, Profile skin) {
        eyes(body, skin, 91, .10F, 1.5F); mouth(body, skin, 79, 134, .46F, 24); grooves(body, skin, 8, 121, 11, .58F);
        blowholes(body, skin, 54, true); dorsal(body, skin, -49, 16, 13, 2.4F); pectorals(body, -26, 8, 45, 38, 12, .20F, false);
        // Tail knots run from the fluke end at their first row up to 0 at the join, placed at the
        // head profile's start.
        caudal(body, WhaleEntity.Kind.BLUE, -65, new float[][]{{-62, 4.5F, 3, 0}, {-45, 8, 6, -1}, {-23, 13.5F, 11, -1}, {0, 19, 16, -1}}, 22, 42, 29);
    }

    private static void orca(Node body, Profile skin) {
        eyes(body, skin, 41, .12F, 1.1F); mouth(body, skin, 35, 54, .48F, 16);
        // One white patch on each side, mirrored by using angle a and π − a.
        for (int side : new int[]{-1, 1}) { float a = side > 0 ? -.32F : (float) Math.PI + .32F; patch(body, skin, 30, a, 7.6F, .20F, .2F, Paint.WHITE, 24); }
        patch(body, skin, -17, (float) Math.PI * 1.5F, 11, .72F, .16F, Paint.SADDLE, 24);
        // The tame marker hangs off the dorsal fin so it follows the fin; renderGeometry skips it
        // unless the state is tame.
        blowholes(body, skin, 20, false); dorsal(body, skin, -5, 20, 27, 2.8F); Node marker = body.children.get("dorsal").child("tame_marker", PartPose.ZERO);
        for (int side : new int[]{-1, 1}) marker.add(ellipsoid(side * 1.35F, -6, 1.7F, .23F, 1.05F, 1.35F, Paint.SADDLE, 4, 10));
        // The anchor sits on the lip line (angle .48, the orca's jaw angle) at the snout tip, the
        // profile's last z.
        Vector3f contact = skin.point(57.5F, .48F, 0); body.child("mouth_anchor", PartPose.offset(0, contact.y, 57.5F)); pectorals(body, -12, 7, 23, 21, 14, .25F, false);
        caudal(body, WhaleEntity.Kind.ORCA, -31, new float[][]{{-22, 3.3F, 2.5F, 0}, {-13, 5.3F, 4.7F, 0}, {0, 10, 9, 0}}, 14, 20, 14);
    }

    private static void sperm(Node body, Profile skin) {
        eyes(body, skin, 36, .35F, 1.5F);
        // Per side: a long seam, six short wrinkle strips at z −26, −17, −8, 1, 10 and 19, and a
        // scar strip.
        for (int side : new int[]{-1, 1}) { float angle = side > 0 ? 1.2F : (float) Math.PI - 1.2F; ribbon(body, skin, 37, 95, angle, .017F, .25F, Paint.SEAM, 24); for (int z = -26; z <= 19; z += 9) crossRibbon(body, skin, z, side > 0 ? -.6F : (float) Math.PI - .6F, 1.1F, .2F, Paint.WRINKLE, 6); ribbon(body, skin, 48, 70, side > 0 ? -.27F : (float) Math.PI + .27F, .014F, .18F, Paint.SCAR, 10); }
        // The sperm whale gets a single off-centre blowhole, so it places its own nozzle marker
        // instead of calling blowholes().
        patch(body, skin, 82, 4.272389F, 3, .07F, .2F, Paint.BLACK, 16); Vector3f hole = skin.point(82, 4.272389F, .20F); body.child("blowhole", PartPose.offset(hole.x, hole.y, hole.z));
        // Knuckles at z −39, −47 and −55 shrink in width by .5 each; z values before the profile
        // start read the first knot, since value() clamps there.
        dorsal(body, skin, -29, 17, 8, 4); for (int i = 0; i < 3; i++) { float local = -39 - i * 8; float y = skin.point(local, (float) Math.PI * 1.5F, 0).y; body.add(ellipsoid(0, y + 1, local, 3.5F - i * .5F, 3, 4, Paint.SKIN, 4, 8)); }
        pectorals(body, -18, 10, 23, 20, 14, .22F, false); caudal(body, WhaleEntity.Kind.SPERM, -44, new float[][]{{-40, 3.8F, 2.8F, 0}, {-28, 6.5F, 5.5F, 0}, {-12, 9.5F, 8.5F, 0}, {0, 12.5F, 12, 0}}, 18, 30, 20);
    }

    private static void humpback(Node body, Profile skin) {
        eyes(body, skin, 58, .16F, 1.4F); mouth(body, skin, 67, 102, .52F, 22); grooves(body, skin, 0, 94, 9, .62F); blowholes(body, skin, 38, true);
        // A 5 × 3 grid of bumps over the snout top: angle 1.5π gives sine −1, the most negative y,
        // which is the top line, and columns step .44 radians to either side.
        for (int row = 0; row < 5; row++) { float z = 64 + row * 7; for (int column = -1; column <= 1; column++) { Vector3f p = skin.point(z, (float) Math.PI * 1.5F + column * .44F, .4F); body.add(ellipsoid(p.x, p.y, p.z, 1.6F, 1.4F, 1.8F, Paint.SCAR, 3, 8)); } }
        // A raised hump on the back, sitting 1.5 units below the top line at z −25.
        float humpY = skin.point(-25, (float) Math.PI * 1.5F, 0).y; body.add(ellipsoid(0, humpY + 1.5F, -25, 8, 4.5F, 12, Paint.SKIN, 5, 10));
        dorsal(body, skin, -26, 16, 15, 3); pectorals(body, -27, 8, 34, 65, 16, .22F, true);
        caudal(body, WhaleEntity.Kind.HUMPBACK, -55, new float[][]{{-48, 4, 3, 0}, {-33, 7, 6, 0}, {-16, 12, 10, 0}, {0, 16, 14, 0}}, 20, 34, 22);
    }

    private static void joinedJaw(Node body, Profile skin, int segments, float hinge, float angle) {
        // The hinge pivot sits on the midline at the lip line's height for the hinge z.
        Vector3f pivot = new Vector3f(0, skin.point(hinge, angle, 0).y, hinge);
        Node jaw = body.child("jaw", PartPose.offset(pivot.x, pivot.y, pivot.z));
        List<ModelPart.Polygon> fixed = new ArrayList<>();
        List<ModelPart.Polygon> moving = new ArrayList<>();
        // Each face is classified by the average of its four corners: ahead of the hinge and below
        // the lip line (larger y) means it moves with the jaw.
        for (ModelPart.Cube cube : body.cubes) for (ModelPart.Polygon face : cube.polygons) {
            Vector3f c = new Vector3f();
            for (ModelPart.Vertex v : face.vertices()) c.add(v.x(), v.y(), v.z());
            c.mul(.25F);
            if (c.z > hinge && c.y > skin.point(c.z, angle, 0).y) moving.add(face); else fixed.add(face);
        }
        // The skin is rebuilt rather than reused so that quad edges fall exactly on the hinge ring
        // and the lip line.
        body.cubes.clear();
        TreeSet<Float> zs = new TreeSet<>();
        // TreeSet both sorts and removes duplicates, so adding the hinge z adds a ring only when
        // no existing station already lands on it.
        for (int i = 0; i <= segments; i++) zs.add(Mth.lerp(i / (float) segments, skin.start(), skin.end()));
        zs.add(hinge);
        TreeSet<Float> angles = new TreeSet<>();
        // Angle stations 0 through TAU in 33 steps; both 0 and TAU are kept so the last quad
        // closes the loop.
        for (int i = 0; i <= 32; i++) angles.add(TAU * i / 32F);
        // The two lip angles are added as stations so no quad straddles the jaw edge.
        angles.add(angle); angles.add((float) Math.PI - angle);
        List<Float> zList = new ArrayList<>(zs);
        List<Float> angleList = new ArrayList<>(angles);
        for (int r = 0; r < zList.size() - 1; r++) for (int t = 0; t < angleList.size() - 1; t++) {
            float z0 = zList.get(r), z1 = zList.get(r + 1), a0 = angleList.get(t), a1 = angleList.get(t + 1);
            // The lower band lies between angle and π − angle, where the sine is positive, so it
            // is the belly side between the lips.
            boolean lower = z0 >= hinge && a0 >= angle && a1 <= (float) Math.PI - angle;
            // u runs along the length as a fraction of the profile and v around the section as a
            // fraction of a turn.
            add(lower ? moving : fixed, skin.point(z0, a0, 0), skin.point(z0, a1, 0), skin.point(z1, a1, 0), skin.point(z1, a0, 0),
                    pigment(skin.kind, (z0 + z1) * .5F, (a0 + a1) * .5F), (z0 - skin.start()) / (skin.end() - skin.start()), a0 / TAU,
                    (z1 - skin.start()) / (skin.end() - skin.start()), a1 / TAU, null);
        }
        // The rear cap stays on the body; the front cap below is split along the lip line like the
        // side wall.
        cap(fixed, skin, skin.start(), 32, -1, Paint.SKIN); float end = skin.end(); float y = skin.point(end, angle, 0).y;
        for (int t = 0; t < angleList.size() - 1; t++) {
            float a0 = angleList.get(t), a1 = angleList.get(t + 1); boolean lower = a0 >= angle && a1 <= (float) Math.PI - angle;
            Vector3f c = new Vector3f(0, y, end);
            // The front cap is a fan of quads whose first and last corners are the centre, facing
            // +z.
            add(lower ? moving : fixed, c, skin.point(end, a0, 0), skin.point(end, a1, 0), c, pigment(skin.kind, end, (a0 + a1) * .5F), 0, 0, 1, 1, new Vector3f(0, 0, 1));
        }
        // Jaw faces are moved into pivot-relative coordinates because the jaw node itself is
        // offset to the pivot.
        body.add(fixed); jaw.add(shifted(moving, pivot));
        // Lip stations are the sorted ring positions from the hinge forward, so index 0 is the
        // hinge.
        List<Float> lipZs = zList.stream().filter(z -> z >= hinge).toList();
        float[] oralZs = new float[lipZs.size()];
        for (int i = 0; i < oralZs.length; i++) oralZs[i] = lipZs.get(i);
        // Baleen kinds get the taller oral height and opposite flags for baleen and teeth.
        boolean baleenWhale = skin.kind == WhaleEntity.Kind.BLUE || skin.kind == WhaleEntity.Kind.HUMPBACK;
        float oralHeight = baleenWhale ? 2.4F : 1.2F;
        MarineOralGeometry.Parts oral = MarineOralGeometry.create((lipZ, side) -> skin.point(lipZ, side > 0 ? angle : (float) Math.PI - angle, 0),
                oralZs, pivot, (Paint.WHITE.u0 + Paint.WHITE.u1) * .5F, (Paint.WHITE.v0 + Paint.WHITE.v1) * .5F, oralHeight, baleenWhale, !baleenWhale);
        // Pieces attached to the jaw rotate with it; palate, upper gum and baleen stay on the
        // body.
        jaw.child("tongue", PartPose.ZERO).add(oral.tongue()); jaw.child("tongue_groove", PartPose.ZERO).add(oral.groove());
        jaw.child("mouth_floor", PartPose.ZERO).add(oral.floor()); body.child("palate", PartPose.ZERO).add(oral.palate());
        body.child("upper_gum", PartPose.ZERO).add(oral.upperGum()); jaw.child("lower_gum", PartPose.ZERO).add(oral.lowerGum());
        body.child("baleen", PartPose.ZERO).add(oral.baleen()); jaw.child("oral_teeth", PartPose.ZERO).add(oral.teeth());
        // Only the orca also gets upper teeth, built from the lower set and kept on the body.
        if (skin.kind == WhaleEntity.Kind.ORCA) body.child("oral_teeth_upper", PartPose.ZERO).add(MarineOralGeometry.upperTeeth(oral.teeth(), (lipZ, side) -> skin.point(lipZ, side > 0 ? angle : (float) Math.PI - angle, 0), pivot));
        for (int i = 0; i < lipZs.size(); i++) {
            float lipZ = lipZs.get(i);
            for (int side : new int[]{-1, 1}) {
                Vector3f p = skin.point(lipZ, side > 0 ? angle : (float) Math.PI - angle, 0);
                // Upper and lower markers start at the same point; lower ones are later shifted
                // relative to the jaw pivot and turned by the jaw pose in renderMouthInterior.
                lipMarker(body, "upper", side, i, p); lipMarker(body, "lower", side, i, p);
            }
        }
        // Throat markers are the angle stations inside the lower band at the hinge ring, including
        // both lip angles.
        List<Float> throatAngles = angleList.stream().filter(a -> a >= angle && a <= (float) Math.PI - angle).toList();
        for (int i = 0; i < throatAngles.size(); i++) { Vector3f p = skin.point(hinge, throatAngles.get(i), 0); body.child("throat_" + i, PartPose.offset(p.x, p.y, p.z)); }
    }

    private static void lipMarker(Node body, String lip, int side, int index, Vector3f p) {
        // Names must match the pattern the constructor probes for.
        body.child("mouth_" + lip + "_" + (side < 0 ? "left_" : "right_") + index, PartPose.offset(p.x, p.y, p.z));
    }

    /**
     * Pure translation, so each normal is copied unchanged.
     */
    private static List<ModelPart.Polygon> shifted(List<ModelPart.Polygon> faces, Vector3f pivot) {
        List<ModelPart.Polygon> output = new ArrayList<>();
        for (ModelPart.Polygon face : faces) {
            ModelPart.Vertex[] vertices = new ModelPart.Vertex[4];
            for (int i = 0; i < 4; i++) { ModelPart.Vertex v = face.vertices()[i]; vertices[i] = new ModelPart.Vertex(v.x() - pivot.x, v.y() - pivot.y, v.z() - pivot.z, v.u(), v.v()); }
            output.add(new ModelPart.Polygon(vertices, new Vector3f(face.normal())));
        }
        return output;
    }

    /**
     * Sweeps the profile into rings × sides quads plus both end caps.
     */
    private static List<ModelPart.Polygon> loft(Profile profile, int rings, int sides, boolean markings) {
        List<ModelPart.Polygon> faces = new ArrayList<>();
        for (int ring = 0; ring < rings; ring++) {
            float z0 = Mth.lerp(ring / (float) rings, profile.start(), profile.end());
            float z1 = Mth.lerp((ring + 1) / (float) rings, profile.start(), profile.end());
            for (int side = 0; side < sides; side++) {
                float a0 = TAU * side / sides, a1 = TAU * (side + 1) / sides;
                // Without markings every side quad uses the belly paint.
                Paint paint = markings ? pigment(profile.kind, (z0 + z1) * .5F, (a0 + a1) * .5F) : Paint.BELLY;
                float u0 = (z0 - profile.start()) / (profile.end() - profile.start()), u1 = (z1 - profile.start()) / (profile.end() - profile.start());
                add(faces, profile.point(z0, a0, 0), profile.point(z0, a1, 0), profile.point(z1, a1, 0), profile.point(z1, a0, 0), paint, u0, side / (float) sides, u1, (side + 1) / (float) sides, null);
            }
        }
        // The start cap faces −z and the end cap +z.
        cap(faces, profile, profile.start(), sides, -1, Paint.SKIN); cap(faces, profile, profile.end(), sides, 1, markings ? Paint.SKIN : Paint.BELLY);
        return faces;
    }

    /**
     * The sine of the angle grows toward the belly, reaching 1 at the bottom line.
     */
    private static Paint pigment(WhaleEntity.Kind kind, float z, float angle) {
        float lower = Mth.sin(angle);
        return switch (kind) {
            case BLUE -> z > -38 && z < 134 && lower > .68F ? Paint.BELLY : Paint.SKIN;
            case SPERM -> Paint.SKIN;
            case HUMPBACK -> z > -38 && z < 104 && lower > .38F ? Paint.BELLY : Paint.SKIN;
            // Orca white: the belly forward of z −24, plus a band over the flanks between z −18
            // and −2.
            case ORCA -> z > -24 && lower > .65F || z > -18 && z < -2 && lower > -.08F && lower < .77F ? Paint.WHITE : Paint.SKIN;
        };
    }

    private static void cap(List<ModelPart.Polygon> faces, Profile profile, float z, int sides, int direction, Paint paint) {
        // The cap centre sits on the profile's vertical centre at that z.
        Vector3f center = new Vector3f(0, profile.value(z, 3), z);
        for (int side = 0; side < sides; side++) add(faces, center, profile.point(z, TAU * side / sides, 0), profile.point(z, TAU * (side + 1) / sides, 0), center, paint, 0, 0, 1, 1, new Vector3f(0, 0, direction));
    }

    private static void pectorals(Node body, float leftX, float y, float z, float length, float depth, float droop, boolean ivory) {
        for (int side : new int[]{-1, 1}) {
            // side −1 is the left flipper at x = leftX, side 1 mirrors it; yaw and roll are
            // mirrored by side too.
            Node fin = body.child(side < 0 ? "left_flipper" : "right_flipper", PartPose.offsetAndRotation(side * -leftX, y, z, 0, side * -.11F, side * droop));
            fin.add(foil(side, length, depth, ivory ? 18 : 12, false, ivory));
            if (ivory) for (int i = 0; i < 6; i++) {
                // Six knobs along the leading edge at t = .13 to .78 in .13 steps.
                float t = .13F + i * .13F;
                // Same leading-edge z that foilPoint gives at angle 0, so the knobs ride the edge.
                float front = -depth * .58F * t + foilDepth(t, depth, false);
                fin.add(ellipsoid(side * length * t, 0, front, 1.4F, 1.1F, 1.7F, Paint.BELLY, 3, 6));
            }
        }
    }

    private static void caudal(Node body, WhaleEntity.Kind kind, float z, float[][] points, int rings, float halfSpan, float depth) {
        // The tail pivot sits at the head profile's start so setupAnim's tail rotation swings the
        // whole tail from there.
        Node tail = body.child("tail", PartPose.offset(0, 0, z)); Profile profile = new Profile(kind, false, points);
        // Flukes hang from the tail profile's start, its far end, so they bend on top of the tail
        // swing.
        tail.add(loft(profile, rings, 10, true)); Node flukes = tail.child("flukes", PartPose.offset(0, 0, profile.start()));
        for (int side : new int[]{-1, 1}) flukes.add(foil(side, halfSpan, depth, 12, true, kind == WhaleEntity.Kind.HUMPBACK));
    }

    /**
     * Half chord at span fraction t. For a flipper, t = 0 gives .43 × depth and t = 1 gives (.43 −
     * .40) × depth = .03 × depth, so the fin narrows toward the tip.
     */
    private static float foilDepth(float t, float depth, boolean fluke) {
        return depth * (fluke ? .34F + .23F * Mth.sin(t * (float) Math.PI) - .32F * t * t : .43F + .18F * Mth.sin(t * (float) Math.PI) - .40F * t * t);
    }

    private static Vector3f foilPoint(int side, float length, float depth, boolean fluke, float t, float a) {
        // Thickness falls to 16% at the tip; sweep moves the chord centre backward as t grows.
        float thick = (fluke ? 2.1F : 2.4F) * (1 - .84F * t);
        float sweep = -depth * (fluke ? .62F : .58F) * t;
        // The cross-section is an ellipse in y and z traced by angle a, with a slight upward curl
        // of t² × .6.
        return new Vector3f(side * length * t, thick * Mth.sin(a) + t * t * .6F, sweep + foilDepth(t, depth, fluke) * Mth.cos(a));
    }

    private static List<ModelPart.Polygon> foil(int side, float length, float depth, int rings, boolean fluke, boolean ivory) {
        List<ModelPart.Polygon> faces = new ArrayList<>();
        for (int ring = 0; ring < rings; ring++) { float t0 = ring / (float) rings, t1 = (ring + 1) / (float) rings;
            for (int segment = 0; segment < 8; segment++) { float a0 = TAU * segment / 8, a1 = TAU * (segment + 1) / 8; float angle = (a0 + a1) * .5F;
                // Ivory flukes are belly-coloured on the lower surface; ivory flippers are
                // belly-coloured except near the edges (|cos| ≥ .96) and on the first ring, where
                // t1 ≤ .08.
                Paint paint = ivory && (fluke ? Mth.sin(angle) > 0 : t1 > .08F && Math.abs(Mth.cos(angle)) < .96F) ? Paint.BELLY : Paint.FIN;
                add(faces, foilPoint(side, length, depth, fluke, t0, a0), foilPoint(side, length, depth, fluke, t0, a1), foilPoint(side, length, depth, fluke, t1, a1), foilPoint(side, length, depth, fluke, t1, a0), paint, t0, segment / 8F, t1, (segment + 1) / 8F, new Vector3f(0, Mth.sin(angle), Mth.cos(angle)));
            }
        }
        // The tip is closed by a fan whose centre lies on the sweep line at full span.
        Vector3f center = foilPoint(side, length, depth, fluke, 1, 0); center.z = -depth * (fluke ? .62F : .58F);
        for (int i = 0; i < 8; i++) add(faces, center, foilPoint(side, length, depth, fluke, 1, TAU * i / 8), foilPoint(side, length, depth, fluke, 1, TAU * (i + 1) / 8), center, Paint.FIN, 0, 0, 1, 1, new Vector3f(side, 0, 0));
        return faces;
    }

    private static void dorsal(Node body, Profile skin, float z, float depth, float height, float width) {
        // The base sits .8 units below the top line so it sinks into the body.
        float y = skin.point(z, (float) Math.PI * 1.5F, 0).y + .8F; Node fin = body.child("dorsal", PartPose.offset(0, y, z));
        // Outline points are (z, y) pairs running from the front base over the tip at y = −height
        // and back down to the rear base.
        float[][] outline = {{depth * .52F, .8F}, {depth * .39F, -height * .25F}, {depth * .12F, -height * .69F}, {-depth * .10F, -height}, {-depth * .19F, -height * .93F}, {-depth * .23F, -height * .43F}, {-depth * .49F, -height * .06F}, {-depth * .54F, .8F}};
        List<ModelPart.Polygon> faces = new ArrayList<>();
        // Each side is a fan from a centre set inward in x and a quarter of the height up.
        for (int side : new int[]{-1, 1}) { Vector3f center = new Vector3f(side * width * .30F, -height * .24F, 0);
            for (int i = 0; i < outline.length; i++) { float[] a = outline[i], b = outline[(i + 1) % outline.length];
                // Thickness tapers with height: at the tip y = −height gives a half-width of width
                // × .5 × .35.
                Vector3f p0 = new Vector3f(side * width * .5F * (1 + a[1] / height * .65F), a[1], a[0]), p1 = new Vector3f(side * width * .5F * (1 + b[1] / height * .65F), b[1], b[0]);
                add(faces, center, p0, p1, center, Paint.FIN, 0, 0, 1, 1, new Vector3f(side, 0, 0));
                // The edge strip joining both sides is added once, while building the positive
                // side.
                if (side > 0) add(faces, p0, new Vector3f(-p0.x, p0.y, p0.z), new Vector3f(-p1.x, p1.y, p1.z), p1, Paint.FIN, 0, 0, 1, 1, null);
            }
        }
        fin.add(faces);
    }

    private static void eyes(Node body, Profile skin, float z, float angle, float size) {
        // Dividing the size by the y radius turns a distance along the skin into an angle, so eyes
        // keep their size on bodies of any girth.
        for (int side : new int[]{-1, 1}) { float a = side > 0 ? angle : (float) Math.PI - angle; float radius = size / skin.value(z, 2);
            // Three patches with rising offsets .23, .34 and .45 stack a wrinkle ring, a dark eye
            // and a small highlight, each drawn above the one before.
            patch(body, skin, z, a, size * 1.18F, radius * 1.18F, .23F, Paint.WRINKLE, 16); patch(body, skin, z, a, size, radius, .34F, Paint.BLACK, 20); patch(body, skin, z + size * .32F, a - radius * .32F, size * .23F, radius * .23F, .45F, Paint.WHITE, 8);
        }
    }

    private static void blowholes(Node body, Profile skin, float z, boolean paired) {
        // The marker sits on the top line, lifted .18 off the skin.
        Vector3f nozzle = skin.point(z, (float) Math.PI * 1.5F, .18F); body.child("blowhole", PartPose.offset(nozzle.x, nozzle.y, nozzle.z));
        // Paired nostrils sit .075 radians to either side of the top line; a single one sits on
        // it.
        for (int i = 0; i < (paired ? 2 : 1); i++) patch(body, skin, z, (float) Math.PI * 1.5F + (paired ? i == 0 ? -.075F : .075F : 0), paired ? 2.7F : 1.8F, .036F, .18F, Paint.BLACK, 16);
    }

    private static void mouth(Node body, Profile skin, float start, float end, float angle, int segments) {
        // One seam on each lip angle.
        ribbon(body, skin, start, end, angle, .018F, .20F, Paint.SEAM, segments); ribbon(body, skin, start, end, (float) Math.PI - angle, .018F, .20F, Paint.SEAM, segments);
    }

    private static void grooves(Node body, Profile skin, float start, float end, int count, float spread) {
        // Seams fan across the belly around π/2. Each is shortened by 1.2 per step from the
        // middle; with 8 grooves ending at 121, i = 0 ends at 121 − 4 × 1.2 = 116.2 and i = 4 at
        // 121.
        for (int i = 0; i < count; i++) { float angle = (float) Math.PI / 2 + Mth.lerp(i / (float) (count - 1), -spread, spread); ribbon(body, skin, start, end - Math.abs(i - count * .5F) * 1.2F, angle, .011F, .18F, Paint.SEAM, 20); }
    }

    /**
     * Strip along z at a fixed angle, halfWidth radians wide, lifted offset units off the skin.
     */
    private static void ribbon(Node node, Profile skin, float start, float end, float angle, float halfWidth, float offset, Paint paint, int segments) {
        List<ModelPart.Polygon> faces = new ArrayList<>();
        for (int i = 0; i < segments; i++) { float z0 = Mth.lerp(i / (float) segments, start, end), z1 = Mth.lerp((i + 1) / (float) segments, start, end);
            add(faces, skin.point(z0, angle - halfWidth, offset), skin.point(z0, angle + halfWidth, offset), skin.point(z1, angle + halfWidth, offset), skin.point(z1, angle - halfWidth, offset), paint, i / (float) segments, 0, (i + 1) / (float) segments, 1, null);
        }
        node.add(faces);
    }

    private static void crossRibbon(Node node, Profile skin, float z, float angle, float length, float offset, Paint paint, int segments) {
        List<ModelPart.Polygon> faces = new ArrayList<>();
        // Strip across angles at a fixed z, .44 units long in z.
        for (int i = 0; i < segments; i++) { float a0 = angle + length * i / segments, a1 = angle + length * (i + 1) / segments;
            add(faces, skin.point(z - .22F, a0, offset), skin.point(z - .22F, a1, offset), skin.point(z + .22F, a1, offset), skin.point(z + .22F, a0, offset), paint, 0, 0, 1, 1, null);
        }
        node.add(faces);
    }

    private static void patch(Node node, Profile skin, float z, float angle, float radiusZ, float radiusAngle, float offset, Paint paint, int segments) {
        List<ModelPart.Polygon> faces = new ArrayList<>();
        // Wider patches get more rings: above .45 radians, 6; above .12, 3; otherwise 1.
        int radial = radiusAngle > .45F ? 6 : radiusAngle > .12F ? 3 : 1;
        for (int ring = 0; ring < radial; ring++) { float r0 = ring / (float) radial, r1 = (ring + 1) / (float) radial;
            for (int i = 0; i < segments; i++) { float a0 = TAU * i / segments, a1 = TAU * (i + 1) / segments;
                // Points are laid out as an ellipse in (z, angle) space and then mapped onto the
                // skin. The inner ring at r0 = 0 makes two corners coincide, which add() handles
                // with its fallback normal.
                add(faces, skin.point(z + Mth.cos(a0) * radiusZ * r0, angle + Mth.sin(a0) * radiusAngle * r0, offset), skin.point(z + Mth.cos(a1) * radiusZ * r0, angle + Mth.sin(a1) * radiusAngle * r0, offset),
                        skin.point(z + Mth.cos(a1) * radiusZ * r1, angle + Mth.sin(a1) * radiusAngle * r1, offset), skin.point(z + Mth.cos(a0) * radiusZ * r1, angle + Mth.sin(a0) * radiusAngle * r1, offset),
                        paint, r0, i / (float) segments, r1, (i + 1) / (float) segments, new Vector3f(Mth.cos(angle), Mth.sin(angle), 0));
            }
        }
        node.add(faces);
    }

    private static List<ModelPart.Polygon> ellipsoid(float x, float y, float z, float rx, float ry, float rz, Paint paint, int rows, int sides) {
        List<ModelPart.Polygon> faces = new ArrayList<>();
        // Rows run from the bottom pole at −π/2 to the top at π/2.
        for (int row = 0; row < rows; row++) { float a0 = -1.57079632679F + (float) Math.PI * row / rows; float a1 = -1.57079632679F + (float) Math.PI * (row + 1) / rows;
            for (int side = 0; side < sides; side++) { float b0 = TAU * side / sides, b1 = TAU * (side + 1) / sides;
                Vector3f p0 = ballPoint(x, y, z, rx, ry, rz, a0, b0), p1 = ballPoint(x, y, z, rx, ry, rz, a0, b1), p2 = ballPoint(x, y, z, rx, ry, rz, a1, b1), p3 = ballPoint(x, y, z, rx, ry, rz, a1, b0);
                // The direction from the centre to a corner is the outward hint, so every face
                // ends up facing away from the centre.
                add(faces, p0, p1, p2, p3, paint, 0, 0, 1, 1, new Vector3f(p2).sub(x, y, z));
            }
        }
        return faces;
    }

    private static Vector3f ballPoint(float x, float y, float z, float rx, float ry, float rz, float a, float b) {
        return new Vector3f(x + rx * Mth.cos(a) * Mth.cos(b), y + ry * Mth.sin(a), z + rz * Mth.cos(a) * Mth.sin(b));
    }

    /**
     * Pixel rectangles on a 512 × 512 texture, stored as 0–1 UV bounds.
     */
    private enum Paint {
        SKIN(0, 0, 370, 294), FIN(0, 220, 170, 294),
        BELLY(0, 320, 370, 438), WHITE(400, 320, 504, 343), SADDLE(400, 352, 504, 380),
        BLACK(400, 400, 504, 420), SEAM(400, 432, 504, 445), WRINKLE(400, 448, 504, 460), SCAR(400, 464, 504, 496);

        final float u0, v0, u1, v1;
        Paint(float u0, float v0, float u1, float v1) { this.u0 = u0 / 512F; this.v0 = v0 / 512F; this.u1 = u1 / 512F; this.v1 = v1 / 512F; }
    }

    private static void add(List<ModelPart.Polygon> faces, Vector3f a, Vector3f b, Vector3f c, Vector3f d, Paint paint, float u0, float v0, float u1, float v1, Vector3f outward) {
        // The normal comes from the first triangle a-b-c; if a and b coincide, as in fans and pole
        // rows, the second triangle b-c-d is used, and a quad degenerate in both is dropped.
        Vector3f normal = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a));
        if (normal.lengthSquared() < 1.0e-10F) { normal = new Vector3f(c).sub(b).cross(new Vector3f(d).sub(b)); if (normal.lengthSquared() < 1.0e-10F) return; }
        normal.normalize();
        // Corner UVs follow a=(u0,v0), b=(u0,v1), c=(u1,v1), d=(u1,v0) inside the paint rectangle.
        ModelPart.Vertex[] vertices = {vertex(a, paint, u0, v0), vertex(b, paint, u0, v1), vertex(c, paint, u1, v1), vertex(d, paint, u1, v0)};
        // When an outward hint is given and the normal opposes it, the corner order is reversed
        // and the normal negated so the face points outward; with a null hint the given winding
        // decides.
        if (outward != null && normal.dot(outward) < 0) { vertices = new ModelPart.Vertex[]{vertices[3], vertices[2], vertices[1], vertices[0]}; normal.negate(); }
        faces.add(new ModelPart.Polygon(vertices, normal));
    }

    private static ModelPart.Vertex vertex(Vector3f p, Paint paint, float u, float v) {
        return new ModelPart.Vertex(p.x, p.y, p.z, Mth.lerp(u, paint.u0, paint.u1), Mth.lerp(v, paint.v0, paint.v1));
    }

    /**
     * head selects the head-only shaping in point(); knot rows must rise in z.
     */
    private record Profile(WhaleEntity.Kind kind, boolean head, float[][] knots) {
        float start() { return knots[0][0]; }
        float end() { return knots[knots.length - 1][0]; }

        /**
         * Cubic Hermite interpolation with slopes taken from neighbouring knots and one-sided
         * slopes at the ends. Example for the blue head, column 1 at z −57.5: t = .5, slopes 4/15
         * and .25, giving .5 × 19 + .125 × 15 × 4/15 + .5 × 23 − .125 × 15 × .25 ≈ 21.03.
         */
        float value(float z, int column) {
            if (z <= start()) return knots[0][column]; if (z >= end()) return knots[knots.length - 1][column];
            // Linear scan for the segment; the earlier range checks guarantee it stops before the
            // last knot.
            int low = 0; while (z > knots[low + 1][0]) low++;
            int high = low + 1; int before = Math.max(0, low - 1), after = Math.min(knots.length - 1, high + 1);
            float length = knots[high][0] - knots[low][0]; float t = (z - knots[low][0]) / length;
            float m0 = (knots[high][column] - knots[before][column]) / (knots[high][0] - knots[before][0]);
            float m1 = (knots[after][column] - knots[low][column]) / (knots[after][0] - knots[low][0]);
            float t2 = t * t, t3 = t2 * t;
            float value = (2 * t3 - 3 * t2 + 1) * knots[low][column] + (t3 - 2 * t2 + t) * length * m0 + (-2 * t3 + 3 * t2) * knots[high][column] + (t3 - t2) * length * m1;
            // Radii are floored at .2 so point() never divides by zero; the vertical centre may be
            // negative and is left unclamped.
            return column == 3 ? value : Math.max(.2F, value);
        }

        Vector3f point(float z, float angle, float offset) {
            float rx = value(z, 1), ry = value(z, 2), cy = value(z, 3);
            // The sperm head turns boxy: the exponent falls from 1 at z 24 to .61 at z 46, so at z
            // 35 it is 1 + .5 × (.61 − 1) = .805.
            float power = head && kind == WhaleEntity.Kind.SPERM ? Mth.lerp(Mth.clamp((z - 24) / 22, 0, 1), 1, .61F) : 1;
            // Signed powers of cos and sin give a superellipse that is a plain ellipse when the
            // power is 1.
            float ca = Mth.cos(angle), sa = Mth.sin(angle); float x = rx * Math.copySign((float) Math.pow(Math.abs(ca), power), ca);
            float y = ry * Math.copySign((float) Math.pow(Math.abs(sa), power), sa);
            // The orca's lower snout is flattened to 72% of its height between z 32 and 39.
            if (head && kind == WhaleEntity.Kind.ORCA && z > 32 && sa > 0) y *= Mth.lerp(Mth.clamp((z - 32) / 7, 0, 1), 1, .72F);
            // The gradient of the ellipse gives the outward direction used to lift features off
            // the skin by offset.
            Vector3f normal = new Vector3f(x / (rx * rx), y / (ry * ry), 0).normalize();
            return new Vector3f(x + normal.x * offset, cy + y + normal.y * offset, z);
        }
    }

    private static final class Node {
        final List<ModelPart.Cube> cubes = new ArrayList<>();
        /**
         * Insertion order is kept so baked children and calf recursion follow build order.
         */
        final LinkedHashMap<String, Node> children = new LinkedHashMap<>();
        PartPose pose = PartPose.ZERO;

        Node child(String name, PartPose pose) { Node node = new Node(); node.pose = pose; children.put(name, node); return node; }

        void add(List<ModelPart.Polygon> faces) {
            Direction[] directions = Direction.values();
            // Faces are packed six to a cube; the enabled set sizes each cube to count polygon
            // slots, which are then overwritten with the real faces.
            for (int i = 0; i < faces.size(); i += 6) {
                int count = Math.min(6, faces.size() - i); EnumSet<Direction> enabled = EnumSet.noneOf(Direction.class);
                for (int j = 0; j < count; j++) enabled.add(directions[j]);
                float minX = Float.POSITIVE_INFINITY, minY = minX, minZ = minX, maxX = Float.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;
                for (int j = 0; j < count; j++) for (ModelPart.Vertex v : faces.get(i + j).vertices()) {
                    minX = Math.min(minX, v.x()); minY = Math.min(minY, v.y()); minZ = Math.min(minZ, v.z());
                    maxX = Math.max(maxX, v.x()); maxY = Math.max(maxY, v.y()); maxZ = Math.max(maxZ, v.z());
                }
                // The cube's bounds are fitted to the vertices of its faces; the 512 texture size
                // matches the Paint rectangles.
                ModelPart.Cube cube = new ModelPart.Cube(0, 0, minX, minY, minZ, maxX - minX, maxY - minY, maxZ - minZ,
                        0, 0, 0, false, 512, 512, enabled);
                for (int j = 0; j < count; j++) cube.polygons[j] = faces.get(i + j);
                cubes.add(cube);
            }
        }

        void calfShape(WhaleEntity.Kind kind, String path, Vector3f oldParent, Vector3f newParent) {
            // Absolute pivots are formed by summing offsets only; pose rotations are carried over
            // unchanged.
            Vector3f oldPivot = new Vector3f(oldParent).add(pose.x(), pose.y(), pose.z());
            Vector3f newPivot = calfPoint(kind, oldPivot);
            // Paths look like "/body/left_flipper"; flippers, flukes and the dorsal fin are shrunk
            // about their own pivots, while the dorsal's tame marker keeps scale 1.
            float finScale = path.endsWith("_flipper") ? .75F : path.endsWith("flukes") ? .86F : path.endsWith("dorsal") ? .61F : 1F;
            List<ModelPart.Polygon> faces = new ArrayList<>();
            for (ModelPart.Cube cube : cubes) for (ModelPart.Polygon polygon : cube.polygons) {
                Vector3f[] points = new Vector3f[4];
                for (int i = 0; i < 4; i++) { ModelPart.Vertex vertex = polygon.vertices()[i];
                    // Local vertex, scaled, then made absolute so the warp sees adult body
                    // coordinates.
                    Vector3f raw = new Vector3f(vertex.x(), vertex.y(), vertex.z()).mul(finScale).add(oldPivot);
                    // Warped and made relative to the warped pivot, so each child still hangs from
                    // its moved pivot.
                    points[i] = calfPoint(kind, raw).sub(newPivot);
                }
                Vector3f normal = new Vector3f(points[1]).sub(points[0]).cross(new Vector3f(points[2]).sub(points[0]));
                // Normals are recomputed because the warp is not uniform; faces degenerate in both
                // triangles are dropped.
                if (normal.lengthSquared() < 1.0e-10F) normal.set(points[2]).sub(points[1]).cross(new Vector3f(points[3]).sub(points[1]));
                if (normal.lengthSquared() < 1.0e-10F) continue;
                normal.normalize();
                ModelPart.Vertex[] vertices = new ModelPart.Vertex[4];
                for (int i = 0; i < 4; i++) { ModelPart.Vertex uv = polygon.vertices()[i];
                    vertices[i] = new ModelPart.Vertex(points[i].x, points[i].y, points[i].z, uv.u(), uv.v());
                }
                faces.add(new ModelPart.Polygon(vertices, normal));
            }
            cubes.clear(); add(faces);
            // The offset is taken relative to the parent's warped pivot, matching how offsets add
            // up during baking.
            pose = PartPose.offsetAndRotation(newPivot.x - newParent.x, newPivot.y - newParent.y, newPivot.z - newParent.z,
                    pose.xRot(), pose.yRot(), pose.zRot());
            children.forEach((name, child) -> child.calfShape(kind, path + "/" + name, oldPivot, newPivot));
        }

        private static Vector3f calfPoint(WhaleEntity.Kind kind, Vector3f source) {
            // Calves are stretched ahead of this z and compressed behind it.
            float forehead = switch (kind) { case BLUE -> 50; case HUMPBACK -> 30; case SPERM, ORCA -> 20; };
            float front = Mth.clamp((source.z - forehead) / 35, 0, 1);
            // Continuous at the forehead: both branches give forehead × .78 there. For a blue at z
            // 60, z becomes 39 + 10 × 1.1 = 50 and x is scaled by 1.08 + (10/35) × .08 ≈ 1.103.
            float z = source.z <= forehead ? source.z * .78F : forehead * .78F + (source.z - forehead) * 1.1F;
            return new Vector3f(source.x * (1.08F + front * .08F), source.y * (1.10F + front * .04F), z);
        }

        ModelPart bake() {
            LinkedHashMap<String, ModelPart> baked = new LinkedHashMap<>();
            children.forEach((name, child) -> baked.put(name, child.bake()));
            // Setting the initial pose lets resetPose in setupAnim return every part to its baked
            // pose.
            ModelPart part = new ModelPart(cubes, baked); part.setInitialPose(pose); part.loadPose(pose); return part;
        }
    }

    public void renderGeometry(WhaleRenderer.State state, PoseStack.Pose base, VertexConsumer vertices, int color) {
        // Animation runs first so every part transform and jaw.xRot match the frame being drawn.
        setupAnim(state);
        PoseStack matrices = new PoseStack();
        matrices.last().set(base);
        Vector3f position = new Vector3f();
        Vector3f normal = new Vector3f();
        root.visit(matrices, (pose, path, index, cube) -> {
            // The tame marker is hidden unless the state is tame.
            if (path.contains("tame_marker") && !state.tame) return;
            // Oral parts are skipped while the jaw is within .008 radians of closed.
            if (MarineOralGeometry.isOral(path) && Math.abs(jaw.xRot) < .008F) return;
            int partColor = MarineOralGeometry.tint(path, color, kind == WhaleEntity.Kind.BLUE || kind == WhaleEntity.Kind.HUMPBACK);
            for (ModelPart.Polygon polygon : cube.polygons) {
                pose.transformNormal(polygon.normal(), normal);
                for (ModelPart.Vertex vertex : polygon.vertices()) {
                    // Vertices are transformed with the visited part's pose and written directly,
                    // so each part can carry its own tint.
                    pose.pose().transformPosition(vertex.worldX(), vertex.worldY(), vertex.worldZ(), position);
                    vertices.addVertex(position.x, position.y, position.z, partColor, vertex.u(), vertex.v(),
                            OverlayTexture.NO_OVERLAY, state.lightCoords, normal.x, normal.y, normal.z);
                }
            }
        });
        // Runs after the parts because it reuses the jaw angle that setupAnim set above.
        renderMouthInterior(state, base, vertices, color);
    }

    private void renderMouthInterior(WhaleRenderer.State state, PoseStack.Pose base, VertexConsumer vertices, int color) {
        // Nothing is drawn without lip markers or when the jaw is within .002 radians of closed.
        if (upperLeft.length == 0 || Math.abs(jaw.xRot) < .002F) return;
        PoseStack bodyMatrices = new PoseStack(); bodyMatrices.last().set(base); body.translateAndRotate(bodyMatrices);
        // The jaw stack extends the body stack, so lower points follow both body and jaw motion.
        PoseStack jawMatrices = new PoseStack(); jawMatrices.last().set(bodyMatrices.last()); jaw.translateAndRotate(jawMatrices);
        Vector3f[] ul = new Vector3f[upperLeft.length], ur = new Vector3f[ul.length], ll = new Vector3f[ul.length], lr = new Vector3f[ul.length];
        for (int i = 0; i < ul.length; i++) {
            ul[i] = lipPosition(upperLeft[i], bodyMatrices.last(), false); ur[i] = lipPosition(upperRight[i], bodyMatrices.last(), false);
            ll[i] = lipPosition(lowerLeft[i], jawMatrices.last(), true); lr[i] = lipPosition(lowerRight[i], jawMatrices.last(), true);
        }
        // Cheek quads cover the first 68% of lip stations from the hinge; with 10 stations that is
        // (int)(9 × .68) = 6 quads.
        int cheekEnd = Math.max(1, (int) ((ul.length - 1) * .68F));
        for (int i = 0; i < cheekEnd; i++) {
            int cheekColor = MarineOralGeometry.cheekTint(i / (float) cheekEnd, color);
            liningQuad(vertices, state.lightCoords, cheekColor, ul[i], ul[i + 1], ll[i + 1], ll[i], Paint.WHITE);
            // The right side lists its corners in the mirrored order of the left.
            liningQuad(vertices, state.lightCoords, cheekColor, ur[i + 1], ur[i], lr[i], lr[i + 1], Paint.WHITE);
        }
        // A quad across both lips at station 0, the hinge, closes the back; an untinted colour of
        // −1 is swapped for a fixed colour.
        liningQuad(vertices, state.lightCoords, color == -1 ? 0xFF4C303C : color, ul[0], ur[0], lr[0], ll[0], Paint.WHITE);
        for (int i = 0; i < throat.length - 1; i++) {
            // Each throat strip joins a marker's body position to its jaw-carried copy, filling
            // the gap under the hinge as the jaw drops.
            Vector3f a = lipPosition(throat[i], bodyMatrices.last(), false), b = lipPosition(throat[i + 1], bodyMatrices.last(), false);
            Vector3f c = lipPosition(throat[i + 1], jawMatrices.last(), true), d = lipPosition(throat[i], jawMatrices.last(), true);
            Paint skinPaint = kind == WhaleEntity.Kind.SPERM ? Paint.SKIN : kind == WhaleEntity.Kind.ORCA ? Paint.WHITE : Paint.BELLY;
            liningQuad(vertices, state.lightCoords, color, a, b, c, d, skinPaint);
        }
    }

    private Vector3f lipPosition(ModelPart lip, PoseStack.Pose pose, boolean lower) {
        float x = lip.x, y = lip.y, z = lip.z;
        // Lower markers are body children, so the jaw offset is subtracted to express them
        // relative to the jaw pivot before the jaw pose is applied.
        if (lower) { x -= jaw.x; y -= jaw.y; z -= jaw.z; }
        // Positions are in 1/16 units, scaled to block units before transforming.
        return pose.pose().transformPosition(x / 16F, y / 16F, z / 16F, new Vector3f());
    }

    private static void darkQuad(VertexConsumer vertices, int light, int color, Vector3f a, Vector3f b, Vector3f c, Vector3f d) {
        liningQuad(vertices, light, color, a, b, c, d, Paint.BLACK);
    }

    /**
     * Emits the quad twice, front and back, each nudged .001 along its own normal so the two faces
     * don't fight for depth.
     */
    private static void liningQuad(VertexConsumer vertices, int light, int color,
                                   Vector3f a, Vector3f b, Vector3f c, Vector3f d, Paint paint) {
        Vector3f normal = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a));
        if (normal.lengthSquared() < 1.0e-12F) normal.set(c).sub(b).cross(new Vector3f(d).sub(b));
        // Quads collapsed in both triangles are skipped.
        if (normal.lengthSquared() < 1.0e-12F) return; normal.normalize();
        Vector3f[] points = {a, b, c, d};
        for (int side : new int[]{1, -1}) for (int i = 0; i < 4; i++) {
            // (4 − i) % 4 visits a, d, c, b, reversing the winding for the back face.
            Vector3f p = points[side > 0 ? i : (4 - i) % 4];
            // UV is the centre of the paint rectangle, giving a flat colour.
            vertices.addVertex(p.x + normal.x * side * .001F, p.y + normal.y * side * .001F, p.z + normal.z * side * .001F,
                    color, (paint.u0 + paint.u1) * .5F, (paint.v0 + paint.v1) * .5F, OverlayTexture.NO_OVERLAY,
                    light, normal.x * side, normal.y * side, normal.z * side);
        }
    }

    @Override
    public void setupAnim(WhaleRenderer.State state) {
        // Every call starts from the baked poses, so the additions below never build up across
        // frames.
        resetPose();
        // Orcas and calves beat faster; phase is the swim cycle in radians.
        float pace = (kind == WhaleEntity.Kind.ORCA ? .14F : .075F) * (calf ? 1.25F : 1); float phase = state.ageInTicks * pace;
        // An adult swimming at full swim with no prey animation gets a stroke of .17 radians, a
        // calf .21; prey animation lowers it by up to 20%.
        float stroke = state.swim * (calf ? .21F : .17F) * (1 - state.prey.animation * .20F);
        tail.xRot = Mth.sin(phase) * stroke;
        // The flukes lag the tail by .65 radians, giving a travelling wave.
        flukes.xRot = Mth.sin(phase - .65F) * stroke * .8F; tail.yRot = -state.turn * .10F;
        float breath = state.breath;
        // Breath pulls the flippers in and, on the next lines, pitches the body.
        float lift = Mth.sin(phase * .55F) * state.swim * .04F - breath * .07F;
        leftFlipper.zRot += lift; rightFlipper.zRot -= lift; leftFlipper.xRot += state.turn * .07F; rightFlipper.xRot -= state.turn * .07F;
        body.xRot = -breath * .035F;
        if (jaw != null) {
            // Tame whales carrying no livers open only 48% as far for feeding; the sine adds a
            // small chewing motion.
            float feeding = state.feeding * (state.tame && state.carriedLiverCount == 0 ? .48F : 1F); float chew = Mth.sin(state.ageInTicks * .88F) * feeding * .025F;
            float biteAngle = kind == WhaleEntity.Kind.ORCA ? .28F : kind == WhaleEntity.Kind.SPERM ? .12F : .14F;
            float gulpAngle = kind == WhaleEntity.Kind.ORCA ? .20F : kind == WhaleEntity.Kind.SPERM ? .16F : .18F;
            // Negative xRot lowers the jaw; the larger of bite and gulp applies, not their sum.
            jaw.xRot = -state.carry * .22F - feeding * .23F - Math.max(state.bite * biteAngle, state.prey.animation * gulpAngle) + chew;
            body.xRot += state.feeding * .018F + state.prey.animation * .012F;
        }
        body.zRot = Mth.sin(phase * .30F) * .006F * state.swim - state.turn * .025F;
        leftFlipper.xRot -= state.prey.animation * .035F; rightFlipper.xRot -= state.prey.animation * .035F;
        // Stranding replaces the swimming body roll and pitch and the tail and fluke motion with
        // slower ground movements, and adds a small breathing scale on y.
        if (state.stranded) {
            float groundPhase = state.ageInTicks * .055F, effort = state.stranding;
            body.zRot = .16F + Mth.sin(groundPhase) * effort * .055F; body.xRot = Mth.sin(groundPhase * .7F) * effort * .012F;
            body.yScale = 1 + Mth.sin(state.ageInTicks * .12F) * .012F; tail.xRot = Mth.sin(groundPhase * 1.3F) * effort * .055F;
            tail.yRot = Mth.sin(groundPhase * .6F) * effort * .025F; flukes.xRot = Mth.sin(groundPhase * 1.3F - .5F) * effort * .045F;
            // Flipper roll adds to the swim value already set, unlike the overwritten body and
            // tail.
            leftFlipper.zRot += Mth.sin(groundPhase * .8F) * effort * .07F; rightFlipper.zRot -= Mth.sin(groundPhase * .8F + .4F) * effort * .07F;
        }
    }
}
