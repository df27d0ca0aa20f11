/*
 * Holds a weapon's loaded state as a round count plus the identifier of the ammunition item. The
 * save codec accepts only 0 to 100 rounds, and the packet codec writes the rounds as a
 * variable-length int followed by the identifier.
 */
package dev.astra.rifle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public record Magazine(int rounds, Identifier ammunition) {
    /**
     * Fallback when a stack has no magazine component; with zero rounds its ammunition id is
     * replaced by whatever item a later reload loads.
     */
    public static final Magazine EMPTY = new Magazine(0, AstraRifle.id("bullet"));
    public static final Codec<Magazine> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(0, 100).fieldOf("rounds").forGetter(Magazine::rounds),
            Identifier.CODEC.fieldOf("ammunition").forGetter(Magazine::ammunition)
    ).apply(i, Magazine::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, Magazine> PACKET_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, Magazine::rounds,
            Identifier.STREAM_CODEC, Magazine::ammunition,
            Magazine::new
    );
}
