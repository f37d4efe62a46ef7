package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/**
 * Biome source for the deeper caves: fire and ice cave columns take their biomes,
 * everything else follows the fabled layout.
 */
public final class DeeperCavesBiomeSource extends BiomeSource implements BiomeResolver {

    /**
     * Stateless, so one shared instance serves as both the codec value and the resolver.
     */
    public static final MapCodec<DeeperCavesBiomeSource> CODEC = MapCodec.unit(new DeeperCavesBiomeSource());

    /**
     * Biome at a block position. Fire cave columns win over ice cave columns, which win
     * over the fabled layout pick; {@code blockY} is not used.
     */
    public static Holder<Biome> painted(int blockX, int blockY, int blockZ) {
        // A null fire or ice holder falls through to the next rule instead of returning null.
        if (FireCaves.column(blockX, blockZ)) {
            Holder<Biome> fire = FabledLayout.fire();
            if (fire != null) return fire;
        }
        if (IceCaves.column(blockX, blockZ)) {
            Holder<Biome> ice = FabledLayout.ice();
            if (ice != null) return ice;
        }
        return FabledLayout.pick(blockX, blockZ);
    }

    @Override protected MapCodec<? extends BiomeSource> codec() { return CODEC; }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        // Null holders are filtered out, so unregistered biomes are left out. Keep this list in
        // step with what painted can return.
        return Stream.of(
                FabledLayout.caves(),
                FabledLayout.plains(),
                FabledLayout.overgrowth(),
                FabledLayout.forest(),
                FabledLayout.craig(),
                FabledLayout.prism(),
                FabledLayout.ocean(),
                FabledLayout.fire(),
                FabledLayout.ice(),
                FabledLayout.jungle()
        ).filter(h -> h != null);
    }

    @Override
    public BiomeResolver createResolver(Climate.Sampler sampler) {
        // The climate sampler is ignored because placement depends only on position.
        return this;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        // Shifting by 2 turns quart coordinates into block coordinates. For example, quartX 3
        // becomes block 12. A null result falls back to caves.
        Holder<Biome> painted = painted(quartX << 2, quartY << 2, quartZ << 2);
        return painted != null ? painted : FabledLayout.caves();
    }

}
