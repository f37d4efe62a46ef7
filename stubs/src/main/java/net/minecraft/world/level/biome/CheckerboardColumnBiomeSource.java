// Stand-in for Minecraft's CheckerboardColumnBiomeSource: its biomes in turn along squares of 2^(scale+2) cells.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

public class CheckerboardColumnBiomeSource extends BiomeSource {
    /**
     * Scale is read as any int here; Minecraft limits it to 0 through 62.
     */
    public static final MapCodec<CheckerboardColumnBiomeSource> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Biome.CODEC.listOf().fieldOf("biomes").forGetter(s -> s.biomes),
            Codec.INT.optionalFieldOf("scale", 2).forGetter(s -> s.scale)
    ).apply(i, CheckerboardColumnBiomeSource::new));
    private final List<Holder<Biome>> biomes;
    private final int scale;

    public CheckerboardColumnBiomeSource(List<Holder<Biome>> biomes, int scale) {
        this.biomes = biomes;
        this.scale = scale;
    }

    @Override protected MapCodec<? extends BiomeSource> codec() { return CODEC; }
    @Override protected Stream<Holder<Biome>> collectPossibleBiomes() { return biomes.stream(); }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return biomes.get(Math.floorMod((quartX >> (scale + 2)) + (quartZ >> (scale + 2)), biomes.size()));
    }
}
