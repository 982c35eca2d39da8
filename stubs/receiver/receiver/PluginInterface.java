/*
 * Answers plugin and media requests against a shared ReceiverState and MovieStore. answer
 * dispatches by path to AutoTimer listing, editing, removal and parsing, BouquetEditor operations,
 * JSON movie info and tags, the current time, transcoding settings, screenshots and file
 * downloads, while stream serves the stream port. AutoTimer edits rewrite the chosen entry's
 * attributes, services, bouquets, tags and filters from the query, and parsing then runs each
 * enabled entry over the in-memory EPG to add timers.
 */
package receiver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import receiver.ReceiverState.AutoTimer;
import receiver.ReceiverState.Bouquet;
import receiver.ReceiverState.Event;
import receiver.ReceiverState.Item;
import receiver.ReceiverState.Service;
import receiver.ReceiverState.Timer;
import receiver.WebInterface.Reply;

/**
 * The plugin and media paths of the receiver stand-in (for tests and the start command):
 * AutoTimer (/autotimer), BouquetEditor (/bouqueteditor/web/), the JSON paths a box with the XML
 * interface answers (/api/currenttime, /api/movieinfo, /api/movietags), /grab, /file,
 * /transcoding, and the stream port.
 */
public final class PluginInterface {
    private static final String[] FILTERS = {"title", "description", "shortdescription", "dayofweek"};
    private static final String[][] EDIT_ATTRS = {{"name", "name"}, {"match", "match"}, {"enabled", "enabled"},
            {"timespanFrom", "from"}, {"timespanTo", "to"}, {"after", "after"}, {"before", "before"},
            {"searchType", "searchType"}, {"searchCase", "searchCase"}, {"encoding", "encoding"},
            {"justplay", "justplay"}, {"overrideAlternatives", "overrideAlternatives"}, {"maxduration", "maxduration"},
            {"counter", "counter"}, {"offset", "offset"}, {"location", "location"},
            {"avoidDuplicateDescription", "avoidDuplicateDescription"}, {"vps_enabled", "vps_enabled"},
            {"series_labeling", "series_labeling"}, {"afterevent", "afterevent"}};

    private final ReceiverState state;
    private final MovieStore store;
    /** The ports the stand-in listens on, for the addresses it hands out. */
    public volatile int webPort, streamPort;

    public PluginInterface(ReceiverState state, MovieStore store) {
        this.state = state;
        this.store = store;
    }

    Reply answer(String path, Map<String, String> q) throws Exception {
        switch (path) {
            case "/autotimer":
                return Reply.xml(autotimers());
            case "/autotimer/edit":
                return Reply.xml(editAutoTimer(q));
            case "/autotimer/remove":
                boolean removed = state.autotimers.removeIf(a -> a.attrs.getOrDefault("id", "").equals(q.get("id")));
                return Reply.xml(Doc.result(removed, removed ? "AutoTimer was removed" : "AutoTimer " + q.get("id") + " not found"));
            case "/autotimer/parse":
                return Reply.xml(parseAutoTimers());
            case "/api/currenttime":
                return json("{\"result\": true, \"time\": \"" + new SimpleDateFormat("HH:mm:ss").format(new Date()) + "\"}");
            case "/api/movietags":
                return json("{\"result\": true, \"tags\": " + Doc.jsonList(store.tags(q.get("sref"), q.get("add"), q.get("del"))) + "}");
            case "/api/movieinfo":
                return json(movieInfo(q));
            case "/transcoding":
                state.transcoding.putAll(q);
                return Reply.xml(Doc.result(true, "Transcoding settings saved: " + q.keySet()));
            case "/grab":
                return grab(q);
            case "/file":
                Path file = store.box(q.getOrDefault("file", ""));
                if (file == null || !Files.isRegularFile(file))
                    return Reply.text(404, "text/plain", "File not found");
                return new Reply(200, "video/mp2t", Files.readAllBytes(file));
            default:
                if (path.startsWith("/bouqueteditor/web/"))
                    return Reply.xml(bouquetEditor(path.substring(19), q));
                return Reply.text(404, "text/plain", "Not found: " + path);
        }
    }

    /** The stream port: a short transport stream of a known service. */
    Reply stream(String ref) {
        Service s = state.service(ref);
        if (s == null)
            return Reply.text(404, "text/plain", "Service not found");
        // Every known service gets the same short generated transport stream here, whatever ref
        // names it, whereas a real receiver's stream port streams the tuned live service until the
        // client disconnects.
        return new Reply(200, "video/mp2t", MovieStore.transportStream(200, 3600));
    }

    private static Reply json(String text) {
        return Reply.text(200, "application/json", text);
    }

    private String autotimers() {
        Doc d = Doc.xml().raw("<autotimer version=\"7\">\n");
        for (AutoTimer a : state.autotimers) {
            StringBuilder open = new StringBuilder("<timer");
            for (Map.Entry<String, String> e : a.attrs.entrySet())
                if (!e.getKey().equals("afterevent"))
                    open.append(' ').append(e.getKey()).append("=\"").append(Doc.esc(e.getValue())).append('"');
            d.raw(open.append(">\n").toString());
            for (String ref : a.services)
                d.open("e2service").el("e2servicereference", ref).el("e2servicename", state.serviceName(ref)).close("e2service");
            for (String ref : a.bouquets) {
                Bouquet b = state.bouquet(ref);
                d.open("e2bouquet").el("e2servicereference", ref).el("e2servicename", b != null ? b.name : "").close("e2bouquet");
            }
            for (String[] f : a.filters)
                d.raw("<" + f[0] + " where=\"" + Doc.esc(f[1]) + "\">" + Doc.esc(f[2]) + "</" + f[0] + ">\n");
            for (String t : a.tags)
                d.el("tag", t);
            if (a.attrs.containsKey("afterevent"))
                d.el("afterevent", a.attrs.get("afterevent"));
            d.close("timer");
        }
        return d.close("autotimer").toString();
    }

    private String editAutoTimer(Map<String, String> q) {
        AutoTimer a = null;
        for (AutoTimer x : state.autotimers)
            if (x.attrs.getOrDefault("id", "").equals(q.get("id")))
                a = x;
        boolean added = a == null;
        if (added) {
            int id = 0;
            for (AutoTimer x : state.autotimers)
                id = Math.max(id, (int) WebInterface.num(x.attrs.get("id")));
            a = new AutoTimer();
            a.attrs.put("id", String.valueOf(id + 1));
            state.autotimers.add(a);
        }
        String id = a.attrs.get("id");
        a.attrs.clear();
        a.attrs.put("id", id);
        for (String[] m : EDIT_ATTRS) {
            String v = q.getOrDefault(m[0], "");
            if (m[0].equals("enabled"))
                v = v.equals("1") || v.equals("yes") ? "yes" : "no";
            if (!v.isEmpty() && !(m[0].equals("before") && v.equals("2145913200")))
                a.attrs.put(m[1], v);
        }
        a.services.clear();
        a.bouquets.clear();
        a.tags.clear();
        a.filters.clear();
        addAll(a.services, q.get("services"), ",");
        addAll(a.bouquets, q.get("bouquets"), ",");
        addAll(a.tags, q.get("tag"), "[, ]");
        for (String f : FILTERS) {
            if (!q.getOrDefault(f, "").isEmpty())
                a.filters.add(new String[] {"include", f, q.get(f)});
            if (!q.getOrDefault("!" + f, "").isEmpty())
                a.filters.add(new String[] {"exclude", f, q.get("!" + f)});
        }
        return Doc.result(true, "AutoTimer was " + (added ? "added" : "changed") + " successfully");
    }

    private static void addAll(List<String> list, String value, String separator) {
        if (value != null)
            for (String v : value.split(separator))
                if (!v.trim().isEmpty())
                    list.add(v.trim());
    }

    /** Runs the enabled autotimers over the EPG and adds a timer for each new match. */
    private String parseAutoTimers() {
        long now = ReceiverState.now();
        int matches = 0, added = 0, conflicts = 0;
        for (AutoTimer a : state.autotimers) {
            if (!"yes".equals(a.attrs.get("enabled")))
                continue;
            for (Event e : new ArrayList<>(state.events)) {
                if (e.start + e.duration <= now || !matches(a, e))
                    continue;
                matches++;
                boolean exists = false;
                for (Timer t : state.timers)
                    exists |= t.serviceRef.equals(e.serviceRef) && t.begin < e.start + e.duration && e.start < t.end;
                if (exists)
                    continue;
                Timer t = new Timer();
                t.serviceRef = e.serviceRef;
                t.begin = e.start;
                t.end = e.start + e.duration;
                t.name = e.title;
                t.description = e.description;
                t.eit = String.valueOf(e.id);
                t.location = a.attrs.getOrDefault("location", "");
                t.tags = String.join(" ", a.tags);
                t.justplay = (int) WebInterface.num(a.attrs.get("justplay"));
                if (state.conflicts(t) != null) {
                    conflicts++;
                    continue;
                }
                state.timers.add(t);
                added++;
            }
        }
        // The modified and similars counts are fixed at 0 in this stub, where parsing adds new
        // timers or skips events, unlike the AutoTimer plugin, which reports how many existing
        // timers it changed and how many similar events it added.
        return Doc.result(true, "Found a total of " + matches + " matching Events.\n" + added + " Timer were added and\n0 modified,\n"
                + conflicts + " conflicts encountered,\n0 similars added.");
    }

    private boolean matches(AutoTimer a, Event e) {
        boolean sensitive = "sensitive".equals(a.attrs.get("searchCase"));
        String match = a.attrs.getOrDefault("match", "");
        String type = a.attrs.getOrDefault("searchType", "partial");
        String text = type.equals("description") ? e.description : e.title;
        if (!sensitive) {
            match = match.toLowerCase();
            text = text.toLowerCase();
        }
        boolean hit = type.equals("exact") ? text.equals(match) : type.equals("start") ? text.startsWith(match) : text.contains(match);
        if (!hit || (!a.services.isEmpty() && !a.services.contains(e.serviceRef)))
            return false;
        if (!a.bouquets.isEmpty()) {
            boolean inBouquet = false;
            for (String ref : a.bouquets) {
                Bouquet b = state.bouquet(ref);
                if (b != null)
                    for (Item it : b.items)
                        inBouquet |= it.ref.equals(e.serviceRef);
            }
            if (!inBouquet)
                return false;
        }
        long max = WebInterface.num(a.attrs.get("maxduration"));
        if (max > 0 && e.duration > 60 * max)
            return false;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(e.start * 1000);
        String hhmm = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        String from = a.attrs.get("from"), to = a.attrs.get("to");
        if (from != null && to != null && (from.compareTo(to) <= 0 ? hhmm.compareTo(from) < 0 || hhmm.compareTo(to) > 0
                : hhmm.compareTo(from) < 0 && hhmm.compareTo(to) > 0))
            return false;
        String day = String.valueOf((c.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        for (String[] f : a.filters) {
            String value = f[1].equals("dayofweek") ? day : f[1].equals("title") ? e.title : f[1].equals("description") ? e.extended : e.description;
            boolean found = f[1].equals("dayofweek") ? f[2].equals(day) : value.toLowerCase().contains(f[2].toLowerCase());
            if (f[0].equals("include") != found)
                return false;
        }
        return true;
    }

    /** BouquetEditor calls; mode 0 appends a new bouquet or service at the end, mode 1 puts it first. */
    private String bouquetEditor(String op, Map<String, String> q) {
        Bouquet b = state.bouquet(q.get("sBouquetRef"));
        String ref = q.getOrDefault("sRef", "");
        boolean first = "1".equals(q.get("mode"));
        switch (op) {
            case "addbouquet":
                String name = q.getOrDefault("name", "").trim();
                if (name.isEmpty() || state.bouquet(name) != null)
                    return Doc.result(false, "Bouquet '" + name + "' already exists or has no name");
                Bouquet nb = new Bouquet();
                nb.name = name;
                nb.file = "userbouquet." + name.toLowerCase().replaceAll("[^a-z0-9]+", "_") + ".tv";
                state.bouquets.add(first ? 0 : state.bouquets.size(), nb);
                return Doc.result(true, "Bouquet '" + name + "' added");
            case "renameservice":
                Bouquet named = state.bouquet(ref);
                if (named != null) {
                    named.name = q.getOrDefault("newName", named.name);
                    return Doc.result(true, "Bouquet renamed to '" + named.name + "'");
                }
                break;
            default:
                break;
        }
        if (b == null)
            return Doc.result(false, "Bouquet '" + q.get("sBouquetRef") + "' not found");
        Item item = null;
        for (Item it : b.items)
            if (it.ref.equals(ref))
                item = it;
        switch (op) {
            case "removebouquet":
                state.bouquets.remove(b);
                return Doc.result(true, "Bouquet '" + b.name + "' removed");
            case "movebouquet":
                state.bouquets.remove(b);
                state.bouquets.add(clamp(q.get("position"), state.bouquets.size()), b);
                return Doc.result(true, "Bouquet '" + b.name + "' moved");
            case "addservicetobouquet":
                if (item != null)
                    return Doc.result(false, "Service '" + state.serviceName(ref) + "' already exists in bouquet '" + b.name + "'");
                if (state.service(ref) == null)
                    return Doc.result(false, "Service '" + ref + "' not found");
                b.items.add(first ? 0 : b.items.size(), new Item(ref, null));
                return Doc.result(true, "Service '" + state.serviceName(ref) + "' added to bouquet '" + b.name + "'");
            case "addmarkertobouquet":
                int at = b.items.size();
                for (int i = 0; i < b.items.size(); i++)
                    if (b.items.get(i).ref.equals(q.get("sRefBefore")))
                        at = i;
                Item marker = state.newMarker(q.getOrDefault("Name", ""));
                b.items.add(at, marker);
                return Doc.result(true, "Marker '" + marker.name + "' added to bouquet '" + b.name + "'");
            default:
                break;
        }
        if (item == null)
            return Doc.result(false, "Service '" + ref + "' not found in bouquet '" + b.name + "'");
        switch (op) {
            case "removeservice":
                b.items.remove(item);
                return Doc.result(true, "Service '" + state.serviceName(ref) + "' removed from bouquet '" + b.name + "'");
            case "moveservice":
                b.items.remove(item);
                b.items.add(clamp(q.get("position"), b.items.size()), item);
                return Doc.result(true, "Service '" + state.serviceName(ref) + "' moved");
            case "renameservice":
                item.name = q.getOrDefault("newName", "");
                return Doc.result(true, "Service renamed to '" + item.name + "'");
            default:
                return Doc.result(false, "Unknown call " + op);
        }
    }

    private static int clamp(String pos, int size) {
        return (int) Math.max(0, Math.min(size, WebInterface.num(pos)));
    }

    private String movieInfo(Map<String, String> q) throws Exception {
        if (!q.containsKey("sref"))
            return "{\"result\": false, \"message\": \"Missing or Wrong Argument\"}";
        Path movie = store.movieFile(q.get("sref"));
        if (movie == null)
            return "{\"result\": false, \"message\": \"Movie not found\"}";
        if (q.get("cuts") != null)
            store.writeCuts(movie, q.get("cuts"));
        String[] meta = store.meta(movie);
        StringBuilder cuts = new StringBuilder("[");
        for (long[] c : store.cuts(movie))
            cuts.append(cuts.length() > 1 ? ", " : "").append("{\"type\": ").append(c[0]).append(", \"pts\": ").append(c[1]).append('}');
        List<String> tags = new ArrayList<>();
        for (String t : meta[4].split(" "))
            if (!t.isEmpty())
                tags.add(t);
        return "{\"result\": true, \"filename\": " + Doc.json(q.get("sref").substring(q.get("sref").indexOf('/'))) + ", \"title\": "
                + Doc.json(meta[1]) + ", \"description\": " + Doc.json(meta[2]) + ", \"tags\": " + Doc.jsonList(tags)
                + ", \"length\": " + WebInterface.num(meta[5]) / 90000 + ", \"cuts\": " + cuts.append(']') + "}";
    }

    /** A screenshot drawn from the current service and event: mode video, osd or both. */
    private Reply grab(Map<String, String> q) throws Exception {
        int width = (int) Math.max(16, Math.min(1920, q.containsKey("r") ? WebInterface.num(q.get("r")) : 720));
        String format = "jpg".equals(q.get("format")) ? "jpg" : "png";
        Event e = state.eventAt(state.currentRef, ReceiverState.now(), false);
        String service = state.standby ? "Standby" : state.service(state.currentRef) != null ? state.serviceName(state.currentRef) : state.currentRef;
        String event = e != null ? e.title : "";
        String mode = q.getOrDefault("mode", "");
        String text = mode.equals("osd") ? event : mode.equals("video") ? service
                : service + "\n" + event + "\n" + new SimpleDateFormat("HH:mm").format(new Date());
        // The picture is drawn from text (service name, event title and clock, chosen by mode),
        // unlike a real receiver's grab, which captures the actual video and on-screen display.
        byte[] image = MovieStore.image(text, width, width * 9 / 16, format, mode.equals("osd"));
        return new Reply(200, format.equals("jpg") ? "image/jpeg" : "image/png", image);
    }
}
