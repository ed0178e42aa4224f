// Stand-in for the game's language: the en_us lines of assets/*/lang/en_us.json in the mods and the game.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.packs.PackResources;

public final class Language {
    private static final Map<String, String> LINES = new HashMap<>();

    private Language() {
    }

    public static synchronized void load() {
        LINES.clear();
        PackResources.forEach("assets/", "/lang/en_us.json", (name, in) ->
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(e -> LINES.put(e.getKey(), e.getValue().getAsString())));
    }

    /** The line for the key, or the key itself when there is none, as the game shows it. */
    public static synchronized String get(String key) {
        return LINES.getOrDefault(key, key);
    }
}
