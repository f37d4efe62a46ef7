// Stand-in for Fabric Loader's Knot: defines the game's, the mods' and the tests' classes, each passed through Mixin.
package net.fabricmc.loader.impl.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * The transforming class loader. The JDK, the loader itself, Mixin, ASM, the libraries and the test engine stay with the
 * parent; the classes of the game's stand-in and of the mods (and their tests) are read from the class path and defined
 * here, after Mixin's transformer. Mixin is bootstrapped with every mixin config that a fabric.mod.json names, both
 * sides, then taken through its INIT and DEFAULT phases, as Fabric Loader does.
 */
public final class Knot extends ClassLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("FabricLoader/Mixin");
    /** The packages whose classes this loader defines; everything else is the parent's. */
    private static final String[] DEFINED = {"net.minecraft.", "com.mojang.", "net.fabricmc.", "dev."};
    private static final String[] KEPT_BY_PARENT = {"net.fabricmc.loader.impl.knot.", "net.fabricmc.loader.impl.junit."};
    private static final String MIXIN_MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";
    private static Knot instance;

    static {
        registerAsParallelCapable();
    }

    private final Set<String> applied = new TreeSet<>();
    private final List<String> configs = new ArrayList<>();
    IMixinTransformer transformer;

    private Knot(ClassLoader parent) {
        super("knot", parent);
    }

    /** The one Knot of this process, created and bootstrapped on first use. */
    public static synchronized Knot get() {
        if (instance == null) {
            instance = new Knot(Knot.class.getClassLoader());
            instance.bootstrap();
        }
        return instance;
    }

    private void bootstrap() {
        try {
            System.setProperty("mixin.service", MixinServiceKnot.class.getName());
            MixinBootstrap.init();
            // One process runs both sides: the client's mixins apply beside the common ones.
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            Enumeration<URL> mods = getParent().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    for (JsonElement entry : mod.has("mixins") ? mod.getAsJsonArray("mixins") : new com.google.gson.JsonArray()) {
                        String config = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
                        configs.add(config);
                        Mixins.addConfiguration(config);
                    }
                }
            }
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin could not be bootstrapped", e);
        }
    }

    /** Loads every class that a mixin targets, so each mixin is applied now, and logs how many were. */
    public void auditMixins() {
        MixinEnvironment.getCurrentEnvironment().audit();
        LOGGER.info("Applied {} mixins from {}", applied.size(), configs);
    }

    static boolean defines(String name) {
        for (String prefix : KEPT_BY_PARENT) {
            if (name.startsWith(prefix)) return false;
        }
        for (String prefix : DEFINED) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    /** The class file as the class path holds it, or null. */
    byte[] classBytes(String name) throws IOException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** Notes the mixins whose members Mixin merged into a class (it marks each with @MixinMerged). */
    private void recordApplied(byte[] transformed) {
        ClassNode node = new ClassNode();
        new ClassReader(transformed).accept(node, ClassReader.SKIP_CODE);
        List<List<AnnotationNode>> annotations = new ArrayList<>();
        node.methods.forEach(m -> annotations.add(m.visibleAnnotations));
        node.fields.forEach(f -> annotations.add(f.visibleAnnotations));
        for (List<AnnotationNode> list : annotations) {
            for (AnnotationNode annotation : list == null ? List.<AnnotationNode>of() : list) {
                if (!annotation.desc.equals(MIXIN_MERGED) || annotation.values == null) continue;
                String mixin = (String) annotation.values.get(annotation.values.indexOf("mixin") + 1);
                synchronized (applied) {
                    applied.add(mixin.substring(mixin.lastIndexOf('.') + 1));
                }
            }
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!defines(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) loaded = findClass(name);
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            byte[] bytes = classBytes(name);
            if (bytes == null) throw new ClassNotFoundException(name);
            byte[] transformed = transformer.transformClassBytes(name, name, bytes);
            if (transformed != bytes) recordApplied(transformed);
            return defineClass(name, transformed, 0, transformed.length);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
