/*
 * Draws a stylised mushroom cloud as many overlapping ellipsoid puffs written straight into a
 * VertexConsumer. draw turns age into three factors: growth scales every position and radius,
 * opacity scales alpha, and heat moves colour from orange to gray. It then places fixed groups of
 * puffs: stalk pieces, a spiralling column, the cap, two rotating rings, the cap top and a
 * spreading ground ring. puff works out one colour per ellipsoid and emits a latitude/longitude
 * grid of quads, and vertex maps each grid point onto the ellipsoid with simple fixed-direction
 * shading. The class holds no state, so all motion comes from the age passed in.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

public final class MushroomCloudMesh {
    private static final int LONGITUDE = 12;
    private static final int LATITUDE = 6;

    /**
     * Size rises along age/140 clamped to [0,1] and raised to 0.7, so it grows fast at first and
     * eases off; age 70 gives 0.5^0.7 ≈ 0.62, and from age 140 on it stays at 1.
     */
    public static float growth(float age) {
        return (float) Math.pow(Mth.clamp(age / 140.0f, 0.0f, 1.0f), 0.7);
    }

    /**
     * Product of a fade-in over the first 12 units of age and a fade-out over the last 240 units
     * of remaining; for example age 6 and remaining 480 give 0.5 × 1 = 0.5.
     */
    public static float opacity(float age, float remaining) {
        return Mth.clamp(age / 12.0f, 0.0f, 1.0f) * Mth.clamp(remaining / 240.0f, 0.0f, 1.0f);
    }

    public static void draw(PoseStack.Pose entry,
                            VertexConsumer v,
                            float age,
                            float remaining) {
        float grow = growth(age);
        float fade = opacity(age, remaining);
        // Heat falls linearly from 1 at age 0 to 0 at age 260; age 130 gives 0.5, which later
        // puffs scale down further.
        float heat = Mth.clamp(1.0f - age / 260.0f, 0.0f, 1.0f);
        // Growth is 0 at age 0, so the first moments and the fully faded end emit no vertices at
        // all.
        if (grow < 0.01f || fade < 0.01f) {
            return;
        }

        float t = age / 20.0f;

        // 1. Stalk base
        puff(entry, v, 0.0f, 31.0f * grow, 0.0f, 9.0f * grow, 31.0f * grow, 9.0f * grow, age, fade, heat, 1);
        // 2. Stalk
        puff(entry, v, 2.0f * grow, 68.0f * grow, -2.0f * grow, 11.0f * grow, 32.0f * grow, 11.0f * grow, age, fade, heat * 0.85f, 2);
        // 3. Neck below the cap
        puff(entry, v, -2.0f * grow, 96.0f * grow, 1.0f * grow, 13.0f * grow, 23.0f * grow, 13.0f * grow, age, fade, heat * 0.70f, 3);

        // 4. Rising column of puffs spiralling around the stalk
        for (int i = 0; i < 67; i++) {
            // h is a normalised height from about 0.007 to 0.993; it sets y (about 4 to 109 ×
            // grow), radius (7 to 13 × grow) and a heat factor from 0.80 down to 0.65.
            float h = (i + 0.5f) / 67.0f;
            // Each index steps the angle by a fixed amount, and the age term slowly turns the
            // column, a little faster higher up.
            double angle = i * 2.39996323 + t * (0.022 + h * 0.015);
            float bulge = 0.84f + 0.18f * (float) Math.sin(i * 1.73);
            float radius = (7.0f + h * 6.0f) * grow * bulge;
            float lift = (float) Math.sin(h * 6.0f + t * 0.045) * 3.0f * grow;
            float drift = (float) Math.cos(h * 5.0f + t * 0.055) * 2.5f * grow;
            float x = (float) Math.cos(angle) * radius * 0.58f + lift;
            float z = (float) Math.sin(angle) * radius * 0.58f + drift;
            float y = (4.0f + h * 105.0f + (float) Math.sin(i * 0.77) * 3.0f) * grow;
            float s = (9.0f + 3.0f * (float) Math.pow(Math.sin(i * 1.2), 2.0)) * grow;
            puff(entry, v, x, y, z, radius, s, radius, age, fade, heat * (0.80f - h * 0.15f), 30 + i);
        }

        // 5. Main cap
        puff(entry, v, 0.0f, 117.0f * grow, 0.0f, 44.0f * grow, 22.0f * grow, 44.0f * grow, age, fade, heat * 0.35f, 130);
        
        // 6. Toroidal skirt (Mushroom Ring)
        for (int ring = 0; ring < 2; ring++) {
            // The outer ring has 24 puffs on radius 45 at height 115, and the inner ring has 16 on
            // radius 28 at height 130; the two rotate in opposite directions.
            int count = ring == 0 ? 24 : 16;
            float ringR = (ring == 0 ? 45 : 28) * grow;
            float baseY = (ring == 0 ? 115 : 130) * grow;
            for (int i = 0; i < count; i++) {
                double a = i * 2.0 * Math.PI / count + t * (ring == 0 ? 0.018 : -0.025);
                float wave = (float) Math.sin(t * 0.38 + i * 0.8);
                float y = baseY + wave * 3.0f * grow;
                float rr = (ring == 0 ? 16 : 20) * grow * (1.0f + 0.08f * (float) Math.sin(i * 3.4 + t * 0.4));
                puff(entry, v, (float) Math.cos(a) * ringR, y, (float) Math.sin(a) * ringR,
                    rr, (ring == 0 ? 14 : 17) * grow, rr, age, fade, heat * 0.2f, 150 + ring * 30 + i);
            }
        }
        
        // 7. Cap top
        puff(entry, v, 0.0f, 139.0f * grow, 0.0f, 25.0f * grow, 17.0f * grow, 25.0f * grow, age, fade, heat * 0.15f, 220);

        // 8. Ground dust ring spreading outwards
        float laterGrow = Mth.clamp(age / 200.0f, 0.0f, 1.0f);
        // Ring radius widens from 12 to 72 (times grow) as age runs from 0 to 200, and stays at 72
        // after that.
        float lr = (12.0f + 60.0f * laterGrow) * grow;
        for (int i = 0; i < 20; i++) {
            double a = i * Math.PI / 10.0 + t * 0.02;
            float wave = (float) Math.sin(i + t * 0.3);
            float y = (3.0f + wave * 2.0f) * grow;
            puff(entry, v, (float) Math.cos(a) * lr, y, (float) Math.sin(a) * lr,
                17.0f * grow, 5.0f * grow, 17.0f * grow, age, fade * 0.68f, 0.0f, 250 + i);
        }
    }

    private static void puff(PoseStack.Pose entry,
                             VertexConsumer v,
                             float cx, float cy, float cz,
                             float rx, float ry, float rz,
                             float age, float alpha, float heat, int seed) {
        // Seed shifts the base gray within 0.265 to 0.335 so neighbouring puffs differ slightly;
        // each call site passes its own seed range.
        float gray = 0.30f + 0.035f * (float) Math.sin(seed * 12.9898);
        // Blend from gray towards orange as heat rises
        float r = gray + (1.0f - gray) * heat;
        float gc = gray + (0.49f - gray) * heat;
        float b = gray + (0.10f - gray) * heat;
        // Alpha is capped at 0.94 before scaling, so it never exceeds 239; alpha 0.5 gives 0.45 ×
        // 255 → 114.
        int a = (int) (Math.min(0.94f, alpha * 0.9f) * 255.0f);
        // 6 × 12 cells make 72 quads (288 vertices) per puff, each written as four corners in grid
        // order.
        for (int lat = 0; lat < LATITUDE; lat++) {
            for (int lon = 0; lon < LONGITUDE; lon++) {
                vertex(entry, v, cx, cy, cz, rx, ry, rz, lat, lon, r, gc, b, a);
                vertex(entry, v, cx, cy, cz, rx, ry, rz, lat, lon + 1, r, gc, b, a);
                vertex(entry, v, cx, cy, cz, rx, ry, rz, lat + 1, lon + 1, r, gc, b, a);
                vertex(entry, v, cx, cy, cz, rx, ry, rz, lat + 1, lon, r, gc, b, a);
            }
        }
    }

    private static void vertex(PoseStack.Pose entry,
                               VertexConsumer v,
                               float cx, float cy, float cz,
                               float rx, float ry, float rz,
                               int lat, int lon,
                               float r, float g, float b, int a) {
        // lat 0 is the top pole (sy = 1) and lat 6 the bottom; lon 12 lands on the same angle as
        // lon 0, which closes the seam.
        double lt = Math.PI * lat / LATITUDE;
        double ln = Math.PI * 2.0 * lon / LONGITUDE;
        float sx = (float) (Math.sin(lt) * Math.cos(ln));
        float sy = (float) Math.cos(lt);
        float sz = (float) (Math.sin(lt) * Math.sin(ln));
        // Shading is 0.72 plus up to 0.28 from the dot product with a fixed direction of length
        // about 0.94, so light stays below about 0.98 and colour channels cannot pass 255; the top
        // pole gives 0.93.
        float light = 0.72f + 0.28f * Math.max(0.0f, sx * 0.45f + sy * 0.75f + sz * 0.35f);
        v.addVertex(entry, cx + sx * rx, cy + sy * ry, cz + sz * rz)
            .setColor((int) (r * light * 255.0f),
                (int) (g * light * 255.0f),
                (int) (b * light * 255.0f),
                a)
            .setUv(lon / (float) LONGITUDE, lat / (float) LATITUDE)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(0xF000F0)
            .setNormal(entry, sx, sy, sz);
    }
}
