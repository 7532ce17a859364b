package h;

import java.util.function.Supplier;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed JSON object. Nested objects come back from get as JsonObject; a missing key or a
 * value of another type throws JsonException.
 */
public class JsonObject {

    private final JSONObject json;

    public JsonObject(String text) {
        json = read(() -> new JSONObject(text));
    }

    private JsonObject(JSONObject json) {
        this.json = json;
    }

    private static <T> T read(Supplier<T> reader) {
        try {
            return reader.get();
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public Object get(String key) {
        Object value = read(() -> json.get(key));
        return value instanceof JSONObject ? new JsonObject((JSONObject) value) : value;
    }

    public String getString(String key) {
        return read(() -> json.getString(key));
    }

    public int getInt(String key) {
        return read(() -> json.getInt(key));
    }

    public long getLong(String key) {
        return read(() -> json.getLong(key));
    }

    public boolean getBoolean(String key) {
        return read(() -> json.getBoolean(key));
    }
}
