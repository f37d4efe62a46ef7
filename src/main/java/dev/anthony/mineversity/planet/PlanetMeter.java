/*
 * Immutable float value, int colour and show flag, with a Codec for serialized data where each
 * missing field takes EMPTY's value, and a StreamCodec for network buffers.
 */
package dev.anthony.mineversity.planet;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record PlanetMeter(float value, int color, boolean show) {
    public static final PlanetMeter EMPTY = new PlanetMeter(0.0F, 0xFFFFFFFF, false);

    public static final Codec<PlanetMeter> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.FLOAT.optionalFieldOf("value", 0.0F).forGetter(PlanetMeter::value),
        Codec.INT.optionalFieldOf("color", 0xFFFFFFFF).forGetter(PlanetMeter::color),
        Codec.BOOL.optionalFieldOf("show", false).forGetter(PlanetMeter::show)
    ).apply(instance, PlanetMeter::new));

    /**
     * Fields are written and read in this order, so both ends must use this same layout.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlanetMeter> STREAM = StreamCodec.composite(
        ByteBufCodecs.FLOAT, PlanetMeter::value,
        ByteBufCodecs.INT, PlanetMeter::color,
        ByteBufCodecs.BOOL, PlanetMeter::show,
        PlanetMeter::new
    );
}
