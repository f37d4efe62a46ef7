// Stand-in for Minecraft's PoolElementStructurePiece: a structure piece made from a pool element.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

public class PoolElementStructurePiece extends StructurePiece {
    protected final StructurePoolElement element;
    protected BlockPos position;

    public PoolElementStructurePiece(StructurePieceType type, StructurePoolElement element, BlockPos position, BoundingBox box) {
        super(type, 0, box);
        this.element = element;
        this.position = position;
    }

    public StructurePoolElement getElement() {
        return element;
    }

    public BlockPos getPosition() {
        return position;
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {}

    /** The element places its part that falls in the chunk. */
    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random,
                            BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        // Unlike Minecraft's piece, which keeps its own rotation and liquid settings, this always
        // places with no rotation and applies waterlogging.
        element.place(level.getLevel().getStructureTemplateManager(), level, structureManager, generator, position, pivot, Rotation.NONE, chunkBox,
                random, LiquidSettings.APPLY_WATERLOGGING, false);
    }
}
