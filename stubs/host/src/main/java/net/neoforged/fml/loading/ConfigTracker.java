// Stand-in for FML's config tracking: writes a mod's config file with defaults when absent, and reads
// it back into the spec's values, correcting entries its validators refuse.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ConfigTracker {
    private ConfigTracker() {}

    public static Path configDir() {
        return Path.of(System.getProperty("fml.configDir", "run/config"));
    }

    public static void load(ModContainer container) {
        container.getConfigs().forEach(ConfigTracker::load);
    }

    /**
     * Loads each config from one folder as soon as it is called, whatever its Type, while FML
     * loads SERVER configs per world save.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void load(ModConfig config) {
        Path file = configDir().resolve(config.fileName());
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        boolean changed = !Files.exists(file);
        try (CommentedFileConfig data = CommentedFileConfig.builder(file).sync().build()) {
            data.load();
            for (ModConfigSpec.ConfigValue value : config.spec().getValues()) {
                Object raw = data.get(value.getPath());
                if (raw instanceof List<?> list && value.elementValidator() != null && !value.test(raw)) {
                    raw = list.stream().filter(value.elementValidator()).toList();
                    data.set(value.getPath(), raw);
                    changed = true;
                }
                if (raw == null || !value.test(raw)) {
                    raw = value.getDefault();
                    data.set(value.getPath(), raw);
                    changed = true;
                }
                if (!value.getComment().isEmpty()) data.setComment(value.getPath(), " " + value.getComment());
                value.set(raw);
            }
            if (changed) data.save();
        }
    }
}
