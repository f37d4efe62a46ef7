// Stand-in for Minecraft's ResourceManager: finds files under <root>/<namespace>/<path> on the class path.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

public class ResourceManager {
    private final String root;

    public ResourceManager(PackType type) {
        this.root = type.getDirectory();
    }

    /**
     * The file is looked up through this class's class loader, so the first match on the class
     * path wins, unlike Minecraft, which picks the copy from the highest-priority loaded pack.
     */
    public Optional<Resource> getResource(Identifier id) {
        URL url = loader().getResource(root + "/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    /** Every file under <root>/<any namespace>/<path>/ whose id passes the filter, keyed by namespace:path/... */
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = loader().getResources(root + "/");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                // Only roots served as file or jar URLs are scanned; a class path root with any
                // other protocol is skipped, so none of its files are listed.
                if ("file".equals(url.getProtocol())) {
                    Path base = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        files.filter(Files::isRegularFile).forEach(file -> {
                            String rel = base.relativize(file).toString().replace('\\', '/');
                            add(found, rel, path, filter);
                        });
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                            if (!entry.isDirectory() && entry.getName().startsWith(root + "/")) {
                                add(found, entry.getName().substring(root.length() + 1), path, filter);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private void add(Map<Identifier, Resource> found, String rel, String path, Predicate<Identifier> filter) {
        int slash = rel.indexOf('/');
        if (slash < 0 || !rel.startsWith(path + "/", slash + 1)) return;
        Identifier id = Identifier.fromNamespaceAndPath(rel.substring(0, slash), rel.substring(slash + 1));
        if (filter.test(id)) getResource(id).ifPresent(resource -> found.putIfAbsent(id, resource));
    }

    private static ClassLoader loader() {
        return ResourceManager.class.getClassLoader();
    }
}
