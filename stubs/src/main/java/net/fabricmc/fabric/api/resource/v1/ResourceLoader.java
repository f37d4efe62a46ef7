// Stand-in for Fabric's ResourceLoader: keeps the reload listeners registered for each pack type.
package net.fabricmc.fabric.api.resource.v1;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;

/**
 * Records reload listeners per pack type; nothing here runs them, unlike Fabric, which adds them
 * to the game's resource reloads.
 */
public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new HashMap<>();
    private final Map<Identifier, SimpleJsonResourceReloadListener<?>> listeners = new LinkedHashMap<>();

    private ResourceLoader() {
    }

    public static ResourceLoader get(PackType type) {
        return LOADERS.computeIfAbsent(type, t -> new ResourceLoader());
    }

    public void registerReloadListener(Identifier id, SimpleJsonResourceReloadListener<?> listener) {
        if (listeners.putIfAbsent(id, listener) != null) throw new IllegalArgumentException("Reload listener " + id + " is already registered");
    }

    /** The listeners in registration order. */
    public Map<Identifier, SimpleJsonResourceReloadListener<?>> getListeners() {
        return Collections.unmodifiableMap(listeners);
    }
}
