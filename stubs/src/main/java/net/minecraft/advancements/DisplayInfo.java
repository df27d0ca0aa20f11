// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.advancements;

import java.util.Optional;
import net.minecraft.core.ClientAsset;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStackTemplate;

public record DisplayInfo(ItemStackTemplate icon, Component title, Component description,
        Optional<ClientAsset.ResourceTexture> background, AdvancementType type, boolean hidden) {
}
