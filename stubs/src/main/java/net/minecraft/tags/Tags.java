// Stand-in for the game's tag loading: block and item tags read from data/*/tags/block|item/**.json
// in the mods and the game; entries naming an unknown id are skipped.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

public final class Tags {
    /** "block/ns:path" or "item/ns:path" to the entries written in its files. */
    private static final Map<String, List<String>> RAW = new HashMap<>();
    private static final Map<String, Set<ResourceLocation>> RESOLVED = new HashMap<>();

    private Tags() {
    }

    /** Reads every tag file again. */
    public static synchronized void load() {
        RAW.clear();
        RESOLVED.clear();
        PackResources.forEach("data/", ".json", (name, in) -> {
            String[] parts = name.split("/", 5); // data, ns, tags, block|item, path.json
            if (parts.length < 5 || !parts[2].equals("tags") || !(parts[3].equals("block") || parts[3].equals("item"))) {
                return;
            }
            String id = parts[3] + "/" + parts[1] + ":" + parts[4].substring(0, parts[4].length() - 5);
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> entries = RAW.computeIfAbsent(id, k -> new ArrayList<>());
            // The replace field is ignored, so each file adds to the tag, where in Minecraft
            // replace: true drops what lower packs gave.
            for (JsonElement e : json.getAsJsonArray("values")) {
                entries.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
            }
        });
    }

    public static synchronized boolean contains(TagKey<?> tag, ResourceLocation entry) {
        String kind = tag.registry().location().path();
        return entry != null && RESOLVED.computeIfAbsent(kind + "/" + tag.location(), id -> {
            Registry<?> registry = kind.equals("block") ? BuiltInRegistries.BLOCK : BuiltInRegistries.ITEM;
            Set<ResourceLocation> known = new HashSet<>();
            for (String e : RAW.getOrDefault(id, List.of())) {
                // A #tag entry parses to no registered id and is dropped, where Minecraft expands
                // it.
                if (registry.get(ResourceLocation.parse(e)) != null) {
                    known.add(ResourceLocation.parse(e));
                }
            }
            return known;
        }).contains(entry);
    }
}
