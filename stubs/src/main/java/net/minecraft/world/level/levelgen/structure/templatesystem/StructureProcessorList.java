// Stand-in for Minecraft's StructureProcessorList: a list of processors.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

public record StructureProcessorList(List<StructureProcessor> list) {
}
