package app.api;

import android.util.JsonReader;

import app.json.ApiRequest;
import app.model.ResultParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the receiver's JSON interface (/api/...): the answer is one JSON object, read into
 * org.json values and handed to readAnswer, which adds the records.
 */
public abstract class JsonApiRequest extends ApiRequest implements ResultParser {
    public JsonApiRequest() {
    }

    /**
     * An answer that is not a JSON object (an error page read leniently, a bare value) gives null,
     * as a failed request does.
     */
    @Override
    public List readObjects(JsonReader reader) throws IOException {
        Object value = readValue(reader);
        if (!(value instanceof JSONObject)) {
            return null;
        }
        ArrayList records = new ArrayList();
        readAnswer((JSONObject) value, records);
        return records;
    }

    /** Adds the records found in the answer object to records. */
    public abstract void readAnswer(JSONObject answer, List records);

    /**
     * Reads the next JSON value: objects and arrays become JSONObject and JSONArray, whole numbers
     * Long, other numbers Double, null JSONObject.NULL.
     */
    public static Object readValue(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                JSONObject object = new JSONObject();
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    try {
                        object.put(name, readValue(reader));
                    } catch (JSONException e) {
                        throw new IOException(e);
                    }
                }
                reader.endObject();
                return object;
            case BEGIN_ARRAY:
                JSONArray array = new JSONArray();
                reader.beginArray();
                while (reader.hasNext()) {
                    array.put(readValue(reader));
                }
                reader.endArray();
                return array;
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return JSONObject.NULL;
            case NUMBER:
                String number = reader.nextString();
                try {
                    return Long.parseLong(number);
                } catch (NumberFormatException e) {
                    return Double.parseDouble(number);
                }
            default:
                return reader.nextString();
        }
    }

    /**
     * The text of a value the way the receiver's XML interface writes it: booleans as True/False,
     * JSON null or a missing value as null.
     */
    public static String text(JSONObject object, String name) {
        Object value = object.opt(name);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "True" : "False";
        }
        return value.toString();
    }
}
