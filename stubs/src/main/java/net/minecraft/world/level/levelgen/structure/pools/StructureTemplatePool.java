// Stand-in for Minecraft's StructureTemplatePool: a pool of template elements.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;

public class StructureTemplatePool {
    private final List<StructurePoolElement> elements;

    public StructureTemplatePool(List<StructurePoolElement> elements) {
        this.elements = elements;
    }
}
