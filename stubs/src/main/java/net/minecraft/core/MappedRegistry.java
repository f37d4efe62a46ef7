// Stand-in for Minecraft's MappedRegistry: keeps entries in order; tags are read from the class path's data/*/tags.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byNumber = new ArrayList<>();
    private final Map<TagKey<T>, Optional<HolderSet.Named<T>>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** A registry whose getValue answers the entry under defaultId for unknown names (as items answer air). */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** Adds an entry; an id that is already taken is refused. */
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // Entries can be added at any time, since there is no freeze, unlike Minecraft's
        // registries, which refuse new entries once frozen.
        if (byId.containsKey(entryKey.identifier())) throw new IllegalStateException("Adding duplicate key '" + entryKey.identifier() + "' to registry " + key.identifier());
        Holder.Reference<T> holder = new Holder.Reference<>(this, entryKey, value);
        byId.put(entryKey.identifier(), holder);
        ids.put(value, byNumber.size());
        byNumber.add(holder);
        byValue.put(value, holder);
        // Cached tags are dropped so the next lookup reloads them with the new entry, while
        // Minecraft binds tags once during data loading.
        tags.clear();
        return holder;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byId.get(id)); }

    @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) { return get(entryKey.identifier()); }

    @Override public T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.get(id);
        if (holder == null && defaultId != null) holder = byId.get(defaultId);
        return holder == null ? null : holder.value();
    }

    @Override public T getValue(ResourceKey<T> entryKey) { return entryKey == null ? null : getValue(entryKey.identifier()); }

    @Override public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder.key().identifier() : defaultId;
    }

    @Override public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    @Override public boolean containsKey(ResourceKey<T> entryKey) { return byId.containsKey(entryKey.identifier()); }

    @Override public Set<Identifier> keySet() { return java.util.Collections.unmodifiableSet(byId.keySet()); }

    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> h : byNumber) out.add(new AbstractMap.SimpleImmutableEntry<>(h.key(), h.value()));
        return out;
    }

    @Override public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override public Stream<Holder.Reference<T>> listElements() { return new ArrayList<>(byNumber).stream(); }

    @Override public int getId(T value) { return ids.getOrDefault(value, -1); }

    @Override public T byId(int id) { return id >= 0 && id < byNumber.size() ? byNumber.get(id).value() : null; }

    @Override public int size() { return byNumber.size(); }

    @Override public Iterator<T> iterator() { return stream().iterator(); }

    @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        Optional<HolderSet.Named<T>> known = tags.get(tag);
        if (known == null) {
            known = loadTag(tag, new LinkedHashSet<>());
            tags.put(tag, known);
        }
        return known;
    }

    // data/<namespace>/tags/<registry path>/<tag path>.json, every copy on the class path merged.
    private Optional<HolderSet.Named<T>> loadTag(TagKey<T> tag, Set<TagKey<T>> seen) {
        // A tag met again in the same load, such as in a cycle, is skipped silently, while
        // Minecraft's tag loader reports cycles as errors.
        if (!seen.add(tag)) return Optional.empty();
        Identifier reg = key.identifier();
        String dir = reg.getNamespace().equals(Identifier.DEFAULT_NAMESPACE) ? reg.getPath() : reg.getNamespace() + "/" + reg.getPath();
        String path = "data/" + tag.location().getNamespace() + "/tags/" + dir + "/" + tag.location().getPath() + ".json";
        List<JsonElement> values = new ArrayList<>();
        boolean found = false;
        try {
            Enumeration<URL> urls = MappedRegistry.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                found = true;
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                    if (json.has("values")) json.getAsJsonArray("values").forEach(values::add);
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        if (!found) return Optional.empty();
        HolderSet.Named<T> set = new HolderSet.Named<>(tag);
        for (JsonElement value : values) {
            // The required flag of object entries is not read.
            String name = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (name.startsWith("#")) {
                loadTag(TagKey.create(key, Identifier.parse(name.substring(1))), seen)
                    .ifPresent(inner -> inner.contents().forEach(h -> { if (!set.contents().contains(h)) set.contents().add(h); }));
            } else {
                Holder.Reference<T> holder = byId.get(Identifier.parse(name));
                // Ids missing from the registry are skipped, while Minecraft's loader fails a tag
                // whose required entry is missing.
                if (holder != null && !set.contents().contains(holder)) set.contents().add(holder);
            }
        }
        return Optional.of(set);
    }

}
