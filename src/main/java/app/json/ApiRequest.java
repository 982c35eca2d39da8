package app.json;

import android.util.JsonReader;

import java.io.IOException;
import java.util.List;

/**
 * Turns a JSON answer, read through an android JsonReader, into the list of records a caller gets
 * back.
 */
public abstract class ApiRequest {
    public ApiRequest() {
    }

    /**
     * Reads the answer of the receiver's JSON interface; the receiver client calls this for every
     * /api/ request.
     */
    public List parseResponse(JsonReader reader) throws IOException {
        return readObjects(reader);
    }

    /**
     * Reads one whole JSON document and returns its records, or null when it holds none that this
     * request understands.
     */
    public abstract List readObjects(JsonReader reader) throws IOException;
}
