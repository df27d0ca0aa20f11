/*
 * Rewrites identifiers as they are built. The namespace astrarifle becomes yueyue before the
 * constructor body runs. For yueyue_special identifiers, three legacy path segments are renamed
 * afterwards, so, for example, "states/astrarifle/x" becomes "states/yueyue/x".
 */
package dev.astra.rifle.mixin;

import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Identifier.class)
public abstract class LegacyNamespaceMixin {
    @Shadow @Final @Mutable private String path;

    /**
     * argsOnly with ordinal 0 picks the first String parameter, the namespace. Applying it at HEAD
     * means the whole constructor uses the replaced value.
     */
    @ModifyVariable(method = "<init>", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private static String yueyueLegacyNamespace(String namespace) {
        return namespace.equals("astrarifle") ? "yueyue" : namespace;
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void yueyueLegacySpecialPaths(String namespace, String originalPath, CallbackInfo ci) {
        if (!namespace.equals("yueyue_special")) return;
        path = path.replace("states/astrarifle/", "states/yueyue/")
                .replace("gui/astrarifle/", "gui/yueyue/")
                .replace("block_astrarifle_", "block_yueyue_");
    }
}
