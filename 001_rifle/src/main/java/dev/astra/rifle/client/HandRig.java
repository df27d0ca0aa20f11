package dev.astra.rifle.client;

import dev.astra.rifle.WeaponSpec;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Shared first-person arm/item geometry for the mounted gun and the reload chassis. */
public final class HandRig {
    private HandRig() {}

    /** Normalized smooth step used by reload synchronisation. */
    public static float smooth(float x) { x = Math.clamp(x, 0f, 1f); return x * x * (3f - 2f * x); }


    /** Reload weight for lowering the weapon. */
    public static float reloadLower(float p) {
        // Rises over p 0 to 0.18 and falls over 0.78 to 1; for example, p 0.09 gives 0.5.
        return smooth(p / 0.18f) * (1f - smooth((p - 0.78f) / 0.22f));
    }
    /** Reload weight for the reaching movement. */
    public static float reloadReach(float p) {
        // Rises over p 0.10 to 0.32 and falls over 0.60 to 0.82.
        return smooth((p - 0.10f) / 0.22f) * (1f - smooth((p - 0.60f) / 0.22f));
    }
    /** Reload weight for the seating movement. */
    public static float reloadSeat(float p) {
        // Rises over p 0.48 to 0.64 and falls over 0.76 to 0.92.
        return smooth((p - 0.48f) / 0.16f) * (1f - smooth((p - 0.76f) / 0.16f));
    }

    /** Texture-pixel point of the main hand/trigger grip from every mounted model. */
    public static Vector3f grip(WeaponSpec spec) {
        // Points are in the 16-pixel model space, centred on 8 in each axis.
        return switch (spec) {
            case PISTOL -> new Vector3f(3.25f, 4.5f, 8f);
            case ROCKET_LAUNCHER -> new Vector3f(3.5f, 4f, 8f);
            default -> new Vector3f(4.5f, 6.3f, 8f);
        };
    }

    /** Texture-pixel target for the off hand on the stock, stock grip or forend. */
    public static Vector3f support(WeaponSpec spec) {
        return switch (spec) {
            case PISTOL -> new Vector3f(4.3f, 4.4f, 8f);
            case ROCKET_LAUNCHER -> new Vector3f(14f, 4.5f, 8f);
            case SNIPER_RIFLE -> new Vector3f(9f, 6.5f, 8f);
            default -> new Vector3f(8f, 6.2f, 8f);
        };
    }

    /** Composed transform of a mounted first-person arm at the same model scale. */
    public static Matrix4f armTransform(ModelPart arm) {
        return new Matrix4f().translation(arm.x, arm.y, arm.z)
            .rotateZYX(arm.zRot, arm.yRot, arm.xRot).scale(arm.xScale, arm.yScale, arm.zScale);
    }

    /** World-unit point of the untransformed wide-arm hand cube. */
    public static Vector3f hand(ModelPart arm, HumanoidArm side) {
        // Ten pixels down the arm, with x mirrored by side; reach builds its source vector the
        // same way.
        return armTransform(arm).transformPosition(new Vector3f(side == HumanoidArm.RIGHT ? -1f : 1f, 10f, -2f));
    }

    /** Item translation that places the grip point in the hand. */
    public static Vector3f displayTranslation(WeaponSpec spec) {
        // The default grip (4.5, 6.3, 8) becomes about (0, 1.02, -2.1): centred, scaled by 0.6,
        // turned 90° about Y, then negated.
        return grip(spec).sub(8f, 8f, 8f).mul(0.6f).rotateY(Mth.HALF_PI).negate();
    }

    /** Applies the complete animated arm pose and item placement to one authored point. */
    public static Vector3f weaponPoint(ModelPart arm, HumanoidArm side, WeaponSpec spec, Vector3f point) {
        Matrix4f matrix = armTransform(arm)
            .rotateX(-Mth.HALF_PI).rotateY(Mth.PI)
            .translate(side == HumanoidArm.RIGHT ? 1f : -1f, 2f, -10f)
            .translate(displayTranslation(spec)).rotateY(Mth.HALF_PI).scale(0.6f)
            .translate(-8f, -8f, -8f);
        // The point is copied because transformPosition overwrites its argument.
        return matrix.transformPosition(new Vector3f(point));
    }

    /** Orients and stretches one arm toward a world-space rifle grip/support target. */
    public static void reach(ModelPart arm, HumanoidArm side, Vector3f target) {
        Vector3f direction = new Vector3f(target).sub(arm.x, arm.y, arm.z);
        float length = direction.length();
        // Stops a zero-length direction from being normalized into NaN angles.
        if (length < 0.001f) return;
        // Stretch factor from the distance to the target, limited to a fixed range.
        float extension = Math.clamp((float) Math.sqrt(Math.max(1f, length * length - 5f)) / 10f, 0.8f, 1.35f);
        arm.yScale = extension;
        // Aims the stretched hand point, so the scaled arm ends on the target.
        Vector3f source = new Vector3f(side == HumanoidArm.RIGHT ? -1f : 1f, 10f * extension, -2f);
        Quaternionf q = new Quaternionf().rotationTo(source.normalize(), direction.normalize());
        // ZYX angles match the rotateZYX order in armTransform.
        Vector3f angles = q.getEulerAnglesZYX(new Vector3f());
        arm.xRot = angles.x;
        arm.yRot = angles.y;
        arm.zRot = angles.z;
    }
}
