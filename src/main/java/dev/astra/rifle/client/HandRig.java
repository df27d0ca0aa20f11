/*
 * Holds the geometry helpers for posing player arms around held weapons. The reload curves give
 * 0–1 weights over reload progress, and the grip, support and sight points are given per weapon in
 * 16-unit model space. weaponPoint maps a weapon point into arm space through the same chain that
 * displayTranslation counters. reach then turns an arm and stretches it toward such a point.
 */
package dev.astra.rifle.client;

import dev.astra.rifle.WeaponSpec;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class HandRig {
   private HandRig() {}

   /**
    * Clamps the input to 0–1 and applies the smoothstep curve 3v² − 2v³.
    */
   public static float smooth(float value) { value = Math.clamp(value, 0.0F, 1.0F); return value * value * (3 - 2 * value); }
   /**
    * Each curve rises with one smoothstep and falls with another: lower rises over p 0–0.18 and
    * falls over 0.78–1, and it is 0 outside the overlap.
    */
   public static float reloadLower(float p) { return smooth(p / .18F) * (1 - smooth((p - .78F) / .22F)); }
   public static float reloadReach(float p) { return smooth((p - .10F) / .22F) * (1 - smooth((p - .60F) / .22F)); }
   public static float reloadSeat(float p) { return smooth((p - .48F) / .16F) * (1 - smooth((p - .76F) / .16F)); }

   public static Vector3f assaultRearSight() { return new Vector3f(8.65F, 10.35F, 8.0F); }
   public static Vector3f assaultFrontSight() { return new Vector3f(22.6F, 10.2F, 8.0F); }
   public static float assaultSightPitch() {
      Vector3f rear = assaultRearSight(), front = assaultFrontSight();
      // Equals atan2(0.15, 13.95) ≈ 0.0108 rad, the slight downward tilt from the rear sight to
      // the front sight.
      return (float)Math.atan2(rear.y - front.y, front.x - rear.x);
   }
   public static float assaultAimHeight(float scale) {
      // Centres the rear sight on the model midpoint (8,8,8) and converts it to display units
      // before rotating it.
      Vector3f rear = assaultRearSight().sub(8.0F, 8.0F, 8.0F).mul(scale / 16.0F);
      new Quaternionf().rotationXYZ(assaultSightPitch(), Mth.HALF_PI, 0.0F).transform(rear);
      // Negated, so the result is the vertical offset that brings the rear sight to height zero.
      return -rear.y;
   }

   public static Vector3f grip(WeaponSpec spec) {
      return switch (spec) { case PISTOL -> new Vector3f(3.25F, 4.5F, 8.0F);
         case ROCKET_LAUNCHER -> new Vector3f(3.5F, 4.0F, 8.0F); default -> new Vector3f(4.5F, 6.3F, 8.0F); };
   }
   public static Vector3f support(WeaponSpec spec) {
      return switch (spec) { case PISTOL -> new Vector3f(4.3F, 4.4F, 8.0F);
         case ROCKET_LAUNCHER -> new Vector3f(14.0F, 4.5F, 8.0F);
         case SNIPER_RIFLE -> new Vector3f(9.0F, 6.5F, 8.0F); default -> new Vector3f(8.0F, 6.2F, 8.0F); };
   }

   public static Matrix4f armTransform(ModelPart arm) {
      // Uses the raw part fields with Z-Y-X rotation, the same order reach reads back with
      // getEulerAnglesZYX.
      return new Matrix4f().translation(arm.x, arm.y, arm.z)
         .rotateZYX(arm.zRot, arm.yRot, arm.xRot).scale(arm.xScale, arm.yScale, arm.zScale);
   }

   public static Vector3f hand(ModelPart arm, HumanoidArm side) {
      return armTransform(arm).transformPosition(new Vector3f(side == HumanoidArm.RIGHT ? -1 : 1, 10, -2));
   }

   public static Vector3f displayTranslation(WeaponSpec spec) {
      // Cancels the grip's centred, 0.6-scaled, quarter-turned offset, so the grip point ends up
      // at the held-item origin.
      return grip(spec).sub(8.0F, 8.0F, 8.0F).mul(.6F).rotateY(Mth.HALF_PI).negate();
   }

   /** Maps a point in weapon model space through the arm and held-item transforms. */
   public static Vector3f weaponPoint(ModelPart arm, HumanoidArm side, WeaponSpec spec, Vector3f point) {
      // Because displayTranslation cancels the grip term, the grip point of any spec lands exactly
      // at (±1, 2, -10) in the rotated arm frame.
      Matrix4f transform = armTransform(arm).rotateX(-Mth.HALF_PI).rotateY(Mth.PI)
         .translate(side == HumanoidArm.RIGHT ? 1 : -1, 2, -10)
         .translate(displayTranslation(spec)).rotateY(Mth.HALF_PI).scale(.6F).translate(-8, -8, -8);
      return transform.transformPosition(new Vector3f(point));
   }

   public static void reach(ModelPart arm, HumanoidArm side, Vector3f target) {
      Vector3f shoulder = new Vector3f(arm.x, arm.y, arm.z), direction = new Vector3f(target).sub(shoulder);
      float length = direction.length();
      // A zero-length direction could not be normalised for rotationTo, so the arm is left
      // unchanged.
      if (length < .001F) return;
      // The rest hand point (±1, 10e, -2) is sqrt(5 + 100e²) from the shoulder, so solving for a
      // length L gives e = sqrt(L² − 5)/10; L = 12 gives about 1.18, and L = 5 clamps to 0.8.
      float extension = Math.clamp((float)Math.sqrt(Math.max(1.0F, length * length - 5.0F)) / 10.0F, .8F, 1.35F);
      arm.yScale = extension;
      Vector3f rest = new Vector3f(side == HumanoidArm.RIGHT ? -1 : 1, 10 * extension, -2).normalize();
      Quaternionf rotation = new Quaternionf().rotationTo(rest, new Vector3f(direction).normalize());
      Vector3f euler = rotation.getEulerAnglesZYX(new Vector3f());
      arm.xRot = euler.x; arm.yRot = euler.y; arm.zRot = euler.z;
   }
}
