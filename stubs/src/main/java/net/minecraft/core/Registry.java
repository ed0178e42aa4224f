// Stand-in for a Minecraft registry: ids to entries, filled when the game starts.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new LinkedHashMap<>();

    public <V extends T> V register(ResourceLocation id, V value) {
        T old = byId.put(id, value);
        if (old != null) {
            ids.remove(old);
        }
        ids.put(value, id);
        return value;
    }

    public void clear() {
        byId.clear();
        ids.clear();
    }

    /** The entry, or {@code null} when none is registered under the id. */
    public T get(ResourceLocation id) {
        // For an unknown id, Minecraft's block, item and entity type registries return their
        // default entry rather than null.
        return byId.get(id);
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }
}
