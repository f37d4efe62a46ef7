// Stand-in for Minecraft's AdvancementHolder: an advancement's id and the criteria it needs (each inner list: any one of them).
package net.minecraft.advancements;

import java.util.List;
import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id, List<List<String>> requirements) {
}
