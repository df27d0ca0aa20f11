/*
 * Draws a small animated prey that a predator is swallowing: one of six vanilla fish and squid
 * models, or an item. A caller feeds each frame's kind, progress and timing into State.update,
 * optionally refreshes the item through updateItem, and then calls submit with that State.
 * Construction bakes the models once and precomputes each model's bounding-box centre and the
 * scale that fits its largest extent to a target length, so submit can centre and size every prey
 * alike. As progress rises the prey shrinks, slides back and stops wobbling, and it disappears at
 * 0.9.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.animal.fish.CodModel;
import net.minecraft.client.model.animal.fish.PufferfishSmallModel;
import net.minecraft.client.model.animal.fish.SalmonModel;
import net.minecraft.client.model.animal.fish.TropicalFishSmallModel;
import net.minecraft.client.model.animal.squid.SquidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.SalmonRenderState;
import net.minecraft.client.renderer.entity.state.SquidRenderState;
import net.minecraft.client.renderer.entity.state.TropicalFishRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public final class MarinePreyRendering {
    public static final class State {
        /**
         * Kind 1 cod, 2 salmon, 3 tropical fish, 4 pufferfish, 5 squid, 6 glow squid, 7 item;
         * update turns any other value into 0, which is never drawn.
         */
        public int kind;
        public float progress;
        public float animation;
        public float age;
        /**
         * Filled only through updateItem; for kind 7 the prey stays invisible while it is empty.
         */
        public final ItemStackRenderState foodItem = new ItemStackRenderState();
        /**
         * Kept across frames and replaced only when the kind changes, so it is not rebuilt every
         * frame.
         */
        private EntityRenderState modelState;

        public void update(int nextKind, float swallowProgress, float swim, float animationAge) {
            int checkedKind = nextKind >= 1 && nextKind <= 7 ? nextKind : 0;
            // Recreated when the kind changes or no state exists yet; kind 0 leaves it null.
            if (kind != checkedKind || modelState == null) {
                modelState = switch (checkedKind) {
                    case 1 -> new LivingEntityRenderState();
                    case 2 -> new SalmonRenderState();
                    case 3 -> new TropicalFishRenderState();
                    case 4 -> new EntityRenderState();
                    case 5, 6 -> new SquidRenderState();
                    case 7 -> new EntityRenderState();
                    default -> null;
                };
            }
            kind = checkedKind;
            progress = Mth.clamp(swallowProgress, 0f, 1f);
            animation = Mth.clamp(swim, 0f, 1f);
            age = animationAge;
            if (modelState != null) {
                // Model animation runs 2.8 times faster than the given age.
                modelState.ageInTicks = animationAge * 2.8f;
                if (modelState instanceof LivingEntityRenderState living) {
                    living.isInWater = true;
                    living.ageScale = 1f;
                    living.scale = 1f;
                }
                // Tentacle angle swings between 0.05 and 0.65 with the age.
                if (modelState instanceof SquidRenderState squid)
                    squid.tentacleAngle = 0.35f + Mth.sin(animationAge * 0.65f) * 0.3f;
            }
        }

        public boolean visible() {
            // By progress 0.9 swallowedFraction has already reached 1, so the prey vanishes at its
            // smallest scale of 0.06.
            return kind > 0 && modelState != null && progress < 0.9f
                    && (kind != 7 || !foodItem.isEmpty());
        }

        public float swallowedFraction() { // smoothstep over the swallow progress
            // Ramps over progress 0.10 to 0.88; e.g. progress 0.49 gives t = 0.5 and a fraction of
            // 0.5.
            float t = Mth.clamp((progress - 0.10f) / 0.78f, 0f, 1f);
            return t * t * (3f - 2f * t);
        }

        /**
         * Goes from full size down to 0.06; at a fraction of 0.5 it is 0.53.
         */
        public float visibleScale() { return 1f - 0.94f * swallowedFraction(); }
        /**
         * Moves along z from 0.34 to -0.64 as the fraction goes from 0 to 1; at 0.5 it is -0.15.
         */
        public float forwardOffset() { return 0.34f - 0.98f * swallowedFraction(); }
    }

    private record Prey(Model model, Identifier texture, Vector3f center, float scale, boolean squid) {}

    /**
     * Indexed by kind; slot 0 stays null and kind 7 is drawn from the item instead, so submit
     * reads only slots 1 to 6.
     */
    private final Prey[] prey = new Prey[7];
    /**
     * Second layer for kind 3, drawn over the body with the same state and pose.
     */
    private final Prey tropicalPattern;
    private final ItemModelResolver itemModels;

    /**
     * Bakes the vanilla layers from the renderer context and keeps its item model resolver for
     * kind 7.
     */
    public MarinePreyRendering(EntityRendererProvider.Context context) {
        this(context.getItemModelResolver(),
                new CodModel(context.bakeLayer(ModelLayers.COD)),
                new SalmonModel(context.bakeLayer(ModelLayers.SALMON)),
                new TropicalFishSmallModel(context.bakeLayer(ModelLayers.TROPICAL_FISH_SMALL)),
                new TropicalFishSmallModel(context.bakeLayer(ModelLayers.TROPICAL_FISH_SMALL_PATTERN)),
                new PufferfishSmallModel(context.bakeLayer(ModelLayers.PUFFERFISH_SMALL)),
                new SquidModel(context.bakeLayer(ModelLayers.SQUID)));
    }

    /** Bakes the models directly, without an item model resolver. */
    public MarinePreyRendering() {
        // With a null resolver updateItem always leaves foodItem cleared, so a kind 7 prey never
        // becomes visible through it.
        this(null,
                new CodModel(CodModel.createBodyLayer().bakeRoot()),
                new SalmonModel(SalmonModel.createBodyLayer().bakeRoot()),
                new TropicalFishSmallModel(TropicalFishSmallModel.createBodyLayer(CubeDeformation.NONE).bakeRoot()),
                new TropicalFishSmallModel(TropicalFishSmallModel.createBodyLayer(new CubeDeformation(0.008f)).bakeRoot()),
                new PufferfishSmallModel(PufferfishSmallModel.createBodyLayer().bakeRoot()),
                new SquidModel(SquidModel.createBodyLayer().bakeRoot()));
    }

    private MarinePreyRendering(ItemModelResolver itemModels, Model cod, Model salmon,
                                Model tropical, Model pattern, Model puffer, Model squid) {
        this.itemModels = itemModels;
        // Each target length is the largest bounding extent that prey is scaled to.
        prey[1] = prepare(cod, "textures/entity/fish/cod.png", 0.70f, false);
        prey[2] = prepare(salmon, "textures/entity/fish/salmon.png", 0.90f, false);
        prey[3] = prepare(tropical, "textures/entity/fish/tropical_a.png", 0.60f, false);
        tropicalPattern = prepare(pattern, "textures/entity/fish/tropical_a_pattern_4.png", 0.60f, false);
        prey[4] = prepare(puffer, "textures/entity/fish/pufferfish.png", 0.48f, false);
        // Squid and glow squid share one model and differ only by texture and light.
        prey[5] = prepare(squid, "textures/entity/squid/squid.png", 1.10f, true);
        prey[6] = prepare(squid, "textures/entity/squid/glow_squid.png", 1.10f, true);
    }

    /**
     * Visits every cube under the root, transforms each vertex position by the accumulated pose,
     * and keeps a running axis-aligned box; e.g. a model whose box is 1.4 long on its largest
     * axis, with a target of 0.70, gets a scale of 0.5. The box centre is stored so submit can
     * move the model onto the origin.
     */
    private static Prey prepare(Model model, String texture, float targetLength, boolean squid) {
        float[] min = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY};
        float[] max = {Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
        Vector3f point = new Vector3f();
        model.root().visit(new PoseStack(), (pose, path, index, cube) -> {
            for (var polygon : cube.polygons) for (var vertex : polygon.vertices()) {
                pose.pose().transformPosition(vertex.worldX(), vertex.worldY(), vertex.worldZ(), point);
                for (int axis = 0; axis < 3; axis++) {
                    min[axis] = Math.min(min[axis], point.get(axis));
                    max[axis] = Math.max(max[axis], point.get(axis));
                }
            }
        });
        // Scale so the largest extent of the model's bounds matches targetLength.
        float length = Math.max(max[0] - min[0], Math.max(max[1] - min[1], max[2] - min[2]));
        Vector3f center = new Vector3f((min[0] + max[0]) * 0.5f,
                (min[1] + max[1]) * 0.5f, (min[2] + max[2]) * 0.5f);
        return new Prey(model, Identifier.withDefaultNamespace(texture), center,
                targetLength / length, squid);
    }

    public void updateItem(State state, ItemStack item, LivingEntity predator) {
        state.foodItem.clear();
        // Clearing first means a stale item never survives a change of kind or an empty stack.
        if (state.kind != 7 || item.isEmpty() || itemModels == null) return;
        itemModels.updateForLiving(state.foodItem, item, ItemDisplayContext.NONE, predator);
    }

    public void submit(State state, PoseStack matrices, SubmitNodeCollector queue, int light, int outline) {
        if (!state.visible()) return;
        matrices.pushPose();
        // Vertical bob scaled by the swim animation, plus the forward offset that carries the prey
        // back as it is swallowed.
        matrices.translate(0f, 0.025f * Mth.sin(state.age * 0.80f) * state.animation,
                state.forwardOffset());
        // Roll and yaw wobble fade linearly to zero as progress reaches 1.
        matrices.rotate(Axis.ZP.rotationDegrees(Mth.sin(state.age * 0.90f) * 12f * (1f - state.progress)));
        matrices.rotate(Axis.YP.rotationDegrees(Mth.sin(state.age * 0.65f) * 9f * (1f - state.progress)));

        if (state.kind == 7) {
            // Flips x and y before orienting the item; the pose is popped before the early return
            // so the caller's stack stays balanced.
            matrices.scale(-1f, -1f, 1f);
            matrices.rotate(Axis.YP.rotationDegrees(65f));
            matrices.rotate(Axis.XP.rotationDegrees(15f));
            float itemSize = 0.60f * state.visibleScale();
            matrices.scale(itemSize, itemSize, itemSize);
            state.foodItem.submit(matrices, queue, light, OverlayTexture.NO_OVERLAY, outline);
            matrices.popPose();
            return;
        }

        Prey selected = prey[state.kind];
        // Squid models are turned 90° about x before scaling.
        if (selected.squid) matrices.rotate(Axis.XP.rotationDegrees(90f));
        float size = selected.scale * state.visibleScale();
        matrices.scale(size, size, size);
        // Applied after the scale, so the stored centre, in model units, lands on the origin.
        matrices.translate(-selected.center.x, -selected.center.y, -selected.center.z);
        state.modelState.lightCoords = state.kind == 6 ? 15728880 : light; // glow squid at full brightness
        // Kind 3 gets a body tint and its pattern layer a second tint below; other kinds draw
        // untinted.
        int color = state.kind == 3 ? 0xFFF2AA50 : 0xFFFFFFFF;
        queue.submitModel(selected.model, state.modelState, matrices,
                selected.model.renderType(selected.texture), state.modelState.lightCoords,
                OverlayTexture.NO_OVERLAY, color, null, outline);
        if (state.kind == 3) queue.submitModel(tropicalPattern.model, state.modelState,
                matrices, tropicalPattern.model.renderType(tropicalPattern.texture), light,
                OverlayTexture.NO_OVERLAY, 0xFF5679B4, null, outline);
        matrices.popPose();
    }
}
