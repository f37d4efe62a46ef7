// Stand-in for Minecraft's StructurePlacement: decides which chunks a structure set may start in.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public interface StructurePlacement {
    boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ);

    MapCodec<? extends StructurePlacement> codec();
}
