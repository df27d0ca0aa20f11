/*
 * Draws one first-person arm of the local player reaching from a fixed shoulder point toward a
 * given hand position. render mirrors the shoulder by arm side, stretches the arm model lengthwise
 * to fit the shoulder-to-hand distance, turns the stretched model axis onto the shoulder-to-hand
 * direction, and then passes the prepared pose to the player's avatar renderer, which draws the
 * skin arm and, if shown, its sleeve.
 */
package dev.astra.rifle.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * 持枪视角的玩家手臂渲染。
 *
 * 直接调用 {@code AvatarRenderer.renderRightHand / renderLeftHand} 画出手臂与袖子。
 */
public final class FirstPersonArms {
    private FirstPersonArms() {}

    /**
     * 给当前玩家画一只从肩部伸向 handWorldOffset 的手臂;玩家隐身时不画。
     */
    public static void render(
        AbstractClientPlayer player,
        HumanoidArm arm,
        Vector3f handWorldOffset,
        PoseStack matrices,
        SubmitNodeCollector collector,
        int light
    ) {
        if (player.isInvisible()) {
            return;
        }
        // shoulder 位置按 arm 取左右
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // side flips only the x coordinate, so the left and right shoulders mirror each other
        // across the view axis.
        var shoulder = new Vector3f(side * 0.44F, -0.78F, -0.18F);

        // 从 shoulder 指向手的方向
        var topToHand = new Vector3f(handWorldOffset).sub(shoulder);
        final float radius = 0.68F;
        final float elbowBend = 0.1F;     // 轻微外展

        // 手臂模型在本地坐标下的朝向,按 side 绕 Z 轴略微倾斜
        var gunAxis = new Vector3f(arm == HumanoidArm.RIGHT ? -1.0F : 1.0F, 10.0F, -2.0F).rotateZ(side * elbowBend);
        // 按肩到手的距离求手臂纵向拉伸,限制在 0.65..1.45 之间
        float xzArmLen = (float) Math.sqrt(Math.max(0.001, topToHand.lengthSquared() * 256.0F - radius * radius * (gunAxis.x * gunAxis.x + gunAxis.z * gunAxis.z)));
        float yScale = Math.clamp(xzArmLen / Math.abs(gunAxis.y), 0.65F, 1.45F);
        gunAxis.mul(radius, yScale, radius);

        // Both normalize calls change their vectors in place. rotationTo gives the shortest
        // rotation that carries the scaled model axis onto the shoulder-to-hand direction.
        var rotation = new Quaternionf().rotationTo(gunAxis.normalize(), topToHand.normalize());

        // Assumes the renderer registered for a player is an AvatarRenderer; any other type would
        // fail this cast.
        AvatarRenderer<?> avatarRenderer = (AvatarRenderer<?>) (Object) Minecraft.getInstance()
            .getEntityRenderDispatcher()
            .getRenderer(player);

        matrices.pushPose();
        // 移到 shoulder 位置 + rotationTo 变换, 然后用 renderRightHand 画
        matrices.translate(shoulder.x, shoulder.y, shoulder.z);
        matrices.rotate(rotation);
        matrices.scale(radius, yScale, radius);

        // 把手臂模型的根部对齐到肩部
        matrices.translate(side * 5.0F / 16.0F, -0.125F, 0.0F);

        var skin = player.getSkin();
        Identifier skinTexture = skin.body().texturePath();
        if (arm == HumanoidArm.RIGHT) {
            avatarRenderer.renderRightHand(matrices, collector, light, skinTexture, player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE));
        } else {
            avatarRenderer.renderLeftHand(matrices, collector, light, skinTexture, player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE));
        }
        matrices.popPose();
    }
}
