package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Splits the world into 240-block cells; about one cell in three (chosen by a hash of the cell) gets a
 * facility at its centre, provided the centre lies in the prism biome and {@link FacilityRooms#fitsWater}
 * accepts it. The piece is placed at Y 46.
 */
public final class OilsteelFacilityStructure extends Structure {

    public static final MapCodec<OilsteelFacilityStructure> CODEC = simpleCodec(OilsteelFacilityStructure::new);
    public static final StructureType<OilsteelFacilityStructure> TYPE = () -> CODEC;

    public OilsteelFacilityStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        // floorDiv puts negative coordinates in the lower cell: a middle X of -8 gives cell -1,
        // not 0.
        int cellX = Math.floorDiv(chunk.getMiddleBlockX(), FabledLayout.CELL);
        int cellZ = Math.floorDiv(chunk.getMiddleBlockZ(), FabledLayout.CELL);
        // floorMod keeps the result in 0..2 even for a negative hash, so about one cell in three
        // passes.
        if (Math.floorMod(FabledLayout.mix(cellX, cellZ, 21), 3) != 0) {
            return Optional.empty();
        }

        // Cell centre: cell -1 gives X -120. Every chunk in the cell arrives at this same point.
        int x = cellX * FabledLayout.CELL + FabledLayout.CELL / 2;
        int z = cellZ * FabledLayout.CELL + FabledLayout.CELL / 2;
        Holder<Biome> here = FabledLayout.pick(x, z);
        if (here == null || !here.is(FabledLayout.PRISM) || !FacilityRooms.fitsWater(x, z)) {
            return Optional.empty();
        }
        final int y = FacilityRooms.BASE_Y;
        return Optional.of(new GenerationStub(new BlockPos(x, y, z),
                builder -> builder.addPiece(new OilsteelFacilityPiece(x, y, z))));
    }

    @Override
    public StructureType<?> type() {
        return TYPE;
    }
}
