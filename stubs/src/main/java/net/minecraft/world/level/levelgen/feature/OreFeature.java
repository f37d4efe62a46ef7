// Stand-in for Minecraft's OreFeature: a small vein of ore states put in place of the blocks of each target's tag.
package net.minecraft.world.level.levelgen.feature;

import java.util.List;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class OreFeature implements Feature {
    /**
     * Minecraft's targets hold a RuleTest, but here only a tag field is read from each target, so
     * other rule tests do not decode; of the state only Name is read, giving the block's default
     * state without properties.
     */
    private static final Codec<TargetBlockState> TARGET = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("tag").codec().fieldOf("target").forGetter(t -> t.tag().location().toString()),
            Codec.STRING.fieldOf("Name").codec().fieldOf("state").forGetter(t -> BuiltInRegistries.BLOCK.getKey(t.state().getBlock()).toString())
    ).apply(i, (tag, name) -> new TargetBlockState(TagKey.create(Registries.BLOCK, Identifier.parse(tag)),
            BuiltInRegistries.BLOCK.getValue(Identifier.parse(name)).defaultBlockState())));
    public static final MapCodec<OreFeature> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.INT.fieldOf("size").forGetter(f -> f.size),
            Codec.FLOAT.optionalFieldOf("discard_chance_on_air_exposure", 0.0F).forGetter(f -> f.discardChanceOnAirExposure),
            TARGET.listOf().fieldOf("targets").forGetter(f -> f.targets)
    ).apply(i, OreFeature::new));
    private final int size;
    private final float discardChanceOnAirExposure;
    private final List<TargetBlockState> targets;

    public OreFeature(int size, float discardChanceOnAirExposure, List<TargetBlockState> targets) {
        this.size = size;
        this.discardChanceOnAirExposure = discardChanceOnAirExposure;
        this.targets = targets;
    }

    /** A random walk of size steps from the origin; each block of a target's tag becomes its ore unless it touches air and the discard roll says no. */
    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        boolean placed = false;
        BlockPos pos = origin;
        // Minecraft fills blobs along a random segment; here each of the size steps changes at
        // most one block.
        for (int i = 0; i < size; i++) {
            BlockState here = level.getBlockState(pos);
            for (TargetBlockState target : targets) {
                if (!here.is(target.tag()) || touchesAir(level, pos) && random.nextFloat() < discardChanceOnAirExposure) continue;
                placed |= level.setBlock(pos, target.state(), Block.UPDATE_CLIENTS);
                break;
            }
            pos = pos.relative(Direction.values()[random.nextInt(6)]);
        }
        return placed;
    }

    private static boolean touchesAir(WorldGenLevel level, BlockPos pos) {
        for (Direction direction : Direction.values()) if (level.getBlockState(pos.relative(direction)).isAir()) return true;
        return false;
    }

    @Override
    public MapCodec<? extends Feature> codec() {
        return CODEC;
    }

    public record TargetBlockState(TagKey<Block> tag, BlockState state) {
    }
}
