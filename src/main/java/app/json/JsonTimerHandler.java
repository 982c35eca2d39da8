/*
 * Turns a timer list answer into TimerEntry records. readAnswer stores the result flag and passes
 * each object in the "timers" array to readTimer, which fills one entry field by field. Each
 * numeric parse sits in its own try block, so a missing or malformed field leaves only that member
 * as TimerEntry's constructor set it, and the remaining fields still load. number and logText
 * adapt values whose JSON form varies.
 */
package app.json;

import app.api.JsonApiRequest;
import app.model.EpgEvent;
import app.timers.TimerEntry;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads /api/timerlist, {"result": …, "timers": [...]}, into TimerEntry records, each field into the
 * same TimerEntry member that TimerXmlHandler fills from the matching e2timer element.
 */
public final class JsonTimerHandler extends JsonApiRequest {
    /** The answer's "result" flag; false until an answer holding true was read. */
    public boolean result = false;

    public JsonTimerHandler() {
    }

    @Override
    public void readAnswer(JSONObject answer, List records) {
        // The flag is overwritten on every call; an answer without it sets false.
        this.result = answer.optBoolean("result", false);
        JSONArray timers = answer.optJSONArray("timers");
        // Without a "timers" array, records is left as passed in and only result changes.
        if (timers == null) {
            return;
        }
        for (int i = 0; i < timers.length(); i++) {
            JSONObject timer = timers.optJSONObject(i);
            if (timer != null) {
                // Entries are appended in array order; elements that are not objects are skipped.
                records.add(readTimer(timer));
            }
        }
    }

    public static TimerEntry readTimer(JSONObject timer) {
        TimerEntry entry = new TimerEntry();
        entry.eit = text(timer, "eit");
        try {
            entry.timerId = Integer.parseInt(text(timer, "disabled"));
        } catch (Exception e) {
        }
        try {
            // The value is read in seconds and multiplied as a long, so 1700000000 becomes
            // 1700000000000 milliseconds without int overflow.
            entry.begin = new Date(Long.parseLong(text(timer, "begin")) * 1000);
            entry.startTimestamp = TimerEntry.toMinuteMillis(entry.begin);
        } catch (Exception e) {
        }
        try {
            entry.end = new Date(Long.parseLong(text(timer, "end")) * 1000);
            entry.endTimestamp = TimerEntry.toMinuteMillis(entry.end);
        } catch (Exception e) {
        }
        try {
            entry.lastUpdate = new Date(Long.parseLong(text(timer, "startprepare")) * 1000);
        } catch (Exception e) {
        }
        // number accepts either true/false or numeric text, so either form of the field gives 1 or
        // 0.
        entry.duration = number(timer, "justplay");
        entry.status = number(timer, "always_zap");
        try {
            entry.repeatFlags = Integer.parseInt(text(timer, "afterevent"));
        } catch (Exception e) {
        }
        try {
            // Integer division truncates, so 150 gives 2 and 59 gives 0.
            entry.durationHours = Integer.parseInt(text(timer, "duration")) / 60;
        } catch (Exception e) {
        }
        entry.title = EpgEvent.cleanText(text(timer, "name"));
        entry.setDescription(text(timer, "description"));
        entry.setLocation(text(timer, "descriptionextended"));
        entry.serviceName = EpgEvent.cleanText(text(timer, "servicename"));
        entry.channel = text(timer, "serviceref");
        String location = text(timer, "location");
        // "None" in any letter case becomes an empty string; a null location stays null.
        entry.bouquet = "None".equalsIgnoreCase(location) ? "" : location;
        entry.sourceName = text(timer, "tags");
        entry.setAutoTimerName(logText(timer.optJSONArray("logentries")));
        entry.fileName = text(timer, "filename");
        entry.tagLine = text(timer, "nextactivation");
        entry.group = text(timer, "firsttryprepare");
        try {
            entry.typeCode = Integer.parseInt(text(timer, "state"));
        } catch (Exception e) {
        }
        try {
            entry.index = Integer.parseInt(text(timer, "repeated"));
        } catch (Exception e) {
        }
        try {
            entry.serviceType = Integer.parseInt(text(timer, "dontsave"));
        } catch (Exception e) {
        }
        entry.extra = text(timer, "cancelled");
        try {
            entry.priorityCode = Integer.parseInt(text(timer, "toggledisabled"));
        } catch (Exception e) {
        }
        entry.tag = text(timer, "toggledisabledimg");
        entry.setActive(text(timer, "vpsplugin_enabled"));
        entry.setDisabled(text(timer, "vpsplugin_overwrite"));
        try {
            long vpsTime = Long.parseLong(text(timer, "vpsplugin_time"));
            // Zero or negative times leave lastRun as the constructor set it.
            if (vpsTime > 0) {
                entry.lastRun = new Date(vpsTime * 1000);
            }
        } catch (Exception e) {
        }
        return entry;
    }

    /** A flag given as a number or as true/false; anything else, or a missing one, counts as 0. */
    public static int number(JSONObject object, String name) {
        // opt returns the raw value, so a Boolean is caught before the text parse. For example,
        // true gives 1, "3" gives 3, and "x" gives 0.
        Object value = object.opt(name);
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        try {
            return Integer.parseInt(text(object, name));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The log as e2logentries holds it: one line per [time, code, text] entry, so
     * setAutoTimerName finds its marker phrase in it.
     */
    public static String logText(JSONArray log) {
        // A missing log array passes null on to setAutoTimerName.
        if (log == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < log.length(); i++) {
            JSONArray line = log.optJSONArray(i);
            // An entry that is an array contributes its last element, and any other entry
            // contributes its own string form; every entry ends with a newline. For example,
            // [[1,2,"start"],[3,4,"end"]] gives "start\nend\n".
            text.append(line != null ? line.optString(line.length() - 1) : log.optString(i)).append('\n');
        }
        return text.toString();
    }
}
