/*
 * Decides during structure generation whether a structure may be placed. A structure listed in the
 * "mansion_exclusion" data file is refused when the mansion's structure set can place in a chunk
 * within `chunk_radius` of the candidate chunk. A missing file, an unlisted or unregistered
 * structure, an unknown set, or any lookup failure allows generation. The placement state used for
 * the range check is built once per seed and generator and kept in static fields under a lock.
 */
package dev.anthony.mineversity.frontier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/** Keeps listed structures from generating near the Kingpin's mansion. */
public final class MansionExclusion {
    /**
     * Cache key and cached placement state. With `cached` null, the first call always builds the
     * state.
     */
    private static long cachedSeed;
    private static int cachedGenerator = Integer.MIN_VALUE;
    private static ChunkGeneratorStructureState cached;

    private MansionExclusion() {
    }

    /**
     * The radius defaults to 10 chunks and negative values are clamped to 0. With radius 10, a
     * listed structure is refused when a mansion placement chunk lies within 10 chunks of
     * `context.chunkPos()`.
     */
    public static boolean allow(Structure.GenerationContext context, Structure structure) {
        JsonObject file = FrontierData.file("mansion_exclusion");
        if (file == null || structure == null) {
            return true;
        }
        Identifier id = structureId(context, structure);
        if (id == null || !listed(file, id.toString())) {
            return true;
        }
        String mansion = FrontierData.text(file.get("mansion"), "mineversity:kingpins_mansion");
        int radius = Math.max(0, FrontierData.integer(file.get("chunk_radius"), 10));
        Optional<Holder.Reference<StructureSet>> set;
        // A malformed mansion id makes `Identifier.parse` throw. The catch turns that, or a failed
        // registry lookup, into permission to generate.
        try {
            set = context.registryAccess()
                    .lookupOrThrow(Registries.STRUCTURE_SET)
                    .get(ResourceKey.create(Registries.STRUCTURE_SET, Identifier.parse(mansion)));
        } catch (RuntimeException exception) {
            return true;
        }
        if (set.isEmpty()) {
            return true;
        }
        ChunkGeneratorStructureState state = state(context);
        if (state == null) {
            return true;
        }
        ChunkPos chunk = context.chunkPos();
        return !state.hasStructureChunkInRange(set.get(), chunk.x(), chunk.z(), radius);
    }

    /**
     * Entries must be objects whose "id" text equals the structure id exactly. A missing or
     * non-array "structures" value lists nothing.
     */
    private static boolean listed(JsonObject file, String id) {
        if (!file.has("structures") || !file.get("structures").isJsonArray()) {
            return false;
        }
        for (JsonElement element : file.getAsJsonArray("structures")) {
            if (element.isJsonObject() && id.equals(FrontierData.text(element.getAsJsonObject().get("id"), ""))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized because world generation can call this from several threads, and the three
     * static fields must change together. Generators are keyed by identity hash. A build failure
     * returns null, which `allow` treats as permission.
     */
    private static synchronized ChunkGeneratorStructureState state(Structure.GenerationContext context) {
        int generator = System.identityHashCode(context.chunkGenerator());
        if (cached != null && cachedSeed == context.seed() && cachedGenerator == generator) {
            return cached;
        }
        try {
            cached = context.chunkGenerator().createState(
                    context.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET),
                    context.randomState(),
                    context.seed()
            );
            cachedSeed = context.seed();
            cachedGenerator = generator;
            return cached;
        } catch (RuntimeException exception) {
            return null;
        }
    }

    /**
     * Returns null when the structure instance has no registry key, and `allow` then lets it
     * generate.
     */
    private static Identifier structureId(Structure.GenerationContext context, Structure structure) {
        Registry<Structure> registry = context.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        return registry.wrapAsHolder(structure).unwrapKey().map(ResourceKey::identifier).orElse(null);
    }
}
