package app.webif;

import app.api.JsonApiRequest;
import app.parser.RemoteControlResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the answer of the bouquet editor on the JSON interface, {"Result": [state, text]}, into one
 * RemoteControlResult; an answer in the {"result", "message"} form is read as well.
 */
public final class RawResultParser extends JsonApiRequest {
    public RawResultParser() {
    }

    @Override
    public void readAnswer(JSONObject answer, List records) {
        RemoteControlResult result = new RemoteControlResult();
        JSONArray raw = answer.optJSONArray("Result");
        if (raw != null) {
            result.result = raw.optBoolean(0, false);
            result.resultText = raw.length() > 1 ? raw.optString(1) : null;
        } else {
            result.result = answer.optBoolean("result", false);
            result.resultText = text(answer, "message");
        }
        records.add(result);
    }
}
