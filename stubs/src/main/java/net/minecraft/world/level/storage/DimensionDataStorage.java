// Stand-in for Minecraft's DimensionDataStorage: saved data of one level, in <world>/data/<name>.json.
package net.minecraft.world.level.storage;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public final class DimensionDataStorage {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };

    private final Path folder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> {
            // Entries are JSON files here; Minecraft writes compressed NBT to <name>.dat.
            Path file = folder.resolve(n + ".json");
            if (!Files.exists(file)) {
                return factory.constructor().get();
            }
            try {
                return factory.deserializer().apply(
                        CompoundTag.fromJson(JsonParser.parseString(Files.readString(file)).getAsJsonObject()), REGISTRIES);
            } catch (IOException e) {
                // Read errors throw here; Minecraft logs them and builds a new entry from the
                // constructor.
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Writes every dirty entry. */
    public void save() {
        try {
            Files.createDirectories(folder);
            for (Map.Entry<String, SavedData> e : cache.entrySet()) {
                if (e.getValue().isDirty()) {
                    Files.writeString(folder.resolve(e.getKey() + ".json"),
                            e.getValue().save(new CompoundTag(), REGISTRIES).toJson().toString());
                    e.getValue().setDirty(false);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
