// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import net.minecraft.core.Direction;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public void setInitialPose(PartPose pose) {
        initialPose = pose;
    }

    public void resetPose() {
        loadPose(initialPose);
        children.values().forEach(ModelPart::resetPose);
    }

    public void loadPose(PartPose pose) {
        x = pose.x(); y = pose.y(); z = pose.z();
        xRot = pose.xRot(); yRot = pose.yRot(); zRot = pose.zRot();
        xScale = pose.xScale(); yScale = pose.yScale(); zScale = pose.zScale();
    }

    public void translateAndRotate(PoseStack stack) {
        stack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) stack.rotate(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1 || yScale != 1 || zScale != 1) stack.scale(xScale, yScale, zScale);
    }

    public void visit(PoseStack stack, Visitor visitor) {
        visit(stack, visitor, "");
    }

    private void visit(PoseStack stack, Visitor visitor, String path) {
        if (cubes.isEmpty() && children.isEmpty()) return;
        stack.pushPose();
        translateAndRotate(stack);
        PoseStack.Pose pose = stack.last();
        for (int i = 0; i < cubes.size(); i++) visitor.visit(pose, path, i, cubes.get(i));
        children.forEach((name, child) -> child.visit(stack, visitor, path + "/" + name));
        stack.popPose();
    }

    @FunctionalInterface
    public interface Visitor {
        void visit(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    public static final class Cube {
        private static final int[][] FACES = {
            {0, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, -1, 0}, {1, 1, 1, 0, 1, 1, 0, 1, 0, 1, 1, 0, 0, 1, 0},
            {1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 0, 0, -1}, {0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1, 0, 0, 1},
            {0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, -1, 0, 0}, {1, 0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 0}};
        public final Polygon[] polygons;
        public final float minX, minY, minZ, maxX, maxY, maxZ;

        public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth,
                    float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight,
                    Set<Direction> visibleFaces) {
            minX = x - growX; minY = y - growY; minZ = z - growZ;
            maxX = x + width + growX; maxY = y + height + growY; maxZ = z + depth + growZ;
            float[] xs = {minX, maxX}, ys = {minY, maxY}, zs = {minZ, maxZ};
            polygons = new Polygon[visibleFaces.size()];
            int n = 0;
            for (Direction side : visibleFaces) {
                int[] f = FACES[side.ordinal()];
                Vertex[] vs = new Vertex[4];
                for (int i = 0; i < 4; i++) {
                    // Every face gets the same texture rectangle, from texU to texU+width and texV
                    // to texV+height divided by the texture size, and mirror is ignored; Minecraft
                    // gives each face its own region of the box's unfolded texture and flips them
                    // when mirrored.
                    vs[i] = new Vertex(xs[f[i * 3]], ys[f[i * 3 + 1]], zs[f[i * 3 + 2]],
                        (texU + (i == 1 || i == 2 ? width : 0)) / texWidth, (texV + (i >= 2 ? height : 0)) / texHeight);
                }
                polygons[n++] = new Polygon(vs, new Vector3f(f[12], f[13], f[14]));
            }
        }
    }

    public record Polygon(Vertex[] vertices, Vector3f normal) {
    }

    public record Vertex(float x, float y, float z, float u, float v) {
        public Vertex(Vector3f pos, float u, float v) {
            this(pos.x(), pos.y(), pos.z(), u, v);
        }

        public float worldX() {
            return x / 16.0F;
        }

        public float worldY() {
            return y / 16.0F;
        }

        public float worldZ() {
            return z / 16.0F;
        }
    }
}
