package app.autotimer;

import app.model.EpgEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * An autotimer of the receiver's AutoTimer plugin (GET /autotimer, /autotimer/edit), kept as an
 * EpgEvent whose title is the autotimer's name (getName); saved searches (EpgSearchQuery) build on it.
 * Times of the time frame (after, before) are epoch seconds kept as text, the time span (from, to)
 * is "HH:mm". Some values are read under two names by different callers (id, aid and autoTimerId;
 * searchText and searchTerm; avoidDuplicate and avoidDuplicateDescription; overrideAltern and
 * overrideAlternatives; vps and vpsEnabled; series and seriesLabeling): their setters keep both
 * names equal.
 */
public class AutoTimer extends EpgEvent implements Cloneable {
    public String id = "";
    public String aid = "";
    public String autoTimerId = "";
    /** The text the autotimer searches for (the plugin's "match"). */
    public String searchText = "";
    public String searchTerm = "";
    public boolean enabled = true;
    /** Time span of a day, "HH:mm", or empty. */
    public String timeFrom = "";
    public String timeTo = "";
    /** Time frame (the plugin's after and before): epoch seconds as text, or empty. */
    public String dateFrom = "";
    public String endTime = "";
    public String searchType = "partial";
    public String searchCase = "insensitive";
    public String encoding = "UTF-8";
    /** Minutes before and after, "5,10", or empty. */
    public String offset = "";
    public boolean justPlay = false;
    public int overrideAltern = 0;
    public int overrideAlternatives = 0;
    public int maxDuration = 0;
    public int counter = 0;
    public int left = 0;
    public String counterFormat = "";
    public String lastBegin = "";
    public String lastActivation = "";
    public int avoidDuplicate = 0;
    public int avoidDuplicateDescription = 0;
    public int searchDuplicateDesc = 0;
    public boolean vpsEnabled = false;
    public boolean series = false;
    public boolean seriesLabeling = false;
    /** Whether a search also looks in the descriptions, and how the title must match (0 to 3). */
    public boolean searchDescription = false;
    public int matchMode = 0;
    public String serviceFilter = "";
    public String sourceFilter = "";
    public final ArrayList<String> services = new ArrayList<>();
    public final ArrayList<String> bouquets = new ArrayList<>();
    public final ArrayList<String> bouquetIds = new ArrayList<>();
    public final ArrayList<String> tagList = new ArrayList<>();
    public final ArrayList<String> genres = new ArrayList<>();
    public final ArrayList<AutoTimerFilter> includeFilters = new ArrayList<>();
    public final ArrayList<AutoTimerFilter> excludeFilters = new ArrayList<>();

    /** No service of its own: the event code compares every event's service reference. */
    public AutoTimer() {
        serviceRef = "";
    }

    /** A copy whose lists are new; the filter objects in them are shared with other. */
    public AutoTimer(AutoTimer other) {
        super(other);
        setId(other.id);
        setMatch(other.searchText);
        this.enabled = other.enabled;
        this.timeFrom = other.timeFrom;
        this.timeTo = other.timeTo;
        this.dateFrom = other.dateFrom;
        this.endTime = other.endTime;
        this.searchType = other.searchType;
        this.searchCase = other.searchCase;
        this.encoding = other.encoding;
        this.offset = other.offset;
        this.justPlay = other.justPlay;
        setOverrideAlternatives(other.overrideAlternatives);
        this.maxDuration = other.maxDuration;
        this.counter = other.counter;
        this.left = other.left;
        this.counterFormat = other.counterFormat;
        this.lastBegin = other.lastBegin;
        this.lastActivation = other.lastActivation;
        setAvoidDuplicateDescription(other.avoidDuplicateDescription);
        this.searchDuplicateDesc = other.searchDuplicateDesc;
        setVps(other.vpsEnabled);
        setSeries(other.seriesLabeling);
        this.searchDescription = other.searchDescription;
        this.matchMode = other.matchMode;
        this.serviceFilter = other.serviceFilter;
        this.sourceFilter = other.sourceFilter;
        this.services.addAll(other.services);
        this.bouquets.addAll(other.bouquets);
        this.bouquetIds.addAll(other.bouquetIds);
        this.tagList.addAll(other.tagList);
        this.genres.addAll(other.genres);
        this.includeFilters.addAll(other.includeFilters);
        this.excludeFilters.addAll(other.excludeFilters);
    }

    public void setId(String id) {
        this.id = id;
        this.aid = id;
        this.autoTimerId = id;
    }

    public void setMatch(String match) {
        this.searchText = match;
        this.searchTerm = match;
    }

    public void setOverrideAlternatives(int value) {
        this.overrideAltern = value;
        this.overrideAlternatives = value;
    }

    public void setAvoidDuplicateDescription(int value) {
        this.avoidDuplicate = value;
        this.avoidDuplicateDescription = value;
    }

    public void setVps(boolean value) {
        this.vps = value;
        this.vpsEnabled = value;
    }

    public void setSeries(boolean value) {
        this.series = value;
        this.seriesLabeling = value;
    }

    public String getMatch() {
        return this.searchText;
    }

    public String getSearchTerm() {
        return this.searchTerm;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /** As the plugin writes it: "yes" or "no". */
    public String getEnabled() {
        return isEnabled() ? "yes" : "no";
    }

    public String getEnabledString() {
        return isEnabled() ? "1" : "0";
    }

    /** "yes", "1" and "true" (any case) enable; anything else, null included, disables. */
    public void setEnabled(String enabled) {
        this.enabled = "yes".equalsIgnoreCase(enabled) || "1".equals(enabled) || "true".equalsIgnoreCase(enabled);
    }

    public String getTimespanFrom() {
        return this.timeFrom;
    }

    public String getTimespanTo() {
        return this.timeTo;
    }

    public String getTimerFrom() {
        return this.timeFrom;
    }

    public String getTimerTo() {
        return this.timeTo;
    }

    public boolean isTimeSpanEnabled() {
        return this.timeFrom != null && this.timeFrom.length() > 0 && this.timeTo != null && this.timeTo.length() > 0;
    }

    public String getAfter() {
        return this.dateFrom;
    }

    public String getBefore() {
        return this.endTime;
    }

    /** The time frame's start in epoch seconds; 0 when unset or not a number. */
    public long getAfterTime() {
        return seconds(this.dateFrom);
    }

    public long getBeforeTime() {
        return seconds(this.endTime);
    }

    public long getStartTimeSeconds() {
        return getAfterTime();
    }

    public long getEndTimeSeconds() {
        return getBeforeTime();
    }

    public Date getStartDate() {
        return this.dateFrom != null && this.dateFrom.length() > 0 && getAfterTime() > 0 ? new Date(getAfterTime() * 1000L) : null;
    }

    public Date getEndDate() {
        return this.endTime != null && this.endTime.length() > 0 && getBeforeTime() > 0 ? new Date(getBeforeTime() * 1000L) : null;
    }

    public void setStartTime(String seconds) {
        this.dateFrom = seconds;
    }

    public void setEndTime(String seconds) {
        this.endTime = seconds;
    }

    public void setEndDate(Date date) {
        this.endTime = String.valueOf(date.getTime() / 1000L);
    }

    /** Ends the time frame at 23:59 of the given day. */
    public void setEndOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        setEndDate(cal.getTime());
    }

    public boolean hasEndTime() {
        return this.endTime != null && this.endTime.length() > 0;
    }

    public boolean hasEventId() {
        return this.eventId != null && this.eventId.length() > 0;
    }

    public String getSearchType() {
        return this.searchType;
    }

    public String getSearchCase() {
        return this.searchCase;
    }

    public String getEncoding() {
        return this.encoding;
    }

    /** The plugin's after-event value; "default" when none is set. */
    public String getAfterEvent() {
        return this.afterEvent != null && this.afterEvent.length() > 0 ? this.afterEvent : "default";
    }

    public int getMaxDuration() {
        return this.maxDuration;
    }

    public String getLastBegin() {
        return this.lastBegin;
    }

    public String getLocation() {
        return this.location;
    }

    /** The tags, comma separated, as the edit request's tag value and the database hold them. */
    public String getTag() {
        return join(this.tagList, ",");
    }

    public String getTags() {
        return getTag();
    }

    /** The services' references, comma separated, as the edit request sends them. */
    public String getServices() {
        return join(this.services, ",");
    }

    public String getBouquets() {
        return join(this.bouquets, ",");
    }

    public List<String> getServiceRefs() {
        return this.services;
    }

    public void setServiceRefs(List<String> refs) {
        this.services.clear();
        this.services.addAll(refs);
    }

    public String getServiceRefsString() {
        return getServices();
    }

    public List<String> getGenres() {
        return this.genres;
    }

    public void setGenres(List<String> list) {
        this.genres.clear();
        this.genres.addAll(list);
    }

    public String getGenreString() {
        return join(this.genres, ",");
    }

    public List<AutoTimerFilter> getFilters() {
        return this.includeFilters;
    }

    public List<AutoTimerFilter> getNegativeFilters() {
        return this.excludeFilters;
    }

    public List<AutoTimerFilter> getIncludedTags() {
        return this.includeFilters;
    }

    public List<AutoTimerFilter> getExcludedTags() {
        return this.excludeFilters;
    }

    /** Reads "name=value" pairs joined by ';' into the include filters; pairs without '=' are skipped. */
    public void setIncludedTags(String text) {
        readFilters(text, this.includeFilters);
    }

    public void setExcludedTags(String text) {
        readFilters(text, this.excludeFilters);
    }

    public String getIncludedTagsString() {
        return writeFilters(this.includeFilters);
    }

    public String getExcludedTagsString() {
        return writeFilters(this.excludeFilters);
    }

    public String getInclude() {
        return getIncludedTagsString();
    }

    public String getExclude() {
        return getExcludedTagsString();
    }

    /** "1 tag", "3 tags" or the none label, with the labels given. */
    public String getIncludedSummary(String tagLabel, String tagsLabel, String noneLabel) {
        return summary(this.includeFilters.size(), tagLabel, tagsLabel, noneLabel);
    }

    public String getExcludedSummary(String tagLabel, String tagsLabel, String noneLabel) {
        return summary(this.excludeFilters.size(), tagLabel, tagsLabel, noneLabel);
    }

    public String getServiceFilter() {
        return this.serviceFilter;
    }

    public void setServiceFilter(String serviceFilter) {
        this.serviceFilter = serviceFilter;
    }

    public String getSourceFilter() {
        return this.sourceFilter;
    }

    public void setSourceFilter(String sourceFilter) {
        this.sourceFilter = sourceFilter;
    }

    public static long seconds(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String join(List<String> values, String separator) {
        StringBuilder text = new StringBuilder();
        for (String value : values) {
            if (text.length() > 0) {
                text.append(separator);
            }
            text.append(value);
        }
        return text.toString();
    }

    public static void readFilters(String text, List<AutoTimerFilter> filters) {
        filters.clear();
        if (text == null || text.length() == 0) {
            return;
        }
        for (String item : text.split(";")) {
            if (item.contains("=")) {
                filters.add(new AutoTimerFilter(item.substring(0, item.indexOf("=")), item.substring(item.indexOf("=") + 1)));
            }
        }
    }

    public static String writeFilters(List<AutoTimerFilter> filters) {
        StringBuilder text = new StringBuilder();
        for (AutoTimerFilter filter : filters) {
            if (text.length() > 0) {
                text.append(";");
            }
            text.append(filter.getKey()).append("=").append(filter.getValue().replace(";", "").replace("=", ""));
        }
        return text.toString();
    }

    public static String summary(int count, String tagLabel, String tagsLabel, String noneLabel) {
        if (count == 1) {
            return count + " " + tagLabel;
        }
        return count > 1 ? count + " " + tagsLabel : noneLabel;
    }
}
