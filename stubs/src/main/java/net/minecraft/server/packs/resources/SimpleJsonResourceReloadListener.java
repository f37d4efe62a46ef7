// Stand-in for Minecraft's SimpleJsonResourceReloadListener: reads data/<namespace>/<dir>/**.json, decodes each with the codec, hands the map to apply.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleJsonResourceReloadListener<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);
    private final Codec<T> codec;
    private final FileToIdConverter lister;

    protected SimpleJsonResourceReloadListener(Codec<T> codec, FileToIdConverter lister) {
        this.codec = codec;
        this.lister = lister;
    }

    protected Map<Identifier, T> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, T> out = new HashMap<>();
        for (Map.Entry<Identifier, Resource> file : lister.listMatchingResources(manager).entrySet()) {
            Identifier id = lister.fileToId(file.getKey());
            try (Reader reader = new InputStreamReader(file.getValue().open(), StandardCharsets.UTF_8)) {
                JsonElement json = JsonParser.parseReader(reader);
                codec.parse(JsonOps.INSTANCE, json).resultOrPartial(error -> LOGGER.error("Couldn't parse data file '{}' from '{}': {}", id, file.getKey(), error))
                    .ifPresent(value -> out.put(id, value));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't parse data file '{}' from '{}'", id, file.getKey(), e);
            }
        }
        return out;
    }

    protected abstract void apply(Map<Identifier, T> prepared, ResourceManager manager, ProfilerFiller profiler);

    /** Reads and applies in one go (the stand-in has no background loading). */
    public void reload(ResourceManager manager) {
        // Runs prepare and then apply at once on the calling thread with an empty profiler, unlike
        // Minecraft, which prepares off the game thread and applies later.
        ProfilerFiller profiler = new ProfilerFiller() { };
        apply(prepare(manager, profiler), manager, profiler);
    }
}
