/*
 * Adds two mob categories to the MobCategory enum during class initialisation. Right after the
 * static initialiser stores $VALUES, two new constants are built through the enum's constructor
 * and appended to a copied, longer array.
 */
package dev.astra.rifle.mixin;

import java.util.Arrays;

import net.minecraft.world.entity.MobCategory;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MobCategory.class)
public abstract class MarineMobCategoryMixin {
    @Shadow
    @Mutable
    @Final
    private static MobCategory[] $VALUES;

    /**
     * Mixin replaces this body with a call to the enum constructor. The throw runs only if that
     * replacement is not applied.
     */
    @Invoker("<init>")
    private static MobCategory yueyue$createCategory(
            String enumName,
            int ordinal,
            String name,
            String serializedName,
            int max,
            boolean friendly,
            boolean persistent,
            int despawnDistance
    ) {
        throw new AssertionError("Constructor invoker is supplied by Mixin");
    }

    @Inject(
            method = "<clinit>",
            at = @At(
                    value = "FIELD",
                    target = "Lnet/minecraft/world/entity/MobCategory;$VALUES:[Lnet/minecraft/world/entity/MobCategory;",
                    opcode = org.objectweb.asm.Opcodes.PUTSTATIC,
                    shift = At.Shift.AFTER
            )
    )
    private static void yueyue$appendMarineCategories(CallbackInfo ci) {
        // The new ordinals continue from the existing length: with N vanilla constants they get N
        // and N+1, which keeps each ordinal equal to its array index.
        int first = $VALUES.length;
        // Both categories use the same settings: a cap of 5, friendly, not persistent, and a
        // despawn distance of 128.
        MobCategory largeOcean = yueyue$createCategory(
                "YUEYUE_LARGE_OCEAN",
                first,
                "yueyue_large_ocean",
                "YLO",
                5,
                true,
                false,
                128
        );
        MobCategory whiteShark = yueyue$createCategory(
                "YUEYUE_WHITE_SHARK",
                first + 1,
                "yueyue_white_shark",
                "YWS",
                5,
                true,
                false,
                128
        );
        // $VALUES is final in the enum, and @Mutable is what allows this reassignment.
        $VALUES = Arrays.copyOf($VALUES, first + 2);
        $VALUES[first] = largeOcean;
        $VALUES[first + 1] = whiteShark;
    }
}
