package app.model;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.epg.AppController;

/**
 * One programme of the EPG, and the row every list passes around: an event, a timer, a recording
 * or (through the subclasses) a service or bouquet.
 * <p>
 * The callers read several values under more than one name: the start as start, startTime,
 * startDate and begin (startMillis and startTimestamp in milliseconds), the end likewise, the
 * duration in seconds as duration and durationSeconds, the descriptions and the bouquet name.
 * The setters and the update methods keep these names equal; start, end and duration are the
 * values the others follow.
 */
public class EpgEvent {
    // ---- title and texts
    public String title;
    /** Short description (e2eventdescription); also read as descriptionShort and shortDescription. */
    public String description;
    public String descriptionShort;
    public String shortDescription;
    /** Long description (e2eventdescriptionextended); also read as extendedDescription and descriptionLong. */
    public String descriptionExtended;
    public String extendedDescription;
    public String descriptionLong;
    public String fullDescription;
    public String additionalInfo;
    public String extraInfo;
    /** Summary line of a recording, built by buildSummary(). */
    public String summary;
    /** Title of the section header row above this row. */
    public String headerTitle;
    /** Text of a marker shown above the row. */
    public String markerText;
    /** Title of the following event as the now/next list stores it. */
    public String nextTitle;
    /** Start time as shown in the player, see formatStart. */
    public String startLabel;

    // ---- service and bouquet
    public String serviceRef;
    public String serviceName;
    /** Name of the bouquet the event was listed in; bouquetName is the same value. */
    public String bouquet;
    public String bouquetName;
    public String bouquetId;

    // ---- times; start, end and duration lead, the other names follow them
    public Date start;
    public Date startTime;
    public Date startDate;
    public Date begin;
    public Date end;
    public Date endTime;
    public Date endDate;
    public long startMillis;
    public long startTimestamp;
    public long endMillis;
    public long endTimestamp;
    /** Length in seconds. */
    public int duration;
    /** Length in seconds, as the player sets and reads it. */
    public Integer durationSeconds;
    /** Duration column text as read from a cursor, in minutes. */
    public String durationText;
    public String displayDuration;
    /** The receiver's current time when the event was read (e2eventcurrenttime). */
    public String currentTime;
    public long sortKey;
    public Date sortDate;

    // ---- identity and list position
    /** Event id (e2eventid), as text. */
    public String eventId;
    public Integer id;
    public Integer position;
    public int pagePosition;
    public String itemId;
    public Integer genre;

    // ---- list flags
    public int movie;
    public int movieFlag;
    public boolean isMovie;
    public int timer;
    public int timerFlag;
    public boolean hasTimer;
    public boolean timerEvent;
    public boolean isTimer;
    public boolean placeholder;
    public boolean markerFlag;
    public boolean clickBound;
    public boolean live;
    public boolean hidden;
    public boolean playing;
    public boolean playlistEntry;
    public boolean premium;
    public boolean hasOffset;
    public int offsetMinutes;
    /** "1" for a favourite. */
    public String favorite;
    public String logoUrl;
    public Bitmap picon;
    public EpgEvent nextEvent;
    public EpgEvent previousEvent;

    // ---- timer
    public String eit;
    public String eitText;
    /** "1" for a zap timer. */
    public String justPlay;
    public String alwaysZap;
    public String afterEvent;
    public String repeated;
    /** "1" for a disabled timer. */
    public String disabled;
    public String tags;
    /** Recording directory; dirname is the same value. */
    public String location;
    public String dirname;
    public String timerId;
    public String timerRef;
    public String repeatFlags;
    /** Timer state as text (e2state), or a recording's seen state. */
    public String status;
    public String index;
    public String sourceName;
    public boolean active;
    public Date lastRun;
    public String fileName;
    public Integer priority;
    public Integer retries;
    public boolean vps;
    public boolean vpsOverwrite;
    public Date vpsStart;
    public int offsetStart;
    public int offsetEnd;

    // ---- recording and playback
    /** Path of the recording's file. */
    public String filePath;
    /**
     * The recording's own service reference ("1:0:0:0:0:0:0:0:0:0:/hdd/movie/x.ts"); the player
     * stores the position under it.
     */
    public String serviceRefFile;
    public String streamUrl;
    /** File size in bytes. */
    public Long size;
    public int seenMinutes;
    public int groupCount;
    public int pid;
    public Bitmap cover;
    public String pictureUrl;
    /** Played part in percent. */
    public Float progress = 0F;

    public EpgEvent() {
    }

    /** A copy of another event; the linked events and bitmaps are shared, not copied. */
    public EpgEvent(EpgEvent other) {
        title = other.title;
        setDescription(other.description);
        setDescriptionExtended(other.descriptionExtended);
        fullDescription = other.fullDescription;
        additionalInfo = other.additionalInfo;
        extraInfo = other.extraInfo;
        summary = other.summary;
        headerTitle = other.headerTitle;
        markerText = other.markerText;
        nextTitle = other.nextTitle;
        startLabel = other.startLabel;
        serviceRef = other.serviceRef;
        serviceName = other.serviceName;
        bouquet = other.bouquet;
        bouquetName = other.bouquetName;
        bouquetId = other.bouquetId;
        applyStart(other.start);
        applyEnd(other.end);
        applyDuration(other.duration);
        durationText = other.durationText;
        displayDuration = other.displayDuration;
        currentTime = other.currentTime;
        sortKey = other.sortKey;
        sortDate = other.sortDate;
        eventId = other.eventId;
        id = other.id;
        position = other.position;
        pagePosition = other.pagePosition;
        itemId = other.itemId;
        genre = other.genre;
        movie = other.movie;
        movieFlag = other.movieFlag;
        isMovie = other.isMovie;
        timer = other.timer;
        timerFlag = other.timerFlag;
        hasTimer = other.hasTimer;
        timerEvent = other.timerEvent;
        isTimer = other.isTimer;
        placeholder = other.placeholder;
        markerFlag = other.markerFlag;
        clickBound = other.clickBound;
        live = other.live;
        hidden = other.hidden;
        playing = other.playing;
        playlistEntry = other.playlistEntry;
        premium = other.premium;
        hasOffset = other.hasOffset;
        offsetMinutes = other.offsetMinutes;
        favorite = other.favorite;
        logoUrl = other.logoUrl;
        picon = other.picon;
        nextEvent = other.nextEvent;
        previousEvent = other.previousEvent;
        eit = other.eit;
        eitText = other.eitText;
        justPlay = other.justPlay;
        alwaysZap = other.alwaysZap;
        afterEvent = other.afterEvent;
        repeated = other.repeated;
        disabled = other.disabled;
        tags = other.tags;
        setLocation(other.location);
        timerId = other.timerId;
        timerRef = other.timerRef;
        repeatFlags = other.repeatFlags;
        status = other.status;
        index = other.index;
        sourceName = other.sourceName;
        active = other.active;
        lastRun = other.lastRun;
        fileName = other.fileName;
        priority = other.priority;
        retries = other.retries;
        vps = other.vps;
        vpsOverwrite = other.vpsOverwrite;
        vpsStart = other.vpsStart;
        offsetStart = other.offsetStart;
        offsetEnd = other.offsetEnd;
        filePath = other.filePath;
        serviceRefFile = other.serviceRefFile;
        streamUrl = other.streamUrl;
        size = other.size;
        seenMinutes = other.seenMinutes;
        groupCount = other.groupCount;
        pid = other.pid;
        cover = other.cover;
        pictureUrl = other.pictureUrl;
        progress = other.progress;
    }

    // ---- text helpers

    /**
     * Text of the receiver without the DVB control codes: the emphasis marks U+0086/U+0087 are
     * dropped, the line break U+008A becomes "\n", and the result is trimmed. Null stays null.
     */
    public static String cleanText(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\u0086", "").replace("\u0087", "").replace('\u008a', '\n').trim();
    }

    public static String normalizeText(String text) {
        return cleanText(text);
    }

    /**
     * A marker (a bouquet's section title or spacer) rather than a playable service: its
     * reference has the marker flag (64) in its second field, e.g. "1:64:1:0:0:0:0:0:0:0::News".
     */
    public static boolean isMarkerRef(String serviceRef, String serviceName) {
        if (serviceRef == null) {
            return false;
        }
        String[] parts = serviceRef.split(":");
        if (parts.length < 2) {
            return false;
        }
        try {
            return (Integer.parseInt(parts[1].trim()) & 64) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A marker row, which takes no channel number. */
    public static boolean isPlaceholder(String serviceRef, String serviceName) {
        return isMarkerRef(serviceRef, serviceName);
    }

    /** Milliseconds of a date, 0 for null. */
    public static long toTimestamp(Date date) {
        return date == null ? 0L : date.getTime();
    }

    /** The time of day as the player shows it, e.g. "20:15"; null for null. */
    public static String formatStart(Date date) {
        return date == null ? null : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return title;
    }

    public String getDisplayTitle() {
        return title;
    }

    /** A title to use when the title is empty: the short description, else the service name. */
    public String getFallbackTitle() {
        if (description != null && description.trim().length() > 0) {
            return description;
        }
        return serviceName;
    }

    /** A recording's title was changed on the receiver. */
    public void rename(String newTitle) {
        this.title = newTitle;
    }

    /** The short description, "" when there is none. */
    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String text) {
        description = text;
        descriptionShort = text;
        shortDescription = text;
    }

    public void setDescriptionExtended(String text) {
        descriptionExtended = text;
        extendedDescription = text;
        descriptionLong = text;
    }

    public void setExtendedDescription(String text) {
        setDescriptionExtended(text);
    }

    public void setDescriptionExt(String text) {
        setDescriptionExtended(text);
    }

    /**
     * XMLTV sub-title. The short description slot takes the programme's desc, so the sub-title
     * goes to the extended description.
     */
    public void setSubtitle(String text) {
        setDescriptionExtended(text);
    }

    /** Short and extended description of a recording in one text. */
    public String buildSummary() {
        String text = description == null ? "" : description.trim();
        if (descriptionExtended != null && descriptionExtended.trim().length() > 0 && !descriptionExtended.trim().equals(text)) {
            text = text.length() > 0 ? text + "\n" + descriptionExtended.trim() : descriptionExtended.trim();
        }
        return text;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /** Tags separated by blanks, "" when there are none. */
    public String getTags() {
        return tags == null ? "" : tags;
    }

    // ---- service and bouquet

    public String getServiceRef() {
        return serviceRef;
    }

    public void setServiceRef(String serviceRef) {
        this.serviceRef = serviceRef;
    }

    public void setServiceReference(String serviceRef) {
        setServiceRef(serviceRef);
    }

    public void setReference(String serviceRef) {
        setServiceRef(serviceRef);
    }

    public String getReference() {
        return serviceRef;
    }

    public String getChannelRef() {
        return serviceRef;
    }

    /** A timer's service reference (e2servicereference). */
    public String getChannel() {
        return serviceRef;
    }

    public void setChannel(String serviceRef) {
        setServiceRef(serviceRef);
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /** Service id of the reference (its fourth field, hex), e.g. 0x283D of "1:0:19:283D:3FB:1:C00000:0:0:0:"; 0 when unknown. */
    public int getChannelId() {
        if (serviceRef == null) {
            return 0;
        }
        String[] parts = serviceRef.split(":");
        if (parts.length < 4) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[3].trim(), 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The service the event runs on, with its reference and name. */
    public ServiceItem getService() {
        ServiceItem service = new ServiceItem();
        service.setServiceName(serviceName);
        service.setReference(serviceRef);
        return service;
    }

    public ServiceItem getSource() {
        return getService();
    }

    public void setBouquet(String bouquet) {
        setBouquetName(bouquet);
    }

    public void setBouquetName(String name) {
        this.bouquet = name;
        this.bouquetName = name;
    }

    public String getBouquetName() {
        return bouquetName;
    }

    /** The bouquet name as read, from either of its two fields. */
    public String getDisplayName() {
        return bouquetName != null ? bouquetName : bouquet;
    }

    /** Section header rows of a list are the bouquet's markers. */
    public boolean isHeader() {
        return isMarker();
    }

    public boolean isMarker() {
        return isMarkerRef(serviceRef, serviceName);
    }

    // ---- times

    private void applyStart(Date date) {
        start = date;
        startTime = date;
        startDate = date;
        begin = date;
        startMillis = toTimestamp(date);
        startTimestamp = startMillis;
    }

    private void applyEnd(Date date) {
        end = date;
        endTime = date;
        endDate = date;
        endMillis = toTimestamp(date);
        endTimestamp = endMillis;
    }

    private void applyDuration(int seconds) {
        duration = seconds;
        durationSeconds = seconds;
    }

    private void durationFromSpan() {
        if (start != null && end != null && end.getTime() >= start.getTime()) {
            applyDuration((int) ((end.getTime() - start.getTime()) / 1000L));
        }
    }

    private void endFromDuration() {
        if (start != null && duration > 0) {
            applyEnd(new Date(start.getTime() + duration * 1000L));
        }
    }

    /** Sets the start; the end follows from the duration when no end is known, else the duration from the end. */
    public void setStart(Date date) {
        applyStart(date);
        if (end != null) {
            durationFromSpan();
        } else {
            endFromDuration();
        }
    }

    public void setStartTime(Date date) {
        setStart(date);
    }

    public void setBegin(Date date) {
        setStart(date);
    }

    public void setTime(Date date) {
        setStart(date);
    }

    /** Sets the end; the duration follows from start and end. */
    public void setEnd(Date date) {
        applyEnd(date);
        durationFromSpan();
    }

    public void setEndTime(Date date) {
        setEnd(date);
    }

    public Date getStart() {
        return start;
    }

    public Date getStartDate() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    /** Start in milliseconds, 0 when unknown. */
    public long getStartTime() {
        return toTimestamp(start);
    }

    public long getStartMillis() {
        return toTimestamp(start);
    }

    public long getStartTimestamp() {
        return toTimestamp(start);
    }

    /** End in milliseconds, 0 when unknown. */
    public long getEndTime() {
        return toTimestamp(end);
    }

    public long getEndMillis() {
        return toTimestamp(end);
    }

    public long getStopMillis() {
        return toTimestamp(end);
    }

    /** Start in seconds since 1970, as the receiver's timer requests take it. */
    public long getBeginUnix() {
        return toTimestamp(start) / 1000L;
    }

    public long getBeginTimestamp() {
        return getBeginUnix();
    }

    /** End in seconds since 1970. */
    public long getEndUnix() {
        return toTimestamp(end) / 1000L;
    }

    public long getEndTimestamp() {
        return getEndUnix();
    }

    /** Sets the duration from the duration column, in minutes; the end follows when the start is known. */
    public void setDuration(String minutes) {
        try {
            applyDuration(Integer.parseInt(minutes.trim()) * 60);
            endFromDuration();
        } catch (Exception e) {
            // no number: the duration stays as it was
        }
    }

    /** The duration in minutes, as the duration column holds it. */
    public String getDuration() {
        return String.valueOf(duration / 60);
    }

    /** Keeps the duration column text; a duration not yet known is taken from it. */
    public void setDurationText(String minutes) {
        durationText = minutes;
        if (duration == 0 && minutes != null) {
            try {
                applyDuration(Integer.parseInt(minutes.trim()) * 60);
            } catch (NumberFormatException e) {
                // not a number
            }
        }
    }

    public void setDurationSeconds(long seconds) {
        applyDuration((int) seconds);
    }

    /** Seconds between start and end, or the stored duration when one of them is unknown. */
    public long computeDuration() {
        if (start != null && end != null) {
            return (end.getTime() - start.getTime()) / 1000L;
        }
        return duration;
    }

    /** The duration in minutes as text. */
    public String getDisplayDuration() {
        return String.valueOf(computeDuration() / 60);
    }

    public void setDisplayDuration(String text) {
        displayDuration = text;
    }

    /** After duration was set directly: its other names follow, and the end when the start is known. */
    public void calculateEnd() {
        applyDuration(duration);
        endFromDuration();
    }

    public void updateEnd() {
        calculateEnd();
    }

    public void updateDerived() {
        calculateEnd();
    }

    public void computeDerived() {
        calculateEnd();
    }

    public void updateDuration() {
        calculateEnd();
    }

    /**
     * After startTime or durationSeconds were set directly (the player does so): the start follows
     * startTime, the duration follows durationSeconds, and the end the duration; without a new
     * duration the duration follows start and end.
     */
    public void recalcDuration() {
        if (startTime != start) {
            applyStart(startTime);
        }
        if (durationSeconds != null && durationSeconds.intValue() != duration) {
            applyDuration(durationSeconds.intValue());
            endFromDuration();
        } else {
            durationFromSpan();
        }
    }

    /** Brings all names of start and end in line with whichever was set, then the duration. */
    public void normalizeTimes() {
        Date s = start != null ? start : startTime != null ? startTime : startDate != null ? startDate : begin;
        Date e = end != null ? end : endTime != null ? endTime : endDate;
        applyStart(s);
        applyEnd(e);
        if (e != null) {
            durationFromSpan();
        } else {
            applyDuration(durationSeconds != null && duration == 0 ? durationSeconds.intValue() : duration);
            endFromDuration();
        }
    }

    /** Readies a timer for the receiver: times in line, and empty text instead of null. */
    public void normalizeFields() {
        normalizeTimes();
        if (title == null) {
            title = "";
        }
        if (description == null) {
            setDescription("");
        }
        if (tags == null) {
            tags = "";
        }
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setSortKey(long sortKey) {
        this.sortKey = sortKey;
    }

    /** Rows sort by start time. */
    public long computeSortKey() {
        return toTimestamp(start);
    }

    public void setSortDate(Date sortDate) {
        this.sortDate = sortDate;
    }

    /** Over: the end lies before now. */
    public boolean isPast() {
        return end != null && end.getTime() < AppController.getCurrentDate().getTime();
    }

    /** Running: started and not yet over. */
    public boolean isRunning() {
        long now = AppController.getCurrentDate().getTime();
        return start != null && end != null && start.getTime() <= now && end.getTime() > now;
    }

    // ---- identity

    /** The event id (e2eventid) as text, null when there is none. */
    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /** The list id, -1 when the row has none. */
    public int getId() {
        return id != null ? id.intValue() : -1;
    }

    /** The DVB content genre, 0 when unknown. */
    public int getGenre() {
        return genre != null ? genre.intValue() : 0;
    }

    public void setGenre(int genre) {
        this.genre = genre;
    }

    /** Key of the row in a list: service and start. */
    public String getKey() {
        return serviceRef + "_" + toTimestamp(start);
    }

    /**
     * The same programme: the same service and either the same event id or the same start and
     * title.
     */
    public boolean isSameEvent(EpgEvent other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (serviceRef == null || !serviceRef.equals(other.serviceRef)) {
            return false;
        }
        if (eventId != null && eventId.length() > 0 && eventId.equals(other.eventId)) {
            return true;
        }
        return toTimestamp(start) == toTimestamp(other.start) && title != null && title.equals(other.title);
    }

    public boolean isSameAs(EpgEvent other) {
        return isSameEvent(other);
    }

    public boolean isSameEventAs(EpgEvent other) {
        return isSameEvent(other);
    }

    public boolean sameAs(EpgEvent other) {
        return isSameEvent(other);
    }

    public boolean matches(EpgEvent other) {
        return isSameEvent(other);
    }

    /** Of the same group of recordings: the titles agree once the episode information is removed. */
    public boolean isSameGroup(EpgEvent other) {
        if (other == null || title == null || other.title == null) {
            return false;
        }
        String a = AppController.stripEpisodeInfo(title);
        String b = AppController.stripEpisodeInfo(other.title);
        return a != null && a.equals(b);
    }

    public EpgEvent getNextEvent() {
        return nextEvent;
    }

    public void setNextEvent(EpgEvent nextEvent) {
        this.nextEvent = nextEvent;
    }

    // ---- timer

    /** What the receiver does after the recording (0 nothing, 1 standby, 2 deep standby, 3 auto); "3" when not set. */
    public String getAfterEvent() {
        return afterEvent != null && afterEvent.trim().length() > 0 ? afterEvent.trim() : "3";
    }

    /** "1" for a zap timer, "0" for a recording. */
    public String getJustPlay() {
        return "1".equals(justPlay) ? "1" : "0";
    }

    public boolean isDisabled() {
        return "1".equals(disabled) || "true".equalsIgnoreCase(disabled);
    }

    public boolean isVps() {
        return vps;
    }

    public boolean isVpsEnabled() {
        return vps;
    }

    public String getRepeatFlags() {
        return repeatFlags;
    }

    public String getSourceName() {
        return sourceName;
    }

    public boolean isActive() {
        return active;
    }

    /** The timer state (e2state: 0 waiting, 2 running, 3 done), -1 when unknown. */
    public int getState() {
        return parseInt(status, -1);
    }

    /** 1 for a zap timer, 0 for a recording. */
    public int getMode() {
        return "1".equals(justPlay) ? 1 : 0;
    }

    public void setTimerRef(String timerRef) {
        this.timerRef = timerRef;
    }

    public void setLocation(String location) {
        this.location = location;
        this.dirname = location;
    }

    // ---- recording and playback

    /** A recording: the event plays a file. */
    public boolean isMovie() {
        return filePath != null && filePath.length() > 0;
    }

    /** Key the player stores a recording's position under. */
    public String getMovieId() {
        return serviceRefFile != null ? serviceRefFile : filePath;
    }

    /** A recording played before, to be continued at the stored position. */
    public boolean shouldResume() {
        return isMovie() && progress != null && progress.floatValue() > 0.0F;
    }

    public void setProgress(float percent) {
        this.progress = percent;
    }

    /** Minutes of the recording already watched. */
    public void setSeen(int minutes) {
        this.seenMinutes = minutes;
    }

    /** Watch state of a recording: 0 new, 1 partly watched, 2 watched to its end. */
    public int computeStatus() {
        if (seenMinutes <= 0) {
            return 0;
        }
        return duration > 0 && seenMinutes >= duration / 60 ? 2 : 1;
    }

    public int getStatus() {
        return parseInt(status, 0);
    }

    public void setStatus(int status) {
        this.status = String.valueOf(status);
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    /** A stream not served by the receiver (an IPTV address in the reference) needs none of its login. */
    public boolean isWithoutAuth() {
        return serviceRef != null && (serviceRef.contains("://") || serviceRef.toLowerCase(Locale.ROOT).contains("%3a//"));
    }

    public boolean getPremium() {
        return premium;
    }

    /** Lets the bitmaps go. */
    public void release() {
        cover = null;
        picon = null;
    }

    private static int parseInt(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public String toString() {
        return title != null ? title : String.valueOf(serviceName);
    }
}
