// Stand-in for NeoForge's ModConfigSpec over a TOML file (night-config): values are filled with their
// defaults when missing, range-checked, commented and written back when the file loads.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedFileConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public boolean isLoaded() {
        return config != null;
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /** Reads the file (made when missing), corrects its values and writes it back. */
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig loaded = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().build();
        // A file that fails to parse throws here; NeoForge backs it up and recreates it with
        // defaults.
        loaded.load();
        sectionComments.forEach((path, comment) -> {
            if (!(loaded.get(path) instanceof com.electronwill.nightconfig.core.Config)) {
                loaded.set(path, loaded.createSubConfig());
            }
            loaded.setComment(path, comment);
        });
        for (ConfigValue<?> value : values) {
            loaded.set(value.path, value.correct(loaded.get(value.path)));
            loaded.setComment(value.path, value.comment);
        }
        // Writes the file on every load; NeoForge saves only when some value needed correcting.
        loaded.save();
        config = loaded;
    }

    public void save() {
        config.save();
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        private final ModConfigSpec[] spec;

        ConfigValue(List<String> path, T defaultValue, String comment, ModConfigSpec[] spec) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.spec = spec;
        }

        public List<String> getPath() {
            return path;
        }

        public T get() {
            if (spec[0] == null || !spec[0].isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded");
            }
            return convert(spec[0].config.get(path));
        }

        public void set(T value) {
            spec[0].config.set(path, value);
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        /** The value to keep for what the file holds: the default when it is missing or of another type. */
        Object correct(Object raw) {
            return raw != null && raw.getClass() == defaultValue.getClass() ? raw : defaultValue;
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max, String comment, ModConfigSpec[] spec) {
            super(path, defaultValue, comment, spec);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }

        /** Whole numbers are clamped into the range; anything else takes the default. */
        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long)) {
                return defaultValue;
            }
            return (int) Math.max(min, Math.min(max, ((Number) raw).longValue()));
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment, ModConfigSpec[] spec) {
            super(path, defaultValue, comment, spec);
        }
    }

    public static final class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final ModConfigSpec[] spec = new ModConfigSpec[1];
        private String comment = "";

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /**
         * Takes the name as one key; NeoForge splits dotted names such as a.b into nested
         * sections.
         */
        public Builder push(String name) {
            path.add(name);
            sectionComments.put(List.copyOf(path), comment);
            comment = "";
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max,
                    comment + "\nRange: " + min + " ~ " + max, spec));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, comment, spec));
        }

        /**
         * Dots are not split here either, unlike NeoForge's define methods.
         */
        private List<String> path(String name) {
            List<String> p = new ArrayList<>(path);
            p.add(name);
            return List.copyOf(p);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }

        public ModConfigSpec build() {
            spec[0] = new ModConfigSpec(values, sectionComments);
            return spec[0];
        }
    }
}
