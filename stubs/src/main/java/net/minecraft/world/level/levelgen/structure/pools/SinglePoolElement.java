// Stand-in for Minecraft's SinglePoolElement: a pool element made of one template.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class SinglePoolElement extends StructurePoolElement {
    protected final Identifier template;
    protected final Holder<StructureProcessorList> processors;

    public SinglePoolElement(Identifier template, Holder<StructureProcessorList> processors) {
        this.template = template;
        this.processors = processors;
    }

    public Identifier getTemplateLocation() {
        return template;
    }

    /** Places the template's blocks that fall in the box (templates are not shipped, so mostly there is none: nothing placed). */
    @Override
    public boolean place(StructureTemplateManager templates, WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                         BlockPos position, BlockPos pivot, Rotation rotation, BoundingBox box, RandomSource random,
                         LiquidSettings liquidSettings, boolean keepJigsaws) {
        // The processor list, liquid settings and keepJigsaws are ignored here, while Minecraft's
        // element builds them into the placement settings.
        return templates.get(template).map(t -> t.placeInWorld(level, position, pivot,
                new StructurePlaceSettings().setRotation(rotation).setBoundingBox(box), random, Block.UPDATE_CLIENTS)).orElse(false);
    }

    /** The template's data markers, turned and moved to the position. */
    public List<StructureTemplate.StructureBlockInfo> getDataMarkers(StructureTemplateManager manager, BlockPos pos, Rotation rotation,
                                                                     boolean relativePosition) {
        // Here any jigsaw block or block with nbt counts, while Minecraft keeps only structure
        // blocks in data mode.
        return manager.get(template).map(t -> t.getDataMarkers(pos, new StructurePlaceSettings().setRotation(rotation), relativePosition))
                .orElse(List.of());
    }
}
