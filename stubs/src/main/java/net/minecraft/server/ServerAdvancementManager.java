// Stand-in for Minecraft's ServerAdvancementManager: the advancements read from data/<namespace>/advancement/**.json.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class ServerAdvancementManager {
    private static final FileToIdConverter LISTER = FileToIdConverter.json("advancement");
    private final Map<Identifier, AdvancementHolder> advancements = new HashMap<>();

    /** Every criterion is needed unless "requirements" groups them (one of each group). */
    public void reload(ResourceManager manager) {
        advancements.clear();
        for (Map.Entry<Identifier, Resource> file : LISTER.listMatchingResources(manager).entrySet()) {
            Identifier id = LISTER.fileToId(file.getKey());
            try (Reader reader = new InputStreamReader(file.getValue().open(), StandardCharsets.UTF_8)) {
                // Only the criterion names and requirements are read, unlike the game, which also
                // reads parent, display, rewards and each criterion's trigger.
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                List<List<String>> requirements = new ArrayList<>();
                if (json.has("requirements")) {
                    for (JsonElement group : json.getAsJsonArray("requirements")) {
                        List<String> anyOf = new ArrayList<>();
                        group.getAsJsonArray().forEach(name -> anyOf.add(name.getAsString()));
                        requirements.add(anyOf);
                    }
                } else if (json.has("criteria")) {
                    for (String name : json.getAsJsonObject("criteria").keySet()) requirements.add(List.of(name));
                }
                advancements.put(id, new AdvancementHolder(id, requirements));
            } catch (IOException e) {
                // One unreadable file stops the whole reload, where the game logs it and skips
                // that file.
                throw new UncheckedIOException(e);
            }
        }
    }

    public AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }
}
