// Stand-in for Fabric's BiomeModifications: keeps the spawns, features and modifications added to selected biomes.
package net.fabricmc.fabric.api.biome.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class BiomeModifications {
    private static final List<Spawn> SPAWNS = new ArrayList<>();
    private static final List<Feature> FEATURES = new ArrayList<>();
    private static final List<BiomeModification> MODIFICATIONS = new ArrayList<>();

    private BiomeModifications() {
    }

    /**
     * Only appends to the list read back through spawns(); unlike Fabric, which adds the spawn to
     * each selected biome, nothing here changes any biome.
     */
    public static void addSpawn(Predicate<BiomeSelectionContext> selector, MobCategory category, EntityType<?> type,
            int weight, int minGroupSize, int maxGroupSize) {
        SPAWNS.add(new Spawn(selector, category, type, weight, minGroupSize, maxGroupSize));
    }

    /**
     * Likewise only recorded for features(); no biome gets the placed feature in this stub.
     */
    public static void addFeature(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step, ResourceKey<PlacedFeature> feature) {
        FEATURES.add(new Feature(selector, step, feature));
    }

    public static BiomeModification create(Identifier id) {
        BiomeModification modification = new BiomeModification(id);
        MODIFICATIONS.add(modification);
        return modification;
    }

    public static List<Spawn> spawns() {
        return Collections.unmodifiableList(SPAWNS);
    }

    public static List<Feature> features() {
        return Collections.unmodifiableList(FEATURES);
    }

    public static List<BiomeModification> modifications() {
        return Collections.unmodifiableList(MODIFICATIONS);
    }

    public record Spawn(Predicate<BiomeSelectionContext> selector, MobCategory category, EntityType<?> type,
            int weight, int minGroupSize, int maxGroupSize) {
    }

    public record Feature(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step, ResourceKey<PlacedFeature> feature) {
    }

    public record Step(ModificationPhase phase, Predicate<BiomeSelectionContext> selector,
            BiConsumer<BiomeSelectionContext, BiomeModificationContext> modifier) {
    }

    public static final class BiomeModification {
        private final Identifier id;
        private final List<Step> steps = new ArrayList<>();

        private BiomeModification(Identifier id) {
            this.id = id;
        }

        public BiomeModification add(ModificationPhase phase, Predicate<BiomeSelectionContext> selector,
                BiConsumer<BiomeSelectionContext, BiomeModificationContext> modifier) {
            steps.add(new Step(phase, selector, modifier));
            return this;
        }

        public Identifier id() {
            return id;
        }

        public List<Step> steps() {
            return Collections.unmodifiableList(steps);
        }
    }
}
