/*
 * Builds the block geometry for a submarine, in a small or a nuclear variant, split into three
 * separately baked layers so the renderer can draw the opaque hull, the translucent glass and the
 * emissive lights with different render types. The constructor picks the layer, create() routes to
 * hull(), glass() or lights(), and each of these adds named child parts to one root through the
 * helpers box(), rounded() and pressureHull(). Child names must be unique within a parent, because
 * addOrReplaceChild would replace an earlier part of the same name. Only the hull layer carries
 * the propeller part, which setupAnim() spins from the render state's propellerAngle each frame.
 */
package dev.astra.rifle.client;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/** Compact hull geometry shared by both submarine variants. */
public final class SubmarineModel extends Model<SubmarineRenderer.State> {
    /**
     * Selects which builder create() runs; only HULL contains the spinning propeller part.
     */
    public enum Layer { HULL, GLASS, LIGHTS }

    /**
     * Pivot part of the propeller in the hull layer; null for GLASS and LIGHTS, and setupAnim()
     * checks for that before animating.
     */
    private final ModelPart propeller;

    public SubmarineModel(boolean nuclear, Layer layer) {
        super(create(nuclear, layer), RenderTypes::entityCutout);
        // getChild is only asked for the propeller on the HULL layer, because hull() is the only
        // builder that adds a part with that name.
        propeller = layer == Layer.HULL ? root.getChild("propeller") : null;
    }

    private static ModelPart create(boolean nuclear, Layer layer) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        if (layer == Layer.HULL) hull(root, nuclear);
        else if (layer == Layer.GLASS) glass(root, nuclear);
        else lights(root, nuclear);
        // Every texOffs in the builders, up to 224, assumes this 256x256 texture size, so changing
        // it shifts every UV.
        return LayerDefinition.create(mesh, 256, 256).bakeRoot();
    }

    private static void hull(PartDefinition root, boolean nuclear) {
        // Variant sizes: w is hull width, L the bow position, sternLimit the stern position and
        // rearPropeller the propeller pivot z. The small hull gets 32, 26, -23 and -30, the
        // nuclear one 36, 30, -28 and -35, so every part placed from them moves with the longer
        // nuclear hull.
        float w = nuclear ? 36f : 32f;
        float L = nuclear ? 30f : 26f;
        float sternLimit = nuclear ? -28f : -23f;
        float rearPropeller = nuclear ? -35f : -30f;
        // The central section is centred on z 0 with depth 36 (small) or 45 (nuclear), so it spans
        // -18..18 or -22.5..22.5.
        pressureHull(root, "main_pressure_hull", 0, w, 18f, nuclear ? 45f : 36f);

        // The bow section is centred at L - 8, so for the small hull it covers z 12..24 and
        // overlaps the central section.
        pressureHull(root, "bow", L - 8f, w - 5f, 16f, 12f);
        rounded(root, "bow_cap", 0, 2, L - 1, w - 12f, 12f, 5f, 20, 0);
        // The stern is centred five units ahead of sternLimit; for the small hull that is centre
        // -18 with depth 13, covering -24.5..-11.5.
        pressureHull(root, "stern", sternLimit + 5f, w - 8f, 15f, 13f);
        rounded(root, "stern_cone", 0, 2, sternLimit - 2f, w - 16f, 11f, 7f, 50, 15);
        // The keel runs from sternLimit + 1 to L - 3 in two equal halves, the rear one starting at
        // sternLimit + 1 and the front one where the rear ends; small: length 45, halves -22..0.5
        // and 0.5..23.
        float keelLength = L - sternLimit - 4f;
        box(root, "keel_front", -7, 10, sternLimit + 1f + keelLength * 0.5f, 14, 3, keelLength * 0.5f, 0, 128);
        box(root, "keel_rear", -7, 10, sternLimit + 1f, 14, 3, keelLength * 0.5f, 0, 128);

        // Mirrored parts carry the side value (-1 or 1) in their names so the two copies do not
        // replace each other.
        for (int side : new int[]{-1, 1}) {
            float x = side * (w / 2f - 1.5f);
            rounded(root, "side_ballast_" + side, x, 6, -1, 6, 9, nuclear ? 34f : 27f, 15, 30);
            // box() takes the minimum corner, so the left copy subtracts the width: this 0.8-wide
            // stripe spans -w/2-3.1..-w/2-2.3 on the left and w/2+2.3..w/2+3.1 on the right. The
            // dive planes and rivets below mirror the same way.
            box(root, "side_stripe_" + side, side < 0 ? -w / 2f - 3.1f : w / 2f + 2.3f, 4, -12, 0.8f, 2, 23, 0, 128);
            box(root, "forward_dive_plane_" + side, side < 0 ? -w / 2f - 9f : w / 2f - 2f, 3, L - 14f, 11f, 1.7f, 10f, 0, 128);
            box(root, "aft_dive_plane_" + side, side < 0 ? -w / 2f - 7f : w / 2f - 4f, 2, sternLimit + 1f, 11f, 1.7f, 8f, 0, 128);
            box(root, "skid_" + side, side * 10 - 1.3f, 11, -16, 2.6f, 3, 35, 0, 128);
            box(root, "skid_support_front_" + side, side * 10 - 1, 8, 12, 2, 5, 2, 0, 128);
            box(root, "skid_support_rear_" + side, side * 10 - 1, 8, -11, 2, 5, 2, 0, 128);
            // Six rivets per side at z -15, -9, -3, 3, 9 and 15; adding 15 keeps the name suffixes
            // non-negative (0 to 30).
            for (int z = -15; z <= 15; z += 6) {
                box(root, "rivet_" + side + "_" + (z + 15), side < 0 ? -w / 2f - 0.7f : w / 2f, -0.5f, z, 0.7f, 1.1f, 1.1f, 80, 128);
            }
        }

        box(root, "cockpit_floor", -10.9f, 8.5f, -15.8f, 21.8f, 0.5f, 37f, 0, 128);

        // Seat height differs per variant. The pedestal height 6.5 - floor makes each pedestal run
        // from the pad's underside (floor + 2) down to y 8.5, the top of the cockpit floor:
        // 5.2..8.5 for the small hull.
        float floor = nuclear ? 2.2f : 3.2f;
        for (int i = 0; i < 2; i++) {
            // Front seat at z 7, rear seat at z -9.
            float z = i == 0 ? 7f : -9f;
            box(root, "seat_pad_" + i, -4.5f, floor, z - 4, 9, 2, 8, 80, 160);
            box(root, "seat_back_" + i, -4.5f, floor - 10, z - 5.4f, 9, 11, 1.8f, 80, 160);
            box(root, "seat_pedestal_" + i, -1.5f, floor + 2f, z - 1.5f, 3, 6.5f - floor, 3, 80, 128);
        }

        box(root, "instrument_console", -8.5f, -6, 16, 17, 4, 4, 0, 128);
        box(root, "console_pedestal", -2, -2, 17, 4, 10.5f, 2, 0, 128);
        box(root, "console_dial_left", -6, -6.2f, 16, 3, 0.6f, 3, 192, 192);
        box(root, "console_dial_right", 3, -6.2f, 16, 3, 0.6f, 3, 208, 192);
        box(root, "control_stick", -0.6f, -8, 14.8f, 1.2f, 7, 1.2f, 0, 128);
        box(root, "control_bar", -4, -6.2f, 15.2f, 8, 0.8f, 1.1f, 80, 128);
        // Canopy frame: sills, posts and roof edges around the glass panels.
        for (int side : new int[]{-1, 1}) {
            // Same mirroring: the 1.5-wide sill spans -13..-11.5 on the left and 11.5..13 on the
            // right.
            box(root, "canopy_sill_" + side, side < 0 ? -13f : 11.5f, -7.7f, -16, 1.5f, 2, 38, 0, 128);
            for (int z : new int[]{-15, 3, 21}) {
                box(root, "canopy_post_" + side + "_" + (z + 15), side < 0 ? -12.8f : 11.3f, -18, z - 0.7f, 1.5f, 11, 1.4f, 0, 128);
            }
            box(root, "canopy_roof_edge_" + side, side < 0 ? -10.3f : 8.8f, -20.3f, -15, 1.5f, 1.8f, 35, 0, 128);
        }
        for (int z : new int[]{-15, 3, 20}) {
            box(root, "canopy_roof_rib_" + (z + 15), -10, -20.3f, z - 0.7f, 20, 1.8f, 1.4f, 0, 128);
        }
        box(root, "front_bumper", -13, 5, L + 1.8f, 26, 2, 1.8f, 0, 128);

        for (int side : new int[]{-1, 1}) {
            float x = side * 9f;
            rounded(root, "headlamp_housing_" + side, x, -1, L + 0.4f, 6, 6, 3.2f, 0, 128);
            box(root, "headlamp_lens_" + side, x - 2f, -3, L + 2.1f, 4, 4, 0.5f, 192, 192);
        }

        // The four duct boxes frame a square centred on y 3 (top -6..-3.6, bottom 9.6..12), the
        // propeller pivot's height, and start 2 units behind the pivot z.
        box(root, "propeller_duct_top", -7.5f, -6, rearPropeller - 2f, 15, 2.4f, 6, 0, 128);
        box(root, "propeller_duct_bottom", -7.5f, 9.6f, rearPropeller - 2f, 15, 2.4f, 6, 0, 128);
        box(root, "propeller_duct_left", -9f, -4, rearPropeller - 2f, 2.4f, 14, 6, 0, 128);
        box(root, "propeller_duct_right", 6.6f, -4, rearPropeller - 2f, 2.4f, 14, 6, 0, 128);
        box(root, "rudder_upper", -1, -10, rearPropeller + 2f, 2, 8, 8, 0, 128);
        // The propeller is its own child with a pivot at (0, 3, rearPropeller). Hub and blades are
        // placed relative to it, so setting its zRot turns them all about the shaft.
        PartDefinition propeller = root.addOrReplaceChild("propeller",
                CubeListBuilder.create(), PartPose.offset(0, 3, rearPropeller));
        rounded(propeller, "hub", 0, 0, 0, 4, 4, 5, 80, 128);
        // Five blades spaced evenly around the hub (2*PI / 5 apart).
        for (int i = 0; i < 5; i++) {
            // Each blade box reaches from y -7 to -1 so it sticks out from the pivot; yRot 0.18
            // gives the blades their pitch.
            propeller.addOrReplaceChild("blade_" + i, CubeListBuilder.create()
                            .texOffs(80, 128).addBox(-1.3f, -7, -0.6f, 2.6f, 6, 1.2f),
                    PartPose.offsetAndRotation(0, 0, 0, 0, 0.18f, i * 1.2566371f));
        }

        box(root, "top_hatch_base", -6.5f, -22, -14f, 13, 2, 10, 0, 128);
        box(root, "top_hatch", -5.5f, -23, -13f, 11, 1, 8, 0, 0);
        box(root, "hatch_handle", -3, -25, -9, 6, 1, 1.4f, 80, 128);
        box(root, "handle_left", -3, -24.5f, -9, 1, 2, 1.4f, 80, 128);
        box(root, "handle_right", 2, -24.5f, -9, 1, 2, 1.4f, 80, 128);
        box(root, "periscope_stalk", 5, -30, -8, 1.6f, 9, 1.6f, 80, 128);
        box(root, "periscope_head", 4.7f, -31, -8, 2.2f, 2, 5, 0, 128);

        // The nuclear hull gets the reactor, coolant pipes and radiators at the stern; the small
        // hull gets a diesel cowling with vents instead.
        if (nuclear) {
            rounded(root, "reactor_casing", 0, -7, -23, 25, 16, 15, 176, 0);
            box(root, "reactor_band", -13, -13, -25, 26, 3, 3, 0, 128);
            box(root, "reactor_warning_left", -12.8f, -12, -25, 0.6f, 8, 8, 208, 48);
            box(root, "reactor_warning_right", 12.2f, -12, -25, 0.6f, 8, 8, 208, 48);
            box(root, "reactor_top_warning", -4, -15.3f, -27, 8, 0.5f, 8, 208, 48);
            for (int side : new int[]{-1, 1}) {
                box(root, "coolant_pipe_" + side, side * 14 - 1, -5, -24, 2, 2, 20, 80, 128);
                for (int i = 0; i < 3; i++) {
                    box(root, "radiator_" + side + "_" + i, side < 0 ? -15.5f : 12.5f, -10 + i * 2, -27, 3, 1, 10, 0, 128);
                }
            }
        } else {
            rounded(root, "diesel_engine_cowling", 0, -5, -21, 22, 11, 10, 15, 0);
            // Vents sit 3 apart at x -7, -4, -1, 2 and 5.
            for (int i = 0; i < 5; i++) box(root, "engine_vent_" + i, -7 + i * 3, -11, -25, 1.2f, 0.7f, 8, 0, 128);
        }
    }

    // Translucent canopy panels, baked as their own layer.
    private static void glass(PartDefinition root, boolean nuclear) {
        for (int side : new int[]{-1, 1}) {
            // Side panels are centred on pivots at x ±12.4 and tilted by side * -0.10 rad about z,
            // so both lean the same way relative to the hull centre; shoulder panels at ±10.8 tilt
            // by side * 0.55 rad to bridge up to the roof.
            root.addOrReplaceChild("side_glass_" + side, CubeListBuilder.create()
                            .texOffs(128, 128).addBox(-0.25f, -5.2f, -17, 0.5f, 10.4f, 34),
                    PartPose.offsetAndRotation(side * 12.4f, -12.7f, 2, 0, 0, side * -0.10f));
            root.addOrReplaceChild("shoulder_glass_" + side, CubeListBuilder.create()
                            .texOffs(128, 128).addBox(-2.0f, -0.25f, -17, 4, 0.5f, 34),
                    PartPose.offsetAndRotation(side * 10.8f, -18.9f, 2, 0, 0, side * 0.55f));
        }
        box(root, "roof_glass", -9, -19.9f, -14.5f, 18, 0.5f, 34, 128, 128);
        // Windshield tilted slightly around the X axis.
        root.addOrReplaceChild("windshield", CubeListBuilder.create()
                        .texOffs(128, 128).addBox(-11.5f, -6.0f, -0.25f, 23, 12, 0.5f),
                PartPose.offsetAndRotation(0, -12.9f, 21, 0.18f, 0, 0));
        box(root, "back_glass", -10.8f, -17.8f, -15.4f, 21.6f, 10.6f, 0.5f, 128, 128);
    }

    private static void lights(PartDefinition root, boolean nuclear) {
        // Must match L in hull() so the headlights land on the lamp lenses: each 3.6-square light
        // is centred at x ±9 and starts at L + 2.7, just ahead of the lens face at L + 2.6.
        float L = nuclear ? 30f : 26f;
        for (int side : new int[]{-1, 1}) {
            box(root, "headlight_" + side, side * 9 - 1.8f, -2.8f, L + 2.7f, 3.6f, 3.6f, 0.3f, 192, 192);
        }
        // Port and starboard navigation lights.
        box(root, "port_navigation_light", -16.3f, -3.0f, 7, 0.5f, 1.7f, 2, 224, 192);
        box(root, "starboard_navigation_light", 15.8f, -3.0f, 7, 0.5f, 1.7f, 2, 208, 192);
        box(root, "dashboard_screen", -2.3f, -6.3f, 16.5f, 4.6f, 0.4f, 2.5f, 208, 192);
        // Sits just in front of the periscope head (z -8..-3) and within its x and y extent.
        box(root, "periscope_lens", 4.9f, -30.8f, -2.8f, 1.8f, 1.5f, 0.3f, 208, 192);
        if (nuclear) box(root, "reactor_status_light", -1.5f, -15.8f, -20, 3, 0.5f, 2, 208, 192);
    }

    /**
     * Approximates a rounded cross-section with two boxes centred on (x, y, z): one 0.82 w wide at
     * full height and one full width at 0.66 h, which cuts the corners. For w 10 and h 9 that is x
     * -4.1..4.1 over y -4.5..4.5, plus x -5..5 over about y -3..3. The second cube reads its
     * texture 4 rows lower.
     */
    private static void rounded(PartDefinition root, String name, float x, float y, float z,
                                float w, float h, float d, int u, int v) {
        root.addOrReplaceChild(name, CubeListBuilder.create()
                .texOffs(u, v).addBox(-w * 0.41f, -h * 0.5f, -d * 0.5f, w * 0.82f, h, d)
                .texOffs(u, v + 4).addBox(-w * 0.5f, -h * 0.33f, -d * 0.5f, w, h * 0.66f, d), PartPose.offset(x, y, z));
    }

    /**
     * Builds a hollow form of rounded()'s profile centred on y 2 and z. The shoulders and inner
     * walls trace the same outer outline but leave a gap 2 * opening wide in the middle. spring is
     * the inner box's half-width and opening is capped at 11: for w 32, spring is 13.12 and
     * opening 11; for w 27, spring is 11.07 and opening 10.57.
     */
    private static void pressureHull(PartDefinition root, String name, float z, float w, float h, float d) {
        float spring = w * 0.41f;
        float opening = Math.min(11f, spring - 0.5f);
        // The floor box below runs from y 8.8 to bottom, e.g. 8.8..11 for h 18, so it only has
        // positive height when h exceeds 13.6.
        float top = 2f - h * 0.5f;
        float bottom = 2f + h * 0.5f;
        float front = z - d * 0.5f;
        float back = z + d * 0.5f;

        for (int side : new int[] {-1, 1}) {
            // The left inner wall spans -spring..-opening and the right one opening..spring; the
            // shoulders fill from there out to ±w/2.
            box(root, name + "_inner_wall_" + side, side < 0 ? -spring : opening,
                    top, front, spring - opening, h, d, 0, 0);
            box(root, name + "_shoulder_" + side, side < 0 ? -w * 0.5f : spring,
                    2f - h * 0.33f, front, w * 0.09f, h * 0.66f, d, 0, 4);
        }

        // Floor and bulkheads fill the opening only outside the z range -16..21.5.
        box(root, name + "_bottom", -opening, 8.8f, front, opening * 2f, bottom - 8.8f, d, 0, 0);
        // Math.min and Math.max clamp each bulkhead to the part of the section outside the open
        // range. The small main section (-18..18) gets only a rear bulkhead at -18..-16; the
        // nuclear one (-22.5..22.5) gets -22.5..-16 and 21.5..22.5; the small bow (12..24) gets
        // only 21.5..24.
        if (front < -16f) {
            box(root, name + "_rear_bulkhead", -opening, top, front, opening * 2f,
                    h, Math.min(back, -16f) - front, 0, 0);
        }
        if (back > 21.5f) {
            float bulkheadStart = Math.max(front, 21.5f);
            box(root, name + "_front_bulkhead", -opening, top, bulkheadStart,
                    opening * 2f, h, back - bulkheadStart, 0, 0);
        }
    }

    /**
     * Unlike rounded(), x, y and z are the minimum corner in the parent's space and the pose stays
     * at zero, so the part has no pivot of its own to rotate about.
     */
    private static void box(PartDefinition parent, String name, float x, float y, float z,
                            float w, float h, float d, int u, int v) {
        parent.addOrReplaceChild(name, CubeListBuilder.create().texOffs(u, v)
                .addBox(x, y, z, w, h, d), PartPose.ZERO);
    }

    @Override
    public void setupAnim(SubmarineRenderer.State state) {
        // resetPose restores every part to its baked pose before the angle is applied, so
        // propellerAngle is an absolute angle and is not added up across frames.
        resetPose();
        // Glass and light models have no propeller and only get the reset.
        if (propeller != null) propeller.zRot = state.propellerAngle;
    }
}
