// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

public class CubeListBuilder {
    private final List<Box> boxes = new ArrayList<>();
    private int texU, texV;

    private record Box(int u, int v, float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
    }

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        texU = u;
        texV = v;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return addBox(x, y, z, width, height, depth, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {
        boxes.add(new Box(texU, texV, x, y, z, width, height, depth, grow));
        return this;
    }

    List<ModelPart.Cube> bake(int texWidth, int texHeight) {
        List<ModelPart.Cube> cubes = new ArrayList<>();
        for (Box b : boxes) {
            // Always unmirrored with all six faces; Minecraft's builder can mirror boxes and limit
            // their faces.
            cubes.add(new ModelPart.Cube(b.u, b.v, b.x, b.y, b.z, b.w, b.h, b.d, b.grow.growX(), b.grow.growY(),
                b.grow.growZ(), false, texWidth, texHeight, EnumSet.allOf(Direction.class)));
        }
        return cubes;
    }
}
