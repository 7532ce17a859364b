package h;

import org.json.JSONException;
import org.json.JSONString;
import org.json.JSONStringer;

/**
 * Writes compact JSON text step by step: object(), key(..), value(..), endObject(), toString().
 * A StringSupplier value is written as it is, as raw JSON.
 */
public class JsonBuilder {

    private final JSONStringer writer = new JSONStringer();

    private JsonBuilder write(Runnable step) {
        try {
            step.run();
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        return this;
    }

    public JsonBuilder object() {
        return write(writer::object);
    }

    public JsonBuilder endObject() {
        return write(writer::endObject);
    }

    public JsonBuilder key(String key) {
        return write(() -> writer.key(key));
    }

    public JsonBuilder value(Object value) {
        if (value instanceof StringSupplier) {
            StringSupplier raw = (StringSupplier) value;
            return write(() -> writer.value((JSONString) raw::get));
        }
        return write(() -> writer.value(value));
    }

    public JsonBuilder value(long value) {
        return write(() -> writer.value(value));
    }

    @Override
    public String toString() {
        return writer.toString();
    }
}
