package json;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object read by key, for the messages web pages send to the host. */
public class JsonMap {
    private final JSONObject object;

    public JsonMap(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public JsonMap(JSONObject object) {
        this.object = object;
    }

    public boolean has(String key) {
        return object.has(key);
    }

    public String optString(String key) {
        return object.optString(key);
    }

    public boolean optBoolean(String key, boolean fallback) {
        return object.optBoolean(key, fallback);
    }

    /** The object under key, or null when there is none. */
    public JsonMap optObject(String key) {
        JSONObject value = object.optJSONObject(key);
        return value != null ? new JsonMap(value) : null;
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
