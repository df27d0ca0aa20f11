/*
 * Intercepts the advancement background lookup in `BetterAdvancementTab.drawContents` and strips a
 * leading `textures/` and trailing `.png` from the texture path, so "minecraft:textures/gui/x.png"
 * becomes "minecraft:gui/x". Paths lacking either part pass through unchanged, and an empty
 * background stays empty. `@Pseudo` makes the target optional.
 */
package dev.astra.rifle.mixin.client;

import java.util.Optional;

import net.minecraft.advancements.DisplayInfo;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "betteradvancements.common.gui.BetterAdvancementTab", remap = false)
public abstract class BetterAdvancementBackgroundMixin {
    @Redirect(
        method = "drawContents",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/advancements/DisplayInfo;background()Ljava/util/Optional;")
    )
    private Optional<ClientAsset.ResourceTexture> yueyue$legacyBackground(DisplayInfo display) {
        return display.background().map(background -> {
            Identifier texture = background.id();
            String path = texture.getPath();
            // Both the prefix and the suffix must be present; the substring drops 9 characters
            // from the front and 4 from the end.
            return path.startsWith("textures/") && path.endsWith(".png")
                ? new ClientAsset.ResourceTexture(Identifier.fromNamespaceAndPath(
                    texture.getNamespace(),
                    path.substring("textures/".length(), path.length() - ".png".length())
                ))
                : background;
        });
    }
}
