// Stand-in for Minecraft's StructureTemplateManager: keeps templates by id.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;

public class StructureTemplateManager {
    private final Map<Identifier, StructureTemplate> templates = new HashMap<>();

    public Optional<StructureTemplate> get(Identifier id) {
        // Always empty, while Minecraft's manager loads missing templates.
        return Optional.ofNullable(templates.get(id));
    }
}
