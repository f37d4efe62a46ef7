// Stand-in for Minecraft's AdvancementProgress: which criteria of an advancement a player has.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final List<List<String>> requirements;
    private final Set<String> obtained = new LinkedHashSet<>();

    public AdvancementProgress(List<List<String>> requirements) {
        this.requirements = requirements;
    }

    public boolean isDone() {
        if (requirements.isEmpty()) return false;
        for (List<String> anyOf : requirements) {
            if (anyOf.stream().noneMatch(obtained::contains)) return false;
        }
        return true;
    }

    /** True when the criterion was not yet obtained (and is part of this advancement). */
    public boolean grantProgress(String criterion) {
        return requirements.stream().anyMatch(r -> r.contains(criterion)) && obtained.add(criterion);
    }
}
