package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Worldgen structure form of the modern outpost: one {@link ModernOutpostPiece} at the chunk
 * centre, on the surface. Where and how often it comes is left to the structure set.
 */
public final class ModernOutpostStructure extends Structure {
    public static final MapCodec<ModernOutpostStructure> CODEC = simpleCodec(ModernOutpostStructure::new);
    public static final StructureType<ModernOutpostStructure> TYPE = () -> CODEC;

    public ModernOutpostStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();
        int y = context.chunkGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());
        // Under water the plaza would drown; the outpost is only built on land above sea level.
        if (y <= context.chunkGenerator().getSeaLevel()) return Optional.empty();
        return Optional.of(new GenerationStub(new BlockPos(x, y, z),
                builder -> builder.addPiece(new ModernOutpostPiece(context.random(), x, y, z))));
    }

    @Override
    public StructureType<?> type() {
        return TYPE;
    }
}
