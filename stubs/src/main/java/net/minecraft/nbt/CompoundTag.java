// Stand-in for Minecraft's CompoundTag, holding the long arrays that saved data writes; kept on disk as JSON.
package net.minecraft.nbt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CompoundTag {
    private final Map<String, long[]> longArrays = new LinkedHashMap<>();

    /** The array under the key, or an empty one when there is none. */
    public long[] getLongArray(String key) {
        return longArrays.getOrDefault(key, new long[0]);
    }

    public void putLongArray(String key, long[] value) {
        longArrays.put(key, value);
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        longArrays.forEach((key, values) -> {
            JsonArray array = new JsonArray();
            for (long v : values) {
                array.add(v);
            }
            json.add(key, array);
        });
        return json;
    }

    public static CompoundTag fromJson(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonArray array = e.getValue().getAsJsonArray();
            long[] values = new long[array.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = array.get(i).getAsLong();
            }
            tag.putLongArray(e.getKey(), values);
        }
        return tag;
    }
}
