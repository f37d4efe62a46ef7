/*
 * Decides where the ancient temple spawns by reading the generator's surface height and biome at
 * each candidate chunk's middle block. Only when that point lies in the Ancient Jungle does it
 * return a stub, whose single piece starts one block below the surface.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;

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
 * Worldgen structure form of the ancient temple: places a single {@link AncientTemplePiece} at the
 * chunk centre, just below the surface, when that spot lies in the Ancient Jungle.
 */
public final class AncientTempleStructure extends Structure {
    public static final MapCodec<AncientTempleStructure> CODEC = simpleCodec(AncientTempleStructure::new);
    public static final StructureType<AncientTempleStructure> TYPE = () -> CODEC;

    public AncientTempleStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int centreX = chunk.getMiddleBlockX();
        int centreZ = chunk.getMiddleBlockZ();
        // WORLD_SURFACE_WG gives the generator's predicted height before the chunk itself exists.
        int surfaceY = context.chunkGenerator().getBaseHeight(centreX, centreZ, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());
        // The biome is sampled one block below the surface, but never below y 8, and converted to
        // the quarter-resolution noise grid.
        Holder<Biome> biome = context.biomeResolver().getNoiseBiome(QuartPos.fromBlock(centreX),
                QuartPos.fromBlock(Math.max(surfaceY - 1, 8)), QuartPos.fromBlock(centreZ));
        // A biome counts if it is the Ancient Jungle key itself, or a jungle biome that lies
        // inside the AncientJungle area at this column.
        boolean ancientJungle = biome.is(AncientJungle.KEY)
                || (AncientJungle.isJungle(biome) && AncientJungle.contains(centreX, centreZ));
        if (!ancientJungle) return Optional.empty();

        // The floor sits one block below the surface but at least 8 above the world minimum. For
        // example, with minY -64, a surface of 70 gives 69 and a surface of -60 gives -56.
        int baseY = Math.max(context.heightAccessor().getMinY() + 8, surfaceY - 1);
        return Optional.of(new GenerationStub(new BlockPos(centreX, baseY, centreZ),
                builder -> builder.addPiece(new AncientTemplePiece(centreX, baseY, centreZ))));
    }

    @Override
    public StructureType<?> type() {
        return TYPE;
    }
}
