// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.resources.model.geometry.ItemQuads;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    private ItemStack stack = ItemStack.EMPTY;
    private LayerRenderState[] layers = new LayerRenderState[0];
    private int activeLayerCount;

    public void clear() {
        stack = ItemStack.EMPTY;
        activeLayerCount = 0;
    }

    void setStack(ItemStack stack) {
        this.stack = stack;
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public Material.Baked pickParticleMaterial(RandomSource random) {
        // Always null in this stub; the game picks a sprite from the item's layers.
        return null;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (!isEmpty()) collector.submitItem(poseStack, this, light, overlay, outlineColor);
    }

    static final class LayerRenderState {
        private ItemQuads quads = new ItemQuads(java.util.List.of());
    }
}
