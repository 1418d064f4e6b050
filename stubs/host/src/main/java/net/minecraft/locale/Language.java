// Stand-in for Minecraft's Language: en_us texts from assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> texts = new HashMap<>();
    private final Set<String> loaded = new HashSet<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    /** Keys read "namespace.x" or "kind.namespace.x", so their first two parts name the files to load. */
    public synchronized String getOrDefault(String key) {
        String[] parts = key.split("\\.", 3);
        // Only en_us files named by a key's first two parts are read, so a text kept in another
        // namespace's file is missing here, while Minecraft loads every namespace up front.
        for (int i = 0; i < Math.min(2, parts.length); i++) load(parts[i]);
        return texts.getOrDefault(key, key);
    }

    private void load(String namespace) {
        if (!loaded.add(namespace) || ResourceLocation.tryParse(namespace + ":x") == null) return;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Language.class.getClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        texts.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
