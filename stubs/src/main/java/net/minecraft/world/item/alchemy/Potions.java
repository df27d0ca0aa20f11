// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;

public class Potions {
    public static final Holder<Potion> WATER = Holder.direct(new Potion("water"));
}
