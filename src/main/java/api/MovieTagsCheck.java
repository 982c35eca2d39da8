/*
 * Fills the supported flag and a list of Movie records from one parsed answer:
 * JsonApiRequest.readObjects parses the reply and then calls readAnswer, so the flag means
 * something only after a request has been read. The flag is set before anything else, so an answer
 * without a movies array still reports it. An answer with movies adds one record for each object
 * entry.
 */
package api;

import app.api.JsonApiRequest;
import app.model.Movie;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks that the receiver's JSON interface answers a recordings request (/api/movietags,
 * /api/movielist): supported is the answer's result flag, and the movies of a movie list become
 * Movie records, each with the answer's directory as location.
 */
public final class MovieTagsCheck extends JsonApiRequest {
    /**
     * Stays false until an answer is read, and a missing result also leaves it false.
     */
    public boolean supported = false;

    public MovieTagsCheck() {
    }

    @Override
    public void readAnswer(JSONObject answer, List records) {
        this.supported = answer.optBoolean("result", false);
        JSONArray movies = answer.optJSONArray("movies");
        // An answer with no movies array yields no records, only the flag.
        if (movies == null) {
            return;
        }
        String directory = text(answer, "directory");
        for (int i = 0; i < movies.length(); i++) {
            JSONObject item = movies.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Movie movie = new Movie();
            movie.location = directory;
            // Prefers serviceref and falls back to fullname for the same field; text gives null
            // when both are missing.
            movie.serviceRefFile = item.has("serviceref") ? text(item, "serviceref") : text(item, "fullname");
            movie.title = text(item, "eventname");
            movie.description = text(item, "description");
            movie.descriptionExt = text(item, "descriptionExtended");
            movie.serviceName = text(item, "servicename");
            long recorded = item.optLong("recordingtime", 0L);
            // recordingtime is in epoch seconds, so 1700000000 becomes a Date of 1700000000000 ms;
            // 0 or a missing value leaves time unset.
            if (recorded > 0) {
                movie.time = new Date(recorded * 1000);
            }
            movie.length = text(item, "length");
            movie.tags = text(item, "tags");
            movie.file = text(item, "filename");
            movie.size = text(item, "filesize");
            movie.seenPercent = text(item, "lastseen");
            records.add(movie);
        }
    }
}
