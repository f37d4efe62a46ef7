package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/** The oasis ground: inside an oasis, builds its pond and palms and scatters sand and plants (OasisLayout). */
public final class OasisFeature implements Feature {
    public static final MapCodec<OasisFeature> CODEC = MapCodec.unit(new OasisFeature());

    public MapCodec<? extends Feature> codec() { return CODEC; }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        if (!OasisLayout.contains(origin.getX(), origin.getZ())) return false;
        OasisLayout.decorate(level, origin, random);
        return true;
    }
}
