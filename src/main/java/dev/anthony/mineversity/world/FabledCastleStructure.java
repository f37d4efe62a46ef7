/*
 * Finds where a castle stands for a candidate chunk and builds its single piece. The chunk's
 * middle block is snapped to the centre of its layout cell. That centre must be plains inside the
 * layout and in a biome the structure allows. The castle then sits at the layout floor height
 * there.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public final class FabledCastleStructure extends Structure {
    public static final MapCodec<FabledCastleStructure> CODEC = simpleCodec(FabledCastleStructure::new);
    /**
     * StructureType only has to supply the codec, so a lambda returning it is enough.
     */
    public static final StructureType<FabledCastleStructure> TYPE = () -> CODEC;

    public FabledCastleStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();
        // floorDiv rounds toward negative infinity, so x = -5 falls in cell -1 and snaps to -CELL
        // + CELL / 2, not to the centre of cell 0.
        int cx = Math.floorDiv(x, FabledLayout.CELL) * FabledLayout.CELL + FabledLayout.CELL / 2;
        int cz = Math.floorDiv(z, FabledLayout.CELL) * FabledLayout.CELL + FabledLayout.CELL / 2;
        // These are the same two checks the placement applies, made again at the snapped centre.
        if (FabledLayout.kind(cx, cz) != FabledLayout.Kind.PLAINS || !FabledLayout.inside(cx, cz)) {
            return Optional.empty();
        }

        // The biome is sampled at block height 100 above the cell centre; fromBlock turns blocks
        // into biome quarters, so block x 120 becomes quart 30.
        Holder<Biome> biome = context.biomeResolver().getNoiseBiome(
                QuartPos.fromBlock(cx),
                QuartPos.fromBlock(100),
                QuartPos.fromBlock(cz));
        if (!context.validBiome().test(biome)) {
            return Optional.empty();
        }

        // The floor height is read at the cell centre, so the stub position and the piece centre
        // are the same block.
        int y = FabledLayout.floorY(cx, cz);
        return Optional.of(new Structure.GenerationStub(
                new BlockPos(cx, y, cz),
                builder -> builder.addPiece(new FabledCastlePiece(cx, y, cz))));
    }

    @Override
    public StructureType<?> type() {
        return TYPE;
    }
}
