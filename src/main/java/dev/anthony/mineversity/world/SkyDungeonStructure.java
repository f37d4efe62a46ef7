/*
 * Chooses where a sky dungeon goes in each candidate chunk: a height in the sky band derived from
 * the chunk coordinates, then a biome test at that height and a terrain test under the chunk's
 * middle column. When every check passes it returns a stub that adds one SkyDungeonPiece at that
 * point; otherwise it returns nothing.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;

import dev.anthony.mineversity.Mineversity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Cloud&stone sky dungeons: plants a {@link SkyDungeonPiece} in the sky band between
 * {@link #LOW} and a fixed top, skipping chunks whose biome is not valid or whose terrain
 * reaches the chosen height.
 */
public final class SkyDungeonStructure extends Structure {
    public static final MapCodec<SkyDungeonStructure> CODEC = simpleCodec(SkyDungeonStructure::new);
    public static final StructureType<SkyDungeonStructure> TYPE = () -> CODEC;

    /** The bottom of the sky band the dungeon can sit in. */
    public static final int LOW = 210;

    public SkyDungeonStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
        // With high 310 and LOW 210 the band is 100 blocks, more than the piece's 61-block HEIGHT,
        // so this guard passes as the values stand.
        int high = 310;
        if (high - LOW < SkyDungeonPiece.HEIGHT) {
            Mineversity.LOGGER.debug("Skipped cloud_skystone_sky_dungeon: sky band {}..{} is shorter than the dungeon",
                    LOW, high);
            return Optional.empty();
        }

        ChunkPos pos = context.chunkPos();
        int x = pos.getMiddleBlockX();
        int z = pos.getMiddleBlockZ();
        // Here span = 310 - 210 - 61 = 39, so y falls in 210..248 and even a five-storey dungeon
        // (top at y + 61) stays below 310; Math.max keeps the floorMod divisor positive when span
        // is zero.
        int span = high - LOW - SkyDungeonPiece.HEIGHT;
        int y = LOW + Math.floorMod(FabledLayout.mix(pos.x(), pos.z(), 44), Math.max(1, span));

        // The biome is sampled at the dungeon's floor height, using quart (four-block)
        // coordinates.
        Holder<Biome> biome = context.biomeResolver().getNoiseBiome(
                QuartPos.fromBlock(x),
                QuartPos.fromBlock(y),
                QuartPos.fromBlock(z));
        if (!context.validBiome().test(biome)) {
            return Optional.empty();
        }

        // Only the chunk's middle column is tested, so terrain elsewhere under the dungeon is not
        // checked.
        int surface = context.chunkGenerator().getBaseHeight(
                x, z, Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
        if (surface >= y) {
            Mineversity.LOGGER.debug("Skipped cloud_skystone_sky_dungeon at {}, {}: terrain {} leaves no air under {}",
                    x, z, surface, y);
            return Optional.empty();
        }

        return Optional.of(new Structure.GenerationStub(new BlockPos(x, y, z),
                builder -> builder.addPiece(new SkyDungeonPiece(x, y, z))));
    }

    @Override
    public StructureType<?> type() {
        return TYPE;
    }
}
