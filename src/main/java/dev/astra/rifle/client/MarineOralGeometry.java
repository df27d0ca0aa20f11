/*
 * Generates the mouth-interior mesh as lists of four-cornered polygons, all sampled from a
 * caller-supplied Lip curve that maps a depth and a side to a point on the lip line. create walks
 * the ring depths to lay palate and floor strips and gum ledges, and seals the rear. It then
 * builds a closed tongue solid with a midline strip, and finally places either baleen plates or
 * pyramidal teeth along each side. Every face goes through quad, which fixes winding against a
 * direction hint and stamps the builder's single u, v onto all vertices. upperTeeth mirrors an
 * already built lower tooth list, and the tint helpers pick per-path colors for untinted parts.
 */
package dev.astra.rifle.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

/**
 * Builds the polygons of a marine creature's mouth interior: tongue, groove,
 * floor, palate, gums and either baleen plates or teeth.
 */
final class MarineOralGeometry {
    /**
     * Returns the lip point at depth v on side -1 or 1; the code reads it mostly with side 1 and
     * uses the absolute x as the half-width of the mouth at that depth.
     */
    interface Lip { Vector3f point(float v, int side); }
    /**
     * Holds the eight polygon lists create builds; baleen and teeth are never both filled, so at
     * least one of them is always empty.
     */
    record Parts(List<ModelPart.Polygon> tongue, List<ModelPart.Polygon> groove,
                 List<ModelPart.Polygon> floor, List<ModelPart.Polygon> palate,
                 List<ModelPart.Polygon> upperGum, List<ModelPart.Polygon> lowerGum,
                 List<ModelPart.Polygon> baleen, List<ModelPart.Polygon> teeth) {}

    /**
     * Texture coordinate given to every vertex quad emits, so every face of a part samples the
     * same texture point.
     */
    private final float u;
    private final float v;

    private MarineOralGeometry(float u, float v) {
        this.u = u;
        this.v = v;
    }

    /**
     * rings lists the z depths of the cross-section rings and must hold at least one value, since
     * its first and last entries bound the mouth; with a single value no palate, floor or gum
     * strips are made. pivot is subtracted from floor, lower gum, tongue and teeth points but not
     * from palate, upper gum or baleen points, so the two groups live in different frames.
     */
    static Parts create(Lip lip, float[] rings, Vector3f pivot, float u, float v,
                        float tongueHeight, boolean baleen, boolean teeth) {
        MarineOralGeometry builder = new MarineOralGeometry(u, v);
        var tongue = new ArrayList<ModelPart.Polygon>(); var groove = new ArrayList<ModelPart.Polygon>();
        var floor = new ArrayList<ModelPart.Polygon>(); var palate = new ArrayList<ModelPart.Polygon>();
        var upper = new ArrayList<ModelPart.Polygon>(); var lower = new ArrayList<ModelPart.Polygon>();
        var baleenOut = new ArrayList<ModelPart.Polygon>(); var teethOut = new ArrayList<ModelPart.Polygon>();
        float start = rings[0], end = rings[rings.length - 1];
        int ringQuads = rings.length - 1, fan = 16;

        for (int i = 0; i < ringQuads; i++) {
            float z0 = rings[i], z1 = rings[i + 1];
            for (int j = 0; j < fan; j++) {
                // Span parameter from -1 to 1 in 16 equal steps; e.g. j = 4 gives s0 = -0.5 and s1
                // = -0.375.
                float s0 = -1f + 2f * j / fan, s1 = -1f + 2f * (j + 1) / fan;
                Vector3f rt0 = surface(lip, z0, s0, true, tongueHeight);
                Vector3f rt1 = surface(lip, z0, s1, true, tongueHeight);
                Vector3f rb1 = surface(lip, z1, s1, true, tongueHeight);
                Vector3f rb0 = surface(lip, z1, s0, true, tongueHeight);
                builder.quad(palate, rt0, rt1, rb1, rb0, new Vector3f(0, 1, 0));

                // Floor corners are listed in a different order from the palate corners; the hint
                // passed to quad settles the final winding either way.
                Vector3f bt0 = base(lip, z0, s0, pivot), bt1 = base(lip, z1, s0, pivot);
                Vector3f bb1 = base(lip, z1, s1, pivot), bb0 = base(lip, z0, s1, pivot);
                builder.quad(floor, bt0, bt1, bb1, bb0, new Vector3f(0, -1, 0));
            }
            for (int side : new int[]{-1, 1}) {
                // The upper gum uses a zero pivot to stay in the palate's frame, while the lower
                // gum is shifted by pivot like the floor.
                builder.gum(upper, lip, z0, z1, side, new Vector3f(), true, tongueHeight);
                builder.gum(lower, lip, z0, z1, side, pivot, false, tongueHeight);
            }
        }
        // Close the rear of the cavity.
        for (int j = 0; j < fan; j++) {
            float s0 = -1f + 2f * j / fan, s1 = -1f + 2f * (j + 1) / fan;
            // The rear wall joins the palate arch to the floor line at the first ring, using a
            // zero pivot so both edges share the palate's unshifted frame.
            builder.quad(palate, surface(lip, start, s0, true, tongueHeight),
                    surface(lip, start, s1, true, tongueHeight),
                    base(lip, start, s1, new Vector3f()), base(lip, start, s0, new Vector3f()),
                    new Vector3f(0, 0, 1));
        }

        // The tongue is inset 10% of the mouth depth from each end; e.g. rings from 0 to 2 give a
        // tongue from 0.2 to 1.8.
        float tongueStart = start + (end - start) * 0.10f;
        float tongueEnd = end - (end - start) * 0.10f;
        int len = 24, wid = 8;
        // 24 rows along the length by 16 columns across, with the span stepping by 1/8 from -1 to
        // 1.
        for (int r = 0; r < len; r++) for (int c = 0; c < wid * 2; c++) {
            float ta = r / (float) len, tb = (r + 1) / (float) len;
            float sa = -1f + c / (float) wid, sb = -1f + (c + 1) / (float) wid;
            Vector3f a = tongue(lip, tongueStart, tongueEnd, ta, sa, tongueHeight, pivot);
            Vector3f b = tongue(lip, tongueStart, tongueEnd, ta, sb, tongueHeight, pivot);
            Vector3f c1 = tongue(lip, tongueStart, tongueEnd, tb, sb, tongueHeight, pivot);
            Vector3f d = tongue(lip, tongueStart, tongueEnd, tb, sa, tongueHeight, pivot);
            builder.quad(tongue, a, b, c1, d, new Vector3f(0, -1, 0)); // dorsal surface
            // The visible mound is sealed to the floor by a shared underside.
            builder.quad(tongue, bottom(a, lip, pivot), bottom(d, lip, pivot),
                    bottom(c1, lip, pivot), bottom(b, lip, pivot), new Vector3f(0, 1, 0));
        }
        // Closed tongue edges: two side ribbons plus thin tip faces.
        for (int r = 0; r < len; r++) {
            float t0 = r / (float) len, t1 = (r + 1) / (float) len;
            for (int side : new int[]{-1, 1}) {
                Vector3f a = tongue(lip, tongueStart, tongueEnd, t0, side, tongueHeight, pivot);
                Vector3f b = tongue(lip, tongueStart, tongueEnd, t1, side, tongueHeight, pivot);
                // At span ±1 the tongue's rise is zero, so each side ribbon is only the 0.03 gap
                // between the lip height and the floor line that bottom returns.
                builder.quad(tongue, a, b, bottom(b, lip, pivot), bottom(a, lip, pivot),
                        new Vector3f(side, 0, 0));
            }
            // Thin raised strip along the tongue's midline.
            if (r > 2 && r < len - 3) {
                // Built for rows 3 through 20 only, keeping the strip off the tapered ends; it
                // covers 0.036 of the span parameter and is offset by -0.025 in y from the tongue
                // surface.
                Vector3f left0 = tongue(lip, tongueStart, tongueEnd, t0, -0.018f, tongueHeight, pivot).add(0, -0.025f, 0);
                Vector3f right0 = tongue(lip, tongueStart, tongueEnd, t0, 0.018f, tongueHeight, pivot).add(0, -0.025f, 0);
                Vector3f right1 = tongue(lip, tongueStart, tongueEnd, t1, 0.018f, tongueHeight, pivot).add(0, -0.025f, 0);
                Vector3f left1 = tongue(lip, tongueStart, tongueEnd, t1, -0.018f, tongueHeight, pivot).add(0, -0.025f, 0);
                builder.quad(groove, left0, right0, right1, left1, new Vector3f(0, -1, 0));
            }
        }
        // Tip faces at the front and back of the tongue, dropped from the dorsal edge to the floor
        // line, with the hint pointing out along -z or +z.
        for (float t : new float[]{0f, 1f}) for (int c = 0; c < wid * 2; c++) {
            Vector3f a = tongue(lip, tongueStart, tongueEnd, t, -1f + c / (float) wid, tongueHeight, pivot);
            Vector3f b = tongue(lip, tongueStart, tongueEnd, t, -1f + (c + 1) / (float) wid, tongueHeight, pivot);
            builder.quad(tongue, a, b, bottom(b, lip, pivot), bottom(a, lip, pivot),
                    new Vector3f(0, 0, t == 0f ? -1f : 1f));
        }

        // Baleen takes precedence: when both flags are set, only plates are built.
        int n = baleen ? 38 : 12;
        if (baleen || teeth) for (int side : new int[]{-1, 1}) for (int i = 0; i < n; i++) {
            // Items are spread from 18% to 83% of the mouth depth; with 12 teeth and rings 0 to 2,
            // i = 0 sits at 0.36 and i = 11 at 1.66.
            float z = start + (end - start) * (0.18f + 0.65f * i / (n - 1));
            Vector3f lipPoint = lip.point(z, side);
            float halfWidth = Math.abs(lipPoint.x);
            // Baleen length is capped by a quarter of the local half-width so plates stay short
            // where the mouth narrows; teeth use a fixed 0.65 of tongueHeight.
            float length = baleen ? Math.min(tongueHeight * 1.9f, halfWidth * 0.25f) : tongueHeight * 0.65f;
            Vector3f root = new Vector3f(lipPoint.x * 0.9f, lipPoint.y - 0.10f, z);
            // Half-thickness of each plate along z, derived from the spacing; e.g. depth 2 with 38
            // plates gives about 0.013.
            float taper = (end - start) / (n * 4f);
            if (baleen) {
                builder.quad(baleenOut, new Vector3f(root).add(0, 0, -taper), new Vector3f(root).add(0, 0, taper),
                        new Vector3f(root.x * 0.96f, root.y + length, z + taper * 0.65f),
                        new Vector3f(root.x * 0.96f, root.y + length, z - taper * 0.65f), new Vector3f(-side, 0, 0));
            } else {
                // Six-sided pyramidal teeth.
                Vector3f base = root.sub(pivot);
                float radius = Math.max(0.15f, tongueHeight * 0.19f);
                Vector3f tip = new Vector3f(base).add(0, -length, 0);
                // Each of the six faces is passed as a quad with the tip repeated, giving a
                // triangle; the null hint leaves its winding as listed.
                for (int k = 0; k < 6; k++) {
                    float a0 = (float) (Math.PI * 2 * k / 6), a1 = (float) (Math.PI * 2 * (k + 1) / 6);
                    builder.quad(teethOut, new Vector3f(base).add((float) Math.cos(a0) * radius, 0, (float) Math.sin(a0) * radius),
                            new Vector3f(base).add((float) Math.cos(a1) * radius, 0, (float) Math.sin(a1) * radius), tip, tip, null);
                }
            }
        }
        return new Parts(tongue, groove, floor, palate, upper, lower, baleenOut, teethOut);
    }

    /**
     * Rebuilds each template polygon in the unshifted frame by adding pivot back, then reflects y
     * about the lip height at that depth: with a lip y of 1.0, a vertex at y 1.4 lands at 0.6.
     * Vertex order is reversed and the normal's y negated so the winding matches the flipped
     * normal. Template polygons must have four vertices.
     */
    static List<ModelPart.Polygon> upperTeeth(List<ModelPart.Polygon> templateBottom, Lip lip, Vector3f pivot) {
        // Mirror the lower teeth across the lip line to form the upper row.
        var out = new ArrayList<ModelPart.Polygon>();
        for (var poly : templateBottom) {
            var vertices = new ModelPart.Vertex[4];
            for (int k = 0; k < 4; k++) {
                var vertex = poly.vertices()[3 - k];
                float z = vertex.z() + pivot.z;
                vertices[k] = new ModelPart.Vertex(vertex.x() + pivot.x,
                        lip.point(z, 1).y * 2f - (vertex.y() + pivot.y), z, vertex.u(), vertex.v());
            }
            var normal = new Vector3f(poly.normal());
            normal.y = -normal.y;
            out.add(new ModelPart.Polygon(vertices, normal));
        }
        return out;
    }

    /**
     * Floor-line point at span s: x scales the lip half-width, y sits 0.03 from the lip height,
     * then pivot is subtracted.
     */
    private static Vector3f base(Lip lip, float z, float s, Vector3f pivot) {
        Vector3f center = lip.point(z, 1);
        return new Vector3f(Math.abs(center.x) * s, center.y + 0.03f, z).sub(pivot);
    }

    /**
     * Palate arch point in the unshifted frame; the depth is the smaller of 1.7 × height and 18%
     * of the half-width, scaled by 1 - s², so it is full at s = 0, 75% at s = ±0.5 and zero at the
     * lip edge. With top false the point lies on the lip height.
     */
    private static Vector3f surface(Lip lip, float z, float s, boolean top, float height) {
        Vector3f center = lip.point(z, 1);
        float edge = 1f - s * s;
        return new Vector3f(Math.abs(center.x) * s,
                center.y - (top ? Math.min(height * 1.7f, Math.abs(center.x) * 0.18f) : 0f) * edge, z);
    }

    /**
     * depth = sqrt(sin(pi·ringT)) is 0 at both ends and 1 in the middle, so at ringT 0.5 the
     * half-width is 0.79 of the lip half-width and the centre rises by the full height, while at
     * the ends these fall to 0.18 and 0.12. Across the span the rise follows a half-ellipse,
     * sqrt(1 - s²).
     */
    private static Vector3f tongue(Lip lip, float start, float end, float ringT, float spanT,
                                   float height, Vector3f pivot) {
        float z = start + (end - start) * ringT;
        Vector3f center = lip.point(z, 1);
        float depth = (float) Math.sqrt(Math.max(0d, Math.sin(Math.PI * ringT)));
        float width = Math.abs(center.x) * (0.18f + 0.61f * depth);
        float rise = height * (0.12f + 0.88f * depth) * (float) Math.sqrt(Math.max(0f, 1f - spanT * spanT));
        return new Vector3f(width * spanT, center.y - rise, z).sub(pivot);
    }

    /**
     * Drops a tongue point to the floor line; top.z is already pivot-relative, so pivot.z is added
     * back before sampling the lip.
     */
    private static Vector3f bottom(Vector3f top, Lip lip, Vector3f pivot) {
        return new Vector3f(top.x, lip.point(top.z + pivot.z, 1).y + 0.03f - pivot.y, top.z);
    }

    /**
     * Builds a ledge from the lip edge inward to 89% of its x, offset in y by +0.28 × tongueHeight
     * for the upper gum and by the negative of that for the lower, then a strip hanging back 35%
     * of that offset from the inner edge.
     */
    private void gum(List<ModelPart.Polygon> out, Lip lip, float z0, float z1, int side,
                     Vector3f pivot, boolean top, float tongueHeight) {
        Vector3f a = lip.point(z0, side).sub(pivot), b = lip.point(z1, side).sub(pivot);
        float drop = top ? 1f : -1f, inward = tongueHeight * 0.28f;
        Vector3f c = new Vector3f(b.x * 0.89f, b.y + drop * inward, b.z);
        Vector3f d = new Vector3f(a.x * 0.89f, a.y + drop * inward, a.z);
        quad(out, a, b, c, d, new Vector3f(-side, top ? 1f : -1f, 0));
        quad(out, d, c, new Vector3f(c).add(0, -drop * inward * 0.35f, 0),
                new Vector3f(d).add(0, -drop * inward * 0.35f, 0), new Vector3f(-side, 0, 0));
    }

    /**
     * Takes the normal from the first triangle a-b-c, falling back to b-c-d when that one is
     * degenerate, such as with a repeated corner; a quad with both below 1e-12 is dropped rather
     * than emitted with a zero normal.
     */
    private void quad(List<ModelPart.Polygon> out, Vector3f a, Vector3f b, Vector3f c, Vector3f d,
                      Vector3f hint) {
        var normal = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a));
        if (normal.lengthSquared() < 1.0e-12f) normal = new Vector3f(c).sub(b).cross(new Vector3f(d).sub(b));
        if (normal.lengthSquared() < 1.0e-12f) return;
        normal.normalize();
        Vector3f[] corners = new Vector3f[]{a, b, c, d};
        // Reverse the winding so the normal agrees with the direction hint.
        if (hint != null && normal.dot(hint) < 0f) {
            corners = new Vector3f[]{d, c, b, a};
            normal.negate();
        }
        var vertices = new ModelPart.Vertex[4];
        for (int i = 0; i < 4; i++)
            vertices[i] = new ModelPart.Vertex(corners[i].x, corners[i].y, corners[i].z, u, v);
        out.add(new ModelPart.Polygon(vertices, normal));
    }

    /**
     * Plain substring tests, so any path containing one of these segments counts as an oral part.
     */
    static boolean isOral(String path) {
        return path.contains("/tongue") || path.contains("/mouth_floor")
                || path.contains("/palate") || path.contains("/upper_gum")
                || path.contains("/lower_gum") || path.contains("/baleen")
                || path.contains("/oral_teeth");
    }

    /** Tint for an untinted cheek part, brightening toward the front. */
    static int cheekTint(float drive, int tint) {
        // Only the opaque-white default is replaced; drive 0 gives channels 103, 61, 74 and drive
        // 1 gives 153, 94, 108, linear in between.
        if (tint != 0xFFFFFFFF) return tint;
        int red = (int) (103f + 50f * drive);
        int green = (int) (61f + 33f * drive);
        int blue = (int) (74f + 34f * drive);
        return 0xFF000000 | red << 16 | green << 8 | blue;
    }

    /**
     * Returns an explicit tint or a non-oral path's tint unchanged. Checks run in order, so a path
     * containing both groove and tongue gets the groove color; paths reaching the last line are
     * the gum paths.
     */
    static int tint(String path, int tint, boolean baleen) {
        if (tint != 0xFFFFFFFF || !isOral(path)) return tint;
        if (path.contains("groove")) return 0xFF694D59;
        if (path.contains("baleen")) return 0xFFD0C5AA;
        if (path.contains("oral_teeth")) return 0xFFEFE5CF;
        // The tongue color depends on whether the mouth has baleen.
        if (path.contains("tongue")) return baleen ? 0xFFB2949B : 0xFFBF858B;
        if (path.contains("palate")) return 0xFF885762;
        if (path.contains("mouth_floor")) return 0xFF96666E;
        return 0xFFB16F7B;
    }
}
