/*
 * Builds the animated exhaust flame as raw vertex data. draw derives one length pulse from the age
 * and layers three cone-shaped plumes, each shorter, narrower and more opaque than the last, with
 * colours running from orange to near white. plume walks a grid of rings and sides and emits one
 * quad per cell, and vertex turns each grid point into a position, colour, UV and normal. Every
 * plume starts at x = -0.5 and trails along negative x.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

public final class RocketExhaustMesh {
    public static void draw(PoseStack.Pose pose, VertexConsumer vertices, float age) {
        // The pulse stays between 0.85 and 1.15, since the two sine terms together add at most
        // 0.15 either way.
        float pulse = 1F + 0.10F * (float) Math.sin(age * 2.7D) + 0.05F * (float) Math.sin(age * 7.3D);
        plume(pose, vertices, age, 1.00F * pulse, 0.190F, 255, 95, 16, 175);
        plume(pose, vertices, age, 0.64F * pulse, 0.115F, 255, 190, 65, 220);
        plume(pose, vertices, age, 0.38F * pulse, 0.065F, 255, 248, 214, 255);
    }

    private static void plume(PoseStack.Pose pose, VertexConsumer vertices, float age, float length, float maxRadius,
            int red, int green, int blue, int baseAlpha) {
        final int rings = 4;
        final int sides = 12;
        // Each quad's corners go around its cell in order; on the last column side + 1 reaches 12,
        // whose angle equals that of side 0, so the tube closes.
        for (int ring = 0; ring < rings; ring++) {
            for (int side = 0; side < sides; side++) {
                vertex(pose, vertices, age, length, maxRadius, ring, side,
                        red, green, blue, baseAlpha);
                vertex(pose, vertices, age, length, maxRadius, ring + 1, side,
                        red, green, blue, baseAlpha);
                vertex(pose, vertices, age, length, maxRadius, ring + 1, side + 1,
                        red, green, blue, baseAlpha);
                vertex(pose, vertices, age, length, maxRadius, ring, side + 1,
                        red, green, blue, baseAlpha);
            }
        }
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer vertices, float age, float length, float maxRadius,
            int ring, int side, int red, int green, int blue, int baseAlpha) {
        float t = ring / 4F;
        // Ring 0 sits at 0.42 of the radius to form a narrow base and ring 1 is the widest. Rings
        // 2 to 4 shrink to 0.5, 0.25 and 0, so the last ring collapses to a point.
        float radius = maxRadius * switch (ring) {
            case 0 -> 0.42F;
            case 1 -> 1F;
            default -> 1F - t;
        };
        double angle = side * Math.PI / 6D;
        // The wobble is scaled by t, so the base ring stays fixed and the tip drifts by at most
        // 0.014.
        float y = (float) Math.cos(angle) * radius
                + (float) Math.sin(age * 2F + ring) * 0.014F * t;
        float z = (float) Math.sin(angle) * radius
                + (float) Math.cos(age * 2.3D + ring) * 0.014F * t;
        // With length 1.0, t moves x from -0.5 at ring 0 to -2.7 at ring 4, and alpha falls to
        // half its base at the tip, for example from 175 to 87.
        vertices.addVertex(pose, -0.50F - length * 2.2F * t, y, z)
                .setColor(red, green, blue, (int) (baseAlpha * (1F - 0.5F * t)))
                .setUv(t, side / 12F)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15 << 20 | 15 << 4)
                .setNormal(pose, 0F, (float) Math.cos(angle), (float) Math.sin(angle));
    }
}
