package receiver;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * State of the receiver stand-in (for tests and the start command): services, bouquets, EPG,
 * timers, autotimers, power, signal, device data; loaded from the stand-in's data file. Movies and
 * tags live as files in the stand-in's folder (MovieStore). Callers lock on this object.
 */
public final class ReceiverState {

    /** A channel. */
    public static final class Service {
        public String ref, name, provider;
        public boolean radio;
        public int snr, ber, agc;
    }

    /** An entry of a bouquet: a service, or a marker when ref starts with 1:64:. */
    public static final class Item {
        public String ref, name;

        Item(String ref, String name) {
            this.ref = ref;
            this.name = name;
        }
    }

    /** A bouquet, named by its file (userbouquet.x.tv). */
    public static final class Bouquet {
        public String file, name;
        public boolean radio;
        public final List<Item> items = new ArrayList<>();

        public String ref() {
            return "1:7:" + (radio ? "2" : "1") + ":0:0:0:0:0:0:0:FROM BOUQUET \"" + file + "\" ORDER BY bouquet";
        }
    }

    /** An EPG event; times in seconds since 1970. */
    public static final class Event {
        public int id;
        public String serviceRef, title, description, extended;
        public long start, duration;
    }

    /** A timer; times in seconds since 1970. */
    public static final class Timer {
        public String serviceRef, name, description = "", location = "", tags = "", eit = "0";
        public long begin, end;
        public int disabled, justplay, afterevent = 3, repeated, alwaysZap;
        public int vpsEnabled, vpsOverwrite;
    }

    /** An autotimer: its attributes as the AutoTimer plugin writes them, plus its lists. */
    public static final class AutoTimer {
        public final Map<String, String> attrs = new LinkedHashMap<>();
        public final List<String> services = new ArrayList<>();
        public final List<String> bouquets = new ArrayList<>();
        /** Each {"include"|"exclude", where, value}. */
        public final List<String[]> filters = new ArrayList<>();
        public final List<String> tags = new ArrayList<>();
    }

    public final Map<String, String> device = new LinkedHashMap<>();
    public final List<String[]> tuners = new ArrayList<>();
    public String user = "root", password = "", currentRef = "";
    public boolean basicAuth, sessionRequired, standby, deepStandby;
    public int reboots;
    public final Set<String> sessions = ConcurrentHashMap.newKeySet();

    public final List<Service> services = new ArrayList<>();
    public final List<Bouquet> bouquets = new ArrayList<>();
    public final List<Event> events = new ArrayList<>();
    public final List<Timer> timers = new ArrayList<>();
    public final List<AutoTimer> autotimers = new ArrayList<>();
    public final List<String> locations = new ArrayList<>();
    /** Tags of the data file, written to /etc/enigma2/movietags. */
    public final List<String> tags = new ArrayList<>();
    /** Movies of the data file: attribute maps, written as files by MovieStore. */
    public final List<Map<String, String>> movies = new ArrayList<>();

    /** Keys sent to /web/remotecontrol, as "code" or "code long". */
    public final List<String> remoteKeys = new ArrayList<>();
    /** Texts sent to /web/message. */
    public final List<String> messages = new ArrayList<>();
    /** While set, /file replies (a recording's stream) wait until it is counted down. */
    public volatile CountDownLatch fileHold;
    /** The last /transcoding settings. */
    public final Map<String, String> transcoding = new LinkedHashMap<>();

    /** Start of the stand-in, in seconds; the data file's relative times count from it. */
    public final long loadTime = System.currentTimeMillis() / 1000;
    private int nextEventId = 30000;

    public static ReceiverState load(File dataFile) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Element root = factory.newDocumentBuilder().parse(dataFile).getDocumentElement();
        ReceiverState s = new ReceiverState();
        for (Element e : children(root, null)) {
            switch (e.getTagName()) {
                case "device":
                    for (int i = 0; i < e.getAttributes().getLength(); i++) {
                        Node a = e.getAttributes().item(i);
                        s.device.put(a.getNodeName(), a.getNodeValue());
                    }
                    break;
                case "tuner":
                    s.tuners.add(new String[] {e.getAttribute("name"), e.getAttribute("type")});
                    break;
                case "auth":
                    s.user = e.getAttribute("user");
                    s.password = e.getAttribute("password");
                    s.basicAuth = "true".equals(e.getAttribute("basic"));
                    s.sessionRequired = "true".equals(e.getAttribute("session"));
                    break;
                case "power":
                    s.standby = "true".equals(e.getAttribute("standby"));
                    s.currentRef = e.getAttribute("current");
                    break;
                case "service":
                    Service sv = new Service();
                    sv.ref = e.getAttribute("ref");
                    sv.name = e.getAttribute("name");
                    sv.provider = e.getAttribute("provider");
                    sv.radio = "true".equals(e.getAttribute("radio"));
                    sv.snr = num(e, "snr", 0);
                    sv.ber = num(e, "ber", 0);
                    sv.agc = num(e, "agc", 0);
                    s.services.add(sv);
                    break;
                case "bouquet":
                    Bouquet b = new Bouquet();
                    b.file = e.getAttribute("file");
                    b.name = e.getAttribute("name");
                    b.radio = "true".equals(e.getAttribute("radio"));
                    for (Element it : children(e, null)) {
                        if ("marker".equals(it.getTagName()))
                            b.items.add(s.newMarker(it.getAttribute("name")));
                        else
                            b.items.add(new Item(it.getAttribute("ref"), null));
                    }
                    s.bouquets.add(b);
                    break;
                case "epg":
                    s.buildEpg(e);
                    break;
                case "timer":
                    Timer t = new Timer();
                    t.serviceRef = e.getAttribute("service");
                    t.begin = s.loadTime / 60 * 60 + 60L * num(e, "start", 0);
                    t.end = s.loadTime / 60 * 60 + 60L * num(e, "end", 0);
                    t.name = e.getAttribute("name");
                    t.description = e.getAttribute("description");
                    t.location = e.getAttribute("location");
                    t.tags = e.getAttribute("tags");
                    t.justplay = num(e, "justplay", 0);
                    t.afterevent = num(e, "afterevent", 3);
                    t.disabled = num(e, "disabled", 0);
                    s.timers.add(t);
                    break;
                case "autotimer":
                    AutoTimer at = new AutoTimer();
                    for (int i = 0; i < e.getAttributes().getLength(); i++) {
                        Node a = e.getAttributes().item(i);
                        at.attrs.put(a.getNodeName(), a.getNodeValue());
                    }
                    for (Element c : children(e, null)) {
                        if ("service".equals(c.getTagName()))
                            at.services.add(c.getAttribute("ref"));
                        else if ("tag".equals(c.getTagName()))
                            at.tags.add(c.getTextContent().trim());
                        else
                            at.filters.add(new String[] {c.getTagName(), c.getAttribute("where"), c.getTextContent().trim()});
                    }
                    s.autotimers.add(at);
                    break;
                case "location":
                    s.locations.add(e.getAttribute("path"));
                    break;
                case "tag":
                    s.tags.add(e.getAttribute("name"));
                    break;
                case "movie":
                    Map<String, String> m = new LinkedHashMap<>();
                    for (int i = 0; i < e.getAttributes().getLength(); i++) {
                        Node a = e.getAttributes().item(i);
                        m.put(a.getNodeName(), a.getNodeValue());
                    }
                    s.movies.add(m);
                    break;
                default:
                    break;
            }
        }
        return s;
    }

    /** Lays the shows of one epg element end to end from two hours before the start to two days after it. */
    private void buildEpg(Element epg) {
        List<Element> shows = children(epg, "show");
        if (shows.isEmpty())
            return;
        // Unlike a box, whose guide comes from the broadcast, each service gets the data file's
        // shows repeated in a loop. The loop runs from two hours before the last full hour to at
        // least two days after the start; for example, shows of 30 and 90 minutes alternate, 120
        // minutes per round.
        long t = loadTime / 3600 * 3600 - 2 * 3600;
        long until = loadTime + 2 * 24 * 3600;
        for (int i = 0; t < until; i++) {
            Element sh = shows.get(i % shows.size());
            Event ev = new Event();
            ev.id = nextEventId++;
            ev.serviceRef = epg.getAttribute("service");
            ev.title = sh.getAttribute("title");
            ev.description = sh.getAttribute("description");
            ev.extended = sh.getAttribute("extended");
            ev.start = t;
            ev.duration = 60L * num(sh, "minutes", 60);
            events.add(ev);
            t += ev.duration;
        }
    }

    private int markers;

    public Item newMarker(String name) {
        markers++;
        return new Item("1:64:" + markers + ":0:0:0:0:0:0:0::" + name, name);
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public Service service(String ref) {
        for (Service s : services)
            if (s.ref.equals(ref))
                return s;
        return null;
    }

    public String serviceName(String ref) {
        Service s = service(ref);
        return s != null ? s.name : "";
    }

    /** The bouquet that a reference, a bouquet name or a file name names. */
    public Bouquet bouquet(String key) {
        if (key == null)
            return null;
        for (Bouquet b : bouquets)
            if (b.ref().equals(key) || b.name.equals(key) || (b.radio && key.equals("Radio: " + b.name)) || b.file.equals(key) || key.contains("\"" + b.file + "\""))
                return b;
        return null;
    }

    public List<Event> eventsOf(String serviceRef) {
        List<Event> list = new ArrayList<>();
        for (Event e : events)
            if (e.serviceRef.equals(serviceRef))
                list.add(e);
        return list;
    }

    /** The event running at time t on a service, or the first after it when next is set. */
    public Event eventAt(String serviceRef, long t, boolean next) {
        for (Event e : eventsOf(serviceRef)) {
            if (!next && e.start <= t && t < e.start + e.duration)
                return e;
            if (next && e.start > t)
                return e;
        }
        return null;
    }

    /** 0 waiting, 1 about to start, 2 running, 3 ended (as enigma2 counts). */
    public static int timerState(Timer t, long now) {
        // The state follows from the clock alone: nothing is recorded or zapped when a timer
        // reaches 2, and the disabled flag is not looked at.
        if (now >= t.end)
            return 3;
        if (now >= t.begin)
            return 2;
        return now >= t.begin - 20 ? 1 : 0;
    }

    public Timer findTimer(String ref, long begin, long end) {
        for (Timer t : timers)
            if (t.serviceRef.equals(ref) && t.begin == begin && t.end == end)
                return t;
        return null;
    }

    /** Names of the recording timers that overlap t beyond the number of tuners, or null. */
    public String conflicts(Timer t) {
        if (t.justplay == 1 || t.disabled == 1)
            return null;
        // Overlapping recording timers are counted against the number of tuners alone, unlike a
        // box, which also looks at which tuner can receive each service; with two tuners, two
        // other overlapping timers make t a conflict.
        List<String> names = new ArrayList<>();
        for (Timer o : timers)
            if (o != t && o.justplay == 0 && o.disabled == 0 && o.begin < t.end && t.begin < o.end)
                names.add(o.name);
        return names.size() >= Math.max(1, tuners.size()) ? String.join(", ", names) : null;
    }

    /** Carries out a /web/powerstate newstate: 0 toggle, 1 deep standby, 2 reboot, 3 restart, 4 wake up, 5 standby. */
    public void setPower(int newState) {
        switch (newState) {
            case 0:
                standby = !standby;
                break;
            // Deep standby, like reboot and restart below, only changes flags and a counter, and
            // every server keeps answering, where a real box would stop answering.
            case 1:
                standby = true;
                deepStandby = true;
                break;
            case 2:
            case 3:
                reboots++;
                standby = false;
                deepStandby = false;
                break;
            case 4:
                standby = false;
                deepStandby = false;
                break;
            case 5:
                standby = true;
                break;
            default:
                break;
        }
    }

    private static int num(Element e, String name, int def) {
        String v = e.getAttribute(name);
        try {
            return v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName())))
                list.add((Element) n);
        }
        return list;
    }
}
