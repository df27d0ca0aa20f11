// Stand-in for Minecraft 26.3 (Blaze3D) (not available here): only what this mod uses.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
