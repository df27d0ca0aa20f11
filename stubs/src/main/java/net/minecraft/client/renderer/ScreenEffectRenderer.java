// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;

public class ScreenEffectRenderer {
    private static void submitWater(Minecraft minecraft, PoseStack poseStack, SubmitNodeCollector collector) {
    }
}
