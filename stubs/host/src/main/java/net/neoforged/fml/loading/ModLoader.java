// Stand-in for FML's mod loading: finds mods through META-INF/neoforge.mods.toml, constructs them,
// fires the registry event and registers event subscribers and configs.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {
    public record ModInfo(String modId, URL root, List<String> mixinConfigs, List<String> dependencies) {}

    private static Map<String, ModInfo> discovered;
    private static List<ModContainer> loaded;

    private ModLoader() {}

    /** Every mod whose neoforge.mods.toml is on the class path, dependencies first. */
    public static synchronized Map<String, ModInfo> discover() {
        if (discovered != null) return discovered;
        Map<String, ModInfo> found = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                Config toml;
                try (InputStream in = url.openStream()) {
                    toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
                List<String> mixins = new ArrayList<>();
                List<Config> mixinEntries = toml.getOrElse("mixins", List.of());
                mixinEntries.forEach(entry -> mixins.add(entry.get("config")));
                List<Config> mods = toml.getOrElse("mods", List.of());
                for (Config mod : mods) {
                    String modId = mod.get("modId");
                    List<String> dependencies = new ArrayList<>();
                    // Only each dependency's modId is kept; its type, version range and ordering,
                    // which FML uses to check and order mods, are ignored, so every listed
                    // dependency that is present, even an optional one, is ordered first.
                    List<Config> deps = toml.getOrElse(List.of("dependencies", modId), List.of());
                    deps.forEach(dep -> dependencies.add(dep.get("modId")));
                    found.put(modId, new ModInfo(modId, root(url), mixins, dependencies));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read mod metadata", e);
        }
        Map<String, ModInfo> ordered = new LinkedHashMap<>();
        found.keySet().forEach(id -> order(id, found, ordered));
        discovered = ordered;
        return discovered;
    }

    private static void order(String modId, Map<String, ModInfo> found, Map<String, ModInfo> ordered) {
        ModInfo info = found.get(modId);
        // A dependency that is not on the class path is skipped without error, where FML refuses
        // to start without a required one; the null placeholder marks a mod in progress, so a
        // cycle stops here.
        if (info == null || ordered.containsKey(modId)) return;
        ordered.put(modId, null);
        info.dependencies().forEach(dep -> order(dep, found, ordered));
        ordered.remove(modId);
        ordered.put(modId, info);
    }

    private static URL root(URL modsToml) throws IOException {
        if (modsToml.getProtocol().equals("jar")) {
            return ((JarURLConnection) modsToml.openConnection()).getJarFileURL();
        }
        String text = modsToml.toString();
        return new URL(text.substring(0, text.length() - "META-INF/neoforge.mods.toml".length()));
    }

    /** Loads every discovered mod once: construction, subscribers, registries, then configs. */
    public static synchronized List<ModContainer> load() {
        if (loaded != null) return loaded;
        loaded = new ArrayList<>();
        for (ModInfo info : discover().values()) {
            IEventBus modBus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(info.modId(), modBus);
            Map<String, Map<String, Map<String, Object>>> annotated = scan(info.root());
            annotated.forEach((className, annotations) -> {
                Map<String, Object> mod = annotations.get("Lnet/neoforged/fml/common/Mod;");
                if (mod != null && info.modId().equals(mod.get("value"))) construct(className, modBus, container);
            });
            annotated.forEach((className, annotations) -> {
                // The annotation's side setting is never read, so subscribers register on every
                // side, unlike FML.
                Map<String, Object> subscriber = annotations.get("Lnet/neoforged/fml/common/EventBusSubscriber;");
                if (subscriber == null || !info.modId().equals(subscriber.getOrDefault("modid", info.modId()))) return;
                boolean modBusSubscriber = EventBusSubscriber.Bus.MOD.name().equals(subscriber.get("bus"));
                (modBusSubscriber ? modBus : NeoForge.EVENT_BUS).register(load(className));
            });
            loaded.add(container);
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            for (ModContainer container : loaded) {
                container.getEventBus().post(new RegisterEvent(registry.key(), registry));
            }
        }
        loaded.forEach(ConfigTracker::load);
        return loaded;
    }

    /** The classes of every discovered mod that carry the annotation, loaded. */
    public static List<Class<?>> annotatedClasses(String descriptor) {
        List<Class<?>> classes = new ArrayList<>();
        discover().values().forEach(info -> scan(info.root()).forEach((className, annotations) -> {
            if (annotations.containsKey(descriptor)) classes.add(load(className));
        }));
        return classes;
    }

    private static Class<?> load(String className) {
        try {
            return Class.forName(className, true, ModLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unlike FML, which fills each constructor parameter by its type and fails on one it cannot
     * supply, this takes the first declared constructor and passes the mod bus for IEventBus and
     * the container for any other type.
     */
    private static void construct(String className, IEventBus modBus, ModContainer container) {
        try {
            for (Constructor<?> constructor : load(className).getDeclaredConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = types[i] == IEventBus.class ? modBus : container;
                }
                constructor.setAccessible(true);
                constructor.newInstance(args);
                return;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + container.getModId(), e);
        }
    }

    /** Class name to annotation descriptor to its values, read without loading the classes. */
    private static Map<String, Map<String, Map<String, Object>>> scan(URL root) {
        Map<String, Map<String, Map<String, Object>>> result = new LinkedHashMap<>();
        try {
            Path path = Path.of(root.toURI());
            if (Files.isDirectory(path)) {
                try (Stream<Path> files = Files.walk(path)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                        try (InputStream in = Files.newInputStream(file)) {
                            read(in, result);
                        }
                    }
                }
            } else {
                try (JarFile jar = new JarFile(path.toFile())) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (!entry.getName().endsWith(".class")) continue;
                        try (InputStream in = jar.getInputStream(entry)) {
                            read(in, result);
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not scan " + root, e);
        }
        return result;
    }

    private static void read(InputStream in, Map<String, Map<String, Map<String, Object>>> result) throws IOException {
        ClassReader reader = new ClassReader(in);
        String className = reader.getClassName().replace('/', '.');
        // Only class-level annotations are recorded, enum members as the constant name and array
        // or nested members not at all, whereas FML's scan data also keeps field and method
        // annotations.
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                Map<String, Object> values = new LinkedHashMap<>();
                result.computeIfAbsent(className, k -> new LinkedHashMap<>()).put(descriptor, values);
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        values.put(name, value);
                    }

                    @Override
                    public void visitEnum(String name, String descriptor, String value) {
                        values.put(name, value);
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
