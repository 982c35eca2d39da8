package app.parser;

import app.api.JsonApiRequest;

import java.util.List;

import org.json.JSONObject;

/**
 * Reads the receiver's clock from /api/currenttime, {"time": "HH:mm:ss"}; the one record is the
 * time text as sent (the hour may start with a blank instead of a zero).
 */
public final class TimeParser extends JsonApiRequest {
    public TimeParser() {
    }

    @Override
    public void readAnswer(JSONObject answer, List records) {
        String time = text(answer, "time");
        if (time != null) {
            records.add(time);
        }
    }
}
