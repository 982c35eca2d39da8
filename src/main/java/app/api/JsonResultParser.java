package app.api;

import app.parser.RemoteControlResult;

import java.util.List;

import org.json.JSONObject;

/**
 * Reads the receiver's JSON answer to a command, {"result": true|false, "message": "..."}, into one
 * RemoteControlResult, as LocationRequest does for an e2simplexmlresult.
 */
public class JsonResultParser extends JsonApiRequest {
    public JsonResultParser() {
    }

    @Override
    public void readAnswer(JSONObject answer, List records) {
        RemoteControlResult result = new RemoteControlResult();
        result.result = answer.optBoolean("result", false);
        result.resultText = text(answer, "message");
        records.add(result);
    }
}
