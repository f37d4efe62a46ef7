// Stand-in for Minecraft's StructureProcessor: changes template blocks as they are placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public interface StructureProcessor {
    default StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos offset, BlockPos pos, BlockPos pivot,
            StructureTemplate.StructureBlockInfo info, StructurePlaceSettings settings) {
        return info;
    }

    MapCodec<? extends StructureProcessor> codec();
}
