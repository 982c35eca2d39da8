package api;

import app.api.JsonApiRequest;
import app.model.MovieInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads /api/movieinfo (asked for a recording's details, or to save its cut marks with &cuts=)
 * into one MovieInfo: its title and its cut marks, {"type": n, "pts": ticks}, grouped by type.
 * Any answer object gives the one record, so a bare request tells whether the receiver offers it.
 */
public final class MovieInfoSave extends JsonApiRequest {
    public MovieInfoSave() {
    }

    @Override
    public void readAnswer(JSONObject answer, List records) {
        MovieInfo info = new MovieInfo();
        info.name = text(answer, "title");
        JSONArray cuts = answer.optJSONArray("cuts");
        if (cuts != null) {
            for (int i = 0; i < cuts.length(); i++) {
                JSONObject cut = cuts.optJSONObject(i);
                if (cut == null || !cut.has("type") || !cut.has("pts")) {
                    continue;
                }
                Integer type = cut.optInt("type");
                if (!info.cuts.containsKey(type)) {
                    info.cuts.put(type, new ArrayList<Long>());
                }
                info.cuts.get(type).add(cut.optLong("pts"));
            }
        }
        records.add(info);
    }
}
