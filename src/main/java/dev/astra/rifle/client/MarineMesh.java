/*
 * Generates procedural meshes for a model and turns them into vertices. The loft, ellipsoid, fin
 * and ribbon helpers append quads, through quad, to the face list of a Node tree. Node.bake
 * converts that tree into ModelParts by packing the faces into cubes. bounds and emit then walk
 * the baked parts through a PoseStack. Faces added to a Node after bake are not in the returned
 * part. Every UV comes from a Paint region of one 256 px texture.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Builds free-form meshes (lofted tubes, ellipsoids, fins, ribbons) as model parts
 * and emits them as vertices.
 */
final class MarineMesh {
    static final float TAU = (float)(Math.PI * 2.0);

    /** UV region in a 256 px texture, inset by half a pixel on each side. */
    record Paint(float u0, float v0, float u1, float v1) {
        /**
         * Example: pixels(0, 0, 180, 120) gives u from 0.5/256 to 179.5/256 and v from 0.5/256 to
         * 119.5/256, so UVs land on pixel centres inside the region rather than on its border.
         */
        static Paint pixels(float x, float y, float width, float height) {
            return new Paint((x + 0.5f) / 256.0f, (y + 0.5f) / 256.0f,
                    (x + width - 0.5f) / 256.0f, (y + height - 0.5f) / 256.0f);
        }
    }

    static final Paint SKIN = Paint.pixels(0, 0, 180, 120);
    static final Paint BELLY = Paint.pixels(0, 128, 180, 56);
    static final Paint FIN = Paint.pixels(0, 192, 100, 56);
    static final Paint BLACK = Paint.pixels(192, 0, 56, 24);
    static final Paint IRIS = Paint.pixels(192, 32, 56, 24);
    static final Paint WHITE = Paint.pixels(192, 64, 56, 24);
    static final Paint SEAM = Paint.pixels(192, 96, 56, 24);
    static final Paint SUCKER = Paint.pixels(192, 128, 56, 56);

    /** Axis-aligned size of the transformed mesh. */
    record Bounds(float width, float height, float length, float centerZ) {}

    /**
     * Starts from an identity pose, so each vertex is placed only by the part poses accumulated
     * down the tree. With no polygons at all, the extents stay infinite and centerZ becomes NaN.
     */
    static Bounds bounds(ModelPart root) {
        float[] low = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY};
        float[] high = {Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
        // A single scratch vector is reused for every transformed vertex.
        Vector3f transformed = new Vector3f();
        root.visit(new PoseStack(), (pose, path, id, cube) -> {
            for (ModelPart.Polygon polygon : cube.polygons) {
                for (ModelPart.Vertex vertex : polygon.vertices()) {
                    pose.pose().transformPosition(vertex.worldX(), vertex.worldY(), vertex.worldZ(), transformed);
                    for (int axis = 0; axis < 3; axis++) {
                        low[axis] = Math.min(low[axis], transformed.get(axis));
                        high[axis] = Math.max(high[axis], transformed.get(axis));
                    }
                }
            }
        });
        return new Bounds(high[0] - low[0], high[1] - low[1], high[2] - low[2], (high[2] + low[2]) * 0.5f);
    }

    /**
     * A mutable builder for one part. Children sit in a LinkedHashMap, so baking keeps their
     * insertion order, and reusing a name replaces the earlier child.
     */
    static final class Node {
        final List<ModelPart.Polygon> faces = new ArrayList<>();
        final LinkedHashMap<String, Node> children = new LinkedHashMap<>();
        PartPose pose = PartPose.ZERO;

        Node child(String name, PartPose pose) {
            Node node = new Node();
            node.pose = pose;
            children.put(name, node);
            return node;
        }

        ModelPart bake() {
            // A cube holds at most six polygons, so the faces are packed into
            // cubes six at a time, replacing the cube's own polygons.
            List<ModelPart.Cube> cubes = new ArrayList<>();
            Direction[] directions = Direction.values();
            // Example: 14 faces become three cubes holding 6, 6 and 2 faces.
            for (int start = 0; start < faces.size(); start += 6) {
                int chunk = Math.min(6, faces.size() - start);
                // The first chunk directions are added only so the cube gets one polygon slot per
                // face in this chunk. The slots are overwritten below, so which directions are
                // used does not matter.
                EnumSet<Direction> sides = EnumSet.noneOf(Direction.class);
                for (int i = 0; i < chunk; i++) sides.add(directions[i]);
                // The cube's origin and size are the bounding box of the chunk's raw vertex
                // coordinates.
                float minX = Float.POSITIVE_INFINITY, minY = minX, minZ = minX;
                float maxX = Float.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;
                for (int i = 0; i < chunk; i++) {
                    for (ModelPart.Vertex vertex : faces.get(start + i).vertices()) {
                        minX = Math.min(minX, vertex.x()); minY = Math.min(minY, vertex.y());
                        minZ = Math.min(minZ, vertex.z()); maxX = Math.max(maxX, vertex.x());
                        maxY = Math.max(maxY, vertex.y()); maxZ = Math.max(maxZ, vertex.z());
                    }
                }
                ModelPart.Cube cube = new ModelPart.Cube(0, 0, minX, minY, minZ,
                        maxX - minX, maxY - minY, maxZ - minZ, 0, 0, 0, false,
                        256, 256, sides);
                for (int i = 0; i < chunk; i++) cube.polygons[i] = faces.get(start + i);
                cubes.add(cube);
            }
            LinkedHashMap<String, ModelPart> baked = new LinkedHashMap<>();
            // Children are baked recursively, depth first.
            children.forEach((name, child) -> baked.put(name, child.bake()));
            ModelPart part = new ModelPart(cubes, baked);
            // setInitialPose stores the pose so a later reset returns to it, and loadPose applies
            // it now.
            part.setInitialPose(pose);
            part.loadPose(pose);
            return part;
        }
    }

    /**
     * Corner a gets UV (u0,v0), b gets (u0,v1), c gets (u1,v1) and d gets (u1,v0), all mapped
     * inside the paint region. A null wanted keeps the winding as given.
     */
    static void quad(Node node, Vector3f a, Vector3f b, Vector3f c, Vector3f d,
                     Paint paint, float u0, float v0, float u1, float v1, Vector3f wanted) {
        // If a equals b, as at an ellipsoid pole where cos(-π/2) = 0, the first cross product
        // vanishes. The normal is then taken from c-b and d-b. If that also vanishes, the quad is
        // dropped.
        Vector3f normal = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a));
        if (normal.lengthSquared() < 1.0e-10f) normal.set(c).sub(b).cross(new Vector3f(d).sub(b));
        if (normal.lengthSquared() < 1.0e-10f) return;
        normal.normalize();
        ModelPart.Vertex[] vertices = {
                vertex(a, paint, u0, v0), vertex(b, paint, u0, v1),
                vertex(c, paint, u1, v1), vertex(d, paint, u1, v0)
        };
        // Flip the winding so the face points along the wanted direction.
        if (wanted != null && normal.dot(wanted) < 0) {
            // The vertices are reversed as whole objects, so each position keeps its UV.
            vertices = new ModelPart.Vertex[]{vertices[3], vertices[2], vertices[1], vertices[0]};
            normal.negate();
        }
        node.faces.add(new ModelPart.Polygon(vertices, normal));
    }

    /**
     * u and v in [0,1] are mapped linearly onto the paint's inset region.
     */
    private static ModelPart.Vertex vertex(Vector3f point, Paint paint, float u, float v) {
        return new ModelPart.Vertex(point.x, point.y, point.z,
                Mth.lerp(u, paint.u0, paint.u1), Mth.lerp(v, paint.v0, paint.v1));
    }

    /** Lofts elliptic sections along +Z; each section is {z, radiusX, radiusY, offsetY}. */
    static void loft(Node node, float[][] sections, int longitude, int angles, boolean whiteBelly, Paint skin) {
        float front = sections[0][0], back = sections[sections.length - 1][0];
        for (int i = 0; i < longitude; i++) {
            float z0 = Mth.lerp((float)i / longitude, front, back);
            float z1 = Mth.lerp((i + 1.0f) / longitude, front, back);
            for (int j = 0; j < angles; j++) {
                float a0 = TAU * j / angles, a1 = TAU * (j + 1.0f) / angles;
                // sin > 0.22 selects mid-angles between about 12.7° and 167.3°, the +Y side of the
                // tube.
                Paint paint = whiteBelly && Mth.sin((a0 + a1) * 0.5f) > 0.22f ? BELLY : skin;
                quad(node, point(sections, z0, a0, 0), point(sections, z0, a1, 0),
                        point(sections, z1, a1, 0), point(sections, z1, a0, 0), paint,
                        i / (float)longitude, j / (float)angles, (i + 1.0f) / longitude, (j + 1.0f) / angles,
                        new Vector3f(Mth.cos((a0 + a1) * 0.5f), Mth.sin((a0 + a1) * 0.5f), 0));
            }
        }
        // Caps are fans of quads whose first and last corners are both the centre point on the
        // axis, raised by that section's offsetY. They face -Z at the front and +Z at the back.
        for (int cap : new int[]{0, sections.length - 1}) {
            float z = sections[cap][0];
            Vector3f center = new Vector3f(0, sections[cap][3], z);
            for (int j = 0; j < angles; j++) {
                quad(node, center, point(sections, z, TAU * j / angles, 0),
                        point(sections, z, TAU * (j + 1.0f) / angles, 0), center, skin,
                        0, 0, 1, 1, new Vector3f(0, 0, cap == 0 ? -1 : 1));
            }
        }
    }

    /** Point on the section ellipse at z, interpolated with a cubic Hermite spline and pushed out along its normal. */
    static Vector3f point(float[][] sections, float z, float angle, float outerMm) {
        // after ends at the index where the segment containing z starts, capped at length-2.
        // Example with z values 0, 10, 20 and z = 15: after = 1, before = 0, later = 2, span = 10,
        // p = 0.5.
        int after = 0;
        while (after < sections.length - 2 && z > sections[after + 1][0]) after++;
        // At the ends, before or later is clamped to the segment itself, so the tangent there
        // becomes a one-sided difference.
        int before = Math.max(0, after - 1);
        int later = Math.min(sections.length - 1, after + 2);
        float span = sections[after + 1][0] - sections[after][0];
        // Clamping p keeps z outside the first or last section at that end section's shape instead
        // of extrapolating.
        float p = Mth.clamp((z - sections[after][0]) / span, 0, 1);
        float[] width = new float[3];
        for (int axis = 1; axis <= 3; axis++) {
            // Catmull-Rom style slopes, multiplied by span below, feed the cubic Hermite basis.
            // width[0], width[1] and width[2] are radiusX, radiusY and offsetY.
            float m0 = (sections[after + 1][axis] - sections[before][axis]) / (sections[after + 1][0] - sections[before][0]);
            float m1 = (sections[later][axis] - sections[after][axis]) / (sections[later][0] - sections[after][0]);
            float t2 = p * p;
            width[axis - 1] = (2 * p * t2 - 3 * t2 + 1) * sections[after][axis]
                    + (p * t2 - 2 * t2 + p) * span * m0
                    + (-2 * p * t2 + 3 * t2) * sections[after + 1][axis]
                    + (p * t2 - t2) * span * m1;
        }
        // The radii are floored at 0.05 so the gradient below never divides by zero.
        float a = Math.max(0.05f, width[0]), b = Math.max(0.05f, width[1]);
        float px = Mth.cos(angle) * a, py = Mth.sin(angle) * b;
        // (x/a², y/b²) is the ellipse gradient, so outerMm pushes the point perpendicular to the
        // surface rather than radially.
        Vector3f normal = new Vector3f(px / (a * a), py / (b * b), 0).normalize();
        return new Vector3f(px + normal.x * outerMm, width[2] + py + normal.y * outerMm, z);
    }

    static void ellipsoid(Node node, float cx, float cy, float cz, float rx, float ry, float rz, Paint paint) {
        // Example: a largest radius of 4 gives 8 latitude bands by 16 sectors, 128 quads. The
        // bottom and top bands have a collapsed edge at the poles.
        int longitude = Math.max(rx, Math.max(ry, rz)) > 3.0f ? 8 : 5;
        int angles = longitude * 2;
        for (int i = 0; i < longitude; i++) {
            for (int j = 0; j < angles; j++) {
                float vertical0 = -Mth.HALF_PI + (float)Math.PI * i / longitude;
                float vertical1 = vertical0 + (float)Math.PI / longitude;
                float horizontal0 = TAU * j / angles;
                float horizontal1 = horizontal0 + TAU / angles;
                Vector3f a = ball(cx, cy, cz, rx, ry, rz, vertical0, horizontal0);
                Vector3f b = ball(cx, cy, cz, rx, ry, rz, vertical0, horizontal1);
                Vector3f c = ball(cx, cy, cz, rx, ry, rz, vertical1, horizontal1);
                Vector3f d = ball(cx, cy, cz, rx, ry, rz, vertical1, horizontal0);
                // The wanted direction, from the centre to corner c, makes every face point
                // outward.
                quad(node, a, b, c, d, paint, i / (float)longitude, j / (float)angles,
                        (i + 1.0f) / longitude, (j + 1.0f) / angles, new Vector3f(c).sub(cx, cy, cz));
            }
        }
    }

    /**
     * Y is the pole axis. vertical runs from -π/2 to π/2 and horizontal sweeps around it in the XZ
     * plane.
     */
    private static Vector3f ball(float cx, float cy, float cz, float rx, float ry, float rz, float vertical, float horizontal) {
        return new Vector3f(cx + rx * Mth.cos(vertical) * Mth.cos(horizontal),
                cy + ry * Mth.sin(vertical), cz + rz * Mth.cos(vertical) * Mth.sin(horizontal));
    }

    /**
     * outline is a loop of {x, y, z} points. Each face is a fan from the outline's centroid. The
     * two faces sit at ±normal/2, so the fin's thickness equals the length of normal.
     */
    static void fin(Node node, float[][] outline, Vector3f normal, Paint paint) {
        Vector3f center = new Vector3f();
        for (float[] point : outline) center.add(point[0], point[1], point[2]);
        center.div(outline.length);
        for (int side = -1; side <= 1; side += 2) {
            Vector3f offset = new Vector3f(normal).mul(side * 0.5f);
            for (int i = 0; i < outline.length; i++) {
                float[] left = outline[i], right = outline[(i + 1) % outline.length];
                Vector3f a = new Vector3f(left[0], left[1], left[2]).add(offset);
                Vector3f b = new Vector3f(right[0], right[1], right[2]).add(offset);
                quad(node, new Vector3f(center).add(offset), a, b, new Vector3f(center).add(offset),
                        paint, 0, 0, 1, 1, new Vector3f(normal).mul(side));
                // Edge strip joining both faces, added once.
                if (side == 1) quad(node, a, new Vector3f(left[0], left[1], left[2]).sub(offset),
                        new Vector3f(right[0], right[1], right[2]).sub(offset), b, paint, 0, 0, 1, 1, null);
            }
        }
    }

    /**
     * root must be the same sections used for the loft. The 0.2 outward push puts the ribbon just
     * outside that surface. Its 18 strips run from front to back and span angle ± halfWidth.
     */
    static void ribbon(Node node, float[][] root, float front, float back, float angle, float halfWidth, Paint paint) {
        int steps = 18;
        for (int i = 0; i < steps; i++) {
            float z0 = Mth.lerp(i / (float)steps, front, back);
            float z1 = Mth.lerp((i + 1.0f) / steps, front, back);
            quad(node, point(root, z0, angle - halfWidth, 0.2f), point(root, z0, angle + halfWidth, 0.2f),
                    point(root, z1, angle + halfWidth, 0.2f), point(root, z1, angle - halfWidth, 0.2f),
                    paint, i / (float)steps, 0, (i + 1.0f) / steps, 1, new Vector3f(Mth.cos(angle), Mth.sin(angle), 0));
        }
    }

    static void emit(ModelPart root, PoseStack.Pose pose, VertexConsumer consumer, int light, int packedColor) {
        // Emits every cube in one colour.
        emit(root, pose, consumer, light, packedColor, path -> true, path -> packedColor);
    }

    static void emit(ModelPart root, PoseStack.Pose pose, VertexConsumer consumer, int light, int packedColor,
                     Predicate<String> include, ToIntFunction<String> color) {
        // Copies the caller's pose into a fresh stack, so the visit pushes nothing onto the
        // caller's stack.
        PoseStack stack = new PoseStack();
        stack.last().set(pose);
        Vector3f point = new Vector3f();
        Vector3f normal = new Vector3f();
        root.visit(stack, (entry, path, id, cube) -> {
            // Returning here skips only this cube's polygons. Child parts are still visited and
            // tested by their own paths.
            if (!include.test(path)) return;
            int elementColor = color.applyAsInt(path);
            for (ModelPart.Polygon polygon : cube.polygons) {
                // The normal is transformed once per polygon and shared by all of its vertices.
                entry.transformNormal(polygon.normal(), normal);
                for (ModelPart.Vertex vertex : polygon.vertices()) {
                    entry.pose().transformPosition(vertex.worldX(), vertex.worldY(), vertex.worldZ(), point);
                    consumer.addVertex(point.x, point.y, point.z, elementColor,
                            vertex.u(), vertex.v(), OverlayTexture.NO_OVERLAY, light,
                            normal.x, normal.y, normal.z);
                }
            }
        });
    }
}
