/*
 * Parses an XMLTV guide with SAX, keeps only programmes whose channel can be tied to a receiver
 * service, and writes them to the database in batches. While channel elements stream past,
 * endElement records each channel's display names and tries to match them against the title map,
 * filling matchedEntries. Each programme start tag creates an EpgEvent with parsed start and end
 * times. On the closing tag the event goes to the base handler, and once more than 1000 items are
 * pending and the channel changes, saveEvents groups them by channel, resolves services through
 * addEventsForServices and stores them. finishSaving must be called after parsing to flush what
 * remains and get the total count.
 */
package app.parser;

import android.content.Context;

import app.epg.AppController;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.util.DateFormatter;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public final class EpgXmlHandler extends BaseXmlHandler {
    /**
     * Shared parser for XMLTV timestamps: fourteen digits from year down to second, then a space
     * and a numeric zone offset such as +0100. It is fetched once from the formatter cache and
     * used by every instance of this handler.
     */
    public static final DateFormatter xmltvDateFormat = (DateFormatter) DateFormatter.cache.getInstance(null, null, "yyyyMMddHHmmss Z");
    public final Context context;
    /**
     * Names given to addEventsForServices that resolved to no service; they are only logged, in
     * finishSaving.
     */
    public final HashSet<String> unmatchedServices = new HashSet<>();
    /**
     * Maps a channel id to service names found by matching its display names against titleMap in
     * endElement; saveEvents and isKnownChannel consult it alongside aliasMap and titleMap.
     */
    public final HashMap<String, List<String>> matchedEntries = new HashMap<>();
    /**
     * Id of the channel element being read; set on its start tag and cleared by any closing tag
     * other than display-name.
     */
    public String currentChannelId;
    public final Map<String, List<String>> aliasMap;
    public final Map<String, List<String>> titleMap;
    /**
     * Memo for normalizeName, from raw name to normalized form; nothing clears it, so it grows
     * with every distinct name looked up.
     */
    public final HashMap<String, String> normalizedNames = new HashMap<>();
    /**
     * Normalized forms of titleMap keys that are not themselves keys, filled by the constructor;
     * isKnownChannel and display-name matching use it to accept names that only match after
     * normalization.
     */
    public final HashSet<String> normalizedKeys = new HashSet<>();
    /**
     * Channel ids whose programmes were already accepted, so isKnownChannel can answer from here
     * before touching the maps.
     */
    public final HashSet<String> savedChannelIds = new HashSet<>();
    /**
     * Holds serviceName + "_" + name for each service already written by saveEvents, so the
     * database call can tell the first batch for a service from later ones.
     */
    public final HashSet<String> downloadedKeys = new HashSet<>();
    /**
     * Every display-name text seen per channel id, in document order; saveEvents falls back to
     * these when the maps give no service.
     */
    public final HashMap<String, List<String>> displayNamesByChannel = new HashMap<>();
    public final HashSet<String> matchedServices = new HashSet<>();
    /**
     * Hours added to every parsed start and end time; 0 leaves times exactly as parsed.
     */
    public int timeOffsetHours = 0;
    /**
     * Last programme accepted in endElement, compared with the next one to detect a change of
     * channel before a batch flush.
     */
    public EpgEvent previousEvent = null;
    /**
     * Running total of events from channels that matched a service; reported as progress and
     * returned by finishSaving.
     */
    public int savedEventCount = 0;

    public EpgXmlHandler(HashMap<String, List<String>> channelAliasMap, HashMap<String, List<String>> channelTitleMap, Context context) {
        // "programme" is the element name the base handler treats as one item.
        super("programme");
        this.aliasMap = channelAliasMap;
        this.titleMap = channelTitleMap;
        // A key already in normalized form finds itself in the map and adds nothing, so only forms
        // that differ from every key are collected.
        for (Map.Entry<String, List<String>> entry : channelTitleMap.entrySet()) {
            String normalized = AppController.normalizeChannelName(entry.getKey(), true);
            if (!channelTitleMap.containsKey(normalized)) {
                normalizedKeys.add(normalized);
            }
        }
        this.context = context;
    }

    @Override
    public final void createItem() {
        this.current = new EpgEvent();
    }

    /**
     * Resolves the receiver services for a channel and appends a service-specific event to
     * serviceEvents for each of its events. With possibleNames, each name is looked up (normalized
     * first when normalize is true) and the results are merged without duplicates; otherwise name
     * alone is looked up. Returns true when at least one service was found and events is not
     * empty, even if every event is then dropped as stale or overlapping. An empty lookup records
     * name in unmatchedServices and returns false.
     */
    public final boolean addEventsForServices(HashMap<ServiceItem, List<EpgEvent>> serviceEvents, int index,
                                              List<EpgEvent> events, String name, boolean normalize, HashSet<String> possibleNames) {
        String normalizedName = name;
        ArrayList<ServiceItem> services = new ArrayList<>();
        if (possibleNames != null) {
            Iterator<String> iter = possibleNames.iterator();
            while (iter.hasNext()) {
                String item = iter.next();
                AppController controller = AppController.getInstanceWithoutContext();
                if (normalize) {
                    item = normalizeName(item);
                }
                ArrayList<ServiceItem> resolved = controller.getServicesByName(item, normalize);
                for (ServiceItem service : resolved) {
                    if (!services.contains(service)) {
                        services.add(service);
                    }
                }
            }
        } else {
            // If this lookup returns null, the method falls through to return false without
            // recording name in either set.
            services = AppController.getInstanceWithoutContext().getServicesByName(normalize ? normalizeName(name) : normalizedName, normalize);
        }
        if (services != null) {
            if (services.size() == 0) {
                this.unmatchedServices.add(name);
            } else {
                this.matchedServices.add(name);
                boolean matched = false;
                // idx runs one ahead of index, so successive events get successive positions: with
                // index 6, the first event gets 6 and the second 7.
                int idx = index;
                for (EpgEvent event : events) {
                    idx++;
                    event.position = index;
                    for (ServiceItem service : services) {
                        matched = true;
                        // Each service gets its own EpgEvent built from the current one, so the
                        // service reference and name below can differ per service.
                        event = new EpgEvent(event);
                        event.setServiceReference(service.getReference());
                        // serviceEvents is shared by every channel of one saveEvents call, so the
                        // overlap check below also sees events added for the same service from
                        // other channels.
                        if (!serviceEvents.containsKey(service)) {
                            serviceEvents.put(service, new ArrayList<>());
                        }
                        event.setServiceName(service.serviceName);
                        List<EpgEvent> list = serviceEvents.get(service);
                        if (list != null) {
                            long start = event.getStartMillis();
                            // The margin is added to the end rather than subtracted from now: an
                            // event ending at 18:00 is kept at 19:59 and dropped at 20:01.
                            long end = event.getEndMillis() + 7200000;
                            // only keep events that ended less than two hours ago
                            if (end >= System.currentTimeMillis()) {
                                boolean add = true;
                                Iterator<EpgEvent> iterator = list.iterator();
                                while (true) {
                                    if (!iterator.hasNext()) {
                                        break;
                                    }
                                    EpgEvent existing = iterator.next();
                                    long begin = existing.getStartMillis();
                                    long end2 = existing.getEndMillis();
                                    // skip events overlapping one already stored for this service
                                    if (begin <= start && end2 > start || begin < event.getStopMillis() && end2 > start || begin == start) {
                                        add = false;
                                        break;
                                    }
                                }
                                if (add) {
                                    list.add(event);
                                }
                            }
                        }
                    }
                    index = idx;
                }
                return matched;
            }
        }
        return false;
    }

    /**
     * Flushes events still pending after parsing, such as the final channel or a batch under the
     * threshold, clears the controller's cache, logs which names did and did not resolve to
     * services, and returns the total saved event count. Call it once after the parse finishes;
     * without it the last batch is never written.
     */
    public final int finishSaving() {
        AppController.log("EPG: Finish saving", false, false, false);
        saveEvents(this.items);
        AppController.getInstanceWithoutContext().cache.clear();
        Iterator<String> iter = this.unmatchedServices.iterator();
        while (iter.hasNext()) {
            String name = iter.next();
            AppController.log("EPG: No service found for: " + name, false, false, false);
        }
        Iterator<String> iter2 = this.matchedServices.iterator();
        while (iter2.hasNext()) {
            String name = iter2.next();
            AppController.log("EPG: Found service found for: " + name, false, false, false);
        }
        Iterator<String> iter3 = this.savedChannelIds.iterator();
        while (iter3.hasNext()) {
            String name = iter3.next();
        }
        return this.savedEventCount;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clears the text buffer at every start tag, so text from an earlier element does not
        // carry into this one.
        this.buffer = "";
        if ("channel".equals(localName)) {
            this.currentChannelId = attributes.getValue("id");
        } else if (elementName.equals(localName)) {
            String startStr = attributes.getValue("start");
            String endStr = attributes.getValue("stop");
            String channelId = attributes.getValue("channel");
            // Programmes of channels that isKnownChannel rejects create no event, and their times
            // are never parsed.
            if (!isKnownChannel(channelId)) {
                return;
            }
            createItem();
            EpgEvent event = (EpgEvent) this.current;
            // The service name holds the XMLTV channel id until addEventsForServices replaces it
            // with the receiver's service name; saveEvents groups events by this value.
            event.setServiceName(channelId);
            try {
                // Calendar field 11 is Calendar.HOUR_OF_DAY, so times shift by whole hours: with
                // an offset of -1, 20:00 becomes 19:00. On a parse failure the exception is
                // logged, and whatever was set on the event before it stays.
                if (this.timeOffsetHours != 0) {
                    GregorianCalendar cal = new GregorianCalendar();
                    cal.setTime(xmltvDateFormat.parse(startStr));
                    cal.add(11, this.timeOffsetHours);
                    event.setStart(cal.getTime());
                    cal.setTime(xmltvDateFormat.parse(endStr));
                    cal.add(11, this.timeOffsetHours);
                    event.setEnd(cal.getTime());
                } else {
                    event.setStart(xmltvDateFormat.parse(startStr));
                    event.setEnd(xmltvDateFormat.parse(endStr));
                }
            } catch (Exception e) {
                AppController.logException("Exception in startElement", e);
            }
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        try {
            // Any closing tag other than display-name clears currentChannelId, so display names
            // that follow another child element of the same channel are not recorded.
            if ("display-name".equals(localName) && this.currentChannelId != null) {
                String displayName = readText();
                if (displayName != null) {
                    if (!this.displayNamesByChannel.containsKey(this.currentChannelId)) {
                        this.displayNamesByChannel.put(this.currentChannelId, new ArrayList<>());
                    }
                    this.displayNamesByChannel.get(this.currentChannelId).add(displayName);
                    String channelId = this.currentChannelId;
                    // Matching runs only for channel ids absent from both titleMap and aliasMap,
                    // in this order: normalized display name equal to a normalized titleMap key,
                    // then the exact display name as a key, then any entry whose value list
                    // contains the display name.
                    if (!this.titleMap.containsKey(channelId) && !this.aliasMap.containsKey(this.currentChannelId)) {
                        String normalized = AppController.normalizeChannelName(displayName, true);
                        if (this.normalizedKeys.contains(normalized)) {
                            if (!this.matchedEntries.containsKey(this.currentChannelId)) {
                                this.matchedEntries.put(this.currentChannelId, new ArrayList<>());
                            }
                            // More than one key can normalize to the same form, so every such
                            // key's values are added.
                            for (Map.Entry<String, List<String>> entry : this.titleMap.entrySet()) {
                                if (normalized.equals(AppController.normalizeChannelName(entry.getKey(), true))) {
                                    this.matchedEntries.get(this.currentChannelId).addAll(entry.getValue());
                                }
                            }
                        } else if (this.titleMap.containsKey(displayName)) {
                            if (!this.matchedEntries.containsKey(this.currentChannelId)) {
                                this.matchedEntries.put(this.currentChannelId, new ArrayList<>());
                            }
                            this.matchedEntries.get(this.currentChannelId).addAll(this.titleMap.get(displayName));
                        } else {
                            for (Map.Entry<String, List<String>> entry : this.titleMap.entrySet()) {
                                // Every entry listing the name contributes, so a name under
                                // several keys adds all their lists; repeats collapse later in the
                                // HashSet that saveEvents builds.
                                if (entry.getValue().contains(displayName)) {
                                    if (!this.matchedEntries.containsKey(this.currentChannelId)) {
                                        this.matchedEntries.put(this.currentChannelId, new ArrayList<>());
                                    }
                                    this.matchedEntries.get(this.currentChannelId).addAll(entry.getValue());
                                }
                            }
                        }
                    }
                }
            } else {
                this.currentChannelId = null;
            }
            // The tags below apply to the most recently started programme; the null check covers
            // tags seen before any programme was created.
            EpgEvent event = (EpgEvent) this.current;
            if (event == null) {
                return;
            }
            if ("title".equals(localName)) {
                event.setTitle(readText());
            } else if ("sub-title".equals(localName)) {
                event.setSubtitle(readText());
            } else if ("desc".equals(localName)) {
                event.setDescription(readText());
            } else if ("category".equals(localName)) {
                // The category text is read but not kept.
                readText();
            } else if (elementName.equals(localName)) {
                // When the previous event has an empty service name, this event is only linked as
                // its nextEvent; it is neither stored nor made previousEvent.
                if (this.previousEvent != null && "".equals(this.previousEvent.getServiceName())) {
                    this.previousEvent.nextEvent = event;
                } else if (!isKnownChannel(event.getServiceName())) {
                    this.previousEvent = null;
                } else {
                    // Remembers the channel so isKnownChannel accepts its later programmes without
                    // consulting the maps.
                    this.savedChannelIds.add(event.getServiceName());
                    super.endElement(uri, localName, qName);
                    // flush in batches, but only once a channel's events are complete
                    if (this.items.size() > 1000) {
                        if (this.previousEvent != null && !this.previousEvent.getServiceName().equals(event.getServiceName())) {
                            this.items.size();
                            saveEvents(this.items);
                            this.items.clear();
                            AppController.getInstance(this.context).saveLocations(null, "REFRESH_EPG_ROWS");
                        }
                    }
                    this.previousEvent = event;
                }
            }
        } catch (Exception e) {
            // Exceptions are logged, not rethrown, so one bad element does not stop the parse.
            AppController.log("Exception in endElement - " + e, false, false, false);
        }
    }

    /**
     * Computes the normalized channel name once per distinct input and serves repeats from
     * normalizedNames.
     */
    public final String normalizeName(String name) {
        if (!this.normalizedNames.containsKey(name)) {
            this.normalizedNames.put(name, AppController.normalizeChannelName(name, true));
        }
        return this.normalizedNames.get(name);
    }

    /**
     * Writes one batch: groups events by channel id, resolves each channel to services, saves each
     * service's events to the database and reports progress. A channel is first resolved through
     * the union of its aliasMap, titleMap and matchedEntries names, without normalization. If that
     * finds nothing, each recorded display name is tried with normalization. A channel that
     * matches neither way is only logged.
     */
    public final void saveEvents(ArrayList<EpgEvent> events) {
        AppController.log("EPG: Saving elements " + events.size(), false, false, false);
        HashMap<ServiceItem, List<EpgEvent>> serviceMap = new HashMap<>();
        HashMap<String, List<EpgEvent>> channelMap = new HashMap<>();
        for (int i = 0; i < events.size(); i = i + 1) {
            EpgEvent event = events.get(i);
            if (!channelMap.containsKey(event.getServiceName())) {
                channelMap.put(event.getServiceName(), new ArrayList<>());
            }
            channelMap.get(event.getServiceName()).add(event);
        }
        // Position counter across channels: each matched channel advances it by its event count
        // plus one, so after a first channel with 5 events the next starts at 6.
        int index = 0;
        for (Map.Entry<String, List<EpgEvent>> entry : channelMap.entrySet()) {
            String channelId = entry.getKey();
            entry.getValue().size();
            // The first event's service name equals the map key, since events were grouped by it.
            String name = entry.getValue().get(0).getServiceName();
            boolean added = false;
            if (this.aliasMap.containsKey(name) || this.titleMap.containsKey(name) || this.matchedEntries.containsKey(name)) {
                HashSet<String> nameSet = new HashSet<>();
                List<String> aliases = this.aliasMap.get(name);
                List<String> titles = this.titleMap.get(name);
                List<String> matches = this.matchedEntries.get(name);
                if (aliases != null) {
                    nameSet.addAll(aliases);
                }
                if (titles != null) {
                    nameSet.addAll(titles);
                }
                if (matches != null) {
                    nameSet.addAll(matches);
                }
                // normalize is false here, so these names are looked up exactly as given.
                added = addEventsForServices(serviceMap, index, entry.getValue(), name, false, nameSet);
                if (added) {
                    index += entry.getValue().size() + 1;
                    this.savedEventCount += entry.getValue().size();
                }
            }
            if (!added && this.displayNamesByChannel.containsKey(name) && this.displayNamesByChannel.get(name).size() > 0) {
                Iterator<String> displayNameIter = this.displayNamesByChannel.get(name).iterator();
                boolean displayMatched = false;
                while (displayNameIter.hasNext()) {
                    String displayName = displayNameIter.next();
                    this.displayNamesByChannel.get(name).size();
                    // Once one display name matches, the || short-circuits and later names are not
                    // looked up, so events are added for the first matching display name only.
                    if (displayMatched || addEventsForServices(serviceMap, index, entry.getValue(), displayName, true, null)) {
                        displayMatched = true;
                    }
                }
                added = displayMatched;
                if (added) {
                    index += entry.getValue().size() + 1;
                    this.savedEventCount += entry.getValue().size();
                }
            }
            if (!added) {
                AppController.logWarning("EPG: No service found for " + name);
            }
        }
        Iterator<Map.Entry<ServiceItem, List<EpgEvent>>> serviceIter = serviceMap.entrySet().iterator();
        while (serviceIter.hasNext()) {
            Map.Entry<ServiceItem, List<EpgEvent>> entry = serviceIter.next();
            int eventCount = entry.getValue() != null ? entry.getValue().size() : 0;
            if (eventCount > 0) {
                AppController.log("EPG: Saving EPG for " + entry.getKey().serviceName + "_" + entry.getKey().name + " Events: " + eventCount, false, false, false);
                // The last argument is true only the first time this handler saves this service
                // key; later batches for the same service pass false.
                AppController.getInstance(this.context).database.saveEpgEvents(entry.getValue(), entry.getKey(), 0, !this.downloadedKeys.contains(entry.getKey().serviceName + "_" + entry.getKey().name));
                // Progress uses the running total, which already includes every matched channel of
                // this batch.
                AppController.getInstance(this.context).saveLocations(this.savedEventCount, "EPG_DOWNLOAD_PROGRESS");
                HashSet<String> keys = this.downloadedKeys;
                keys.add(entry.getKey().serviceName + "_" + entry.getKey().name);
            }
        }
    }

    /**
     * A channel is accepted if it was accepted before, is a key of any of the three maps, or its
     * normalized id is in normalizedKeys. Short-circuiting means normalizeName, and its cache, is
     * reached only when every earlier test fails.
     */
    public final boolean isKnownChannel(String channelId) {
        return this.savedChannelIds.contains(channelId) ||
                this.aliasMap.containsKey(channelId) ||
                this.titleMap.containsKey(channelId) ||
                this.matchedEntries.containsKey(channelId) ||
                this.normalizedKeys.contains(normalizeName(channelId));
    }
}
