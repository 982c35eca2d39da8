/*
 * Holds the fields of a saved EPG search as an AutoTimer subtype and converts them between stored
 * text and typed values. Start and end live as strings of whole epoch seconds. The date getters
 * parse them on every call and give null when the text is empty or unparseable, and the seconds
 * getters build on those. Tag lists are read from and written to "key=value;key=value" text, while
 * genres and service refs are joined with commas. The four lists are final and are handed out
 * directly, so a caller that changes a returned list changes this query.
 */
package app.epg.search;

import androidx.annotation.NonNull;

import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerFilter;
import app.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class EpgSearchQuery extends AutoTimer {

    public String title            = "";
    public String serviceName      = "";
    public boolean enabled         = true;
    public boolean caseSensitive           = false;
    public int sortMode             = 0;
    public String eventId          = "";
    public String serviceFilter    = "";
    /**
     * Epoch seconds as text, or empty for no bound; hasEndTime and the date getters treat empty
     * and null alike.
     */
    public String startTime        = "";
    public String endTime          = "";
    public String sourceFilter     = "";

    /**
     * Final, so the setters refill these lists in place with clear then addAll, and the copy
     * constructor can rely on a new query starting with empty lists.
     */
    public final ArrayList<String> serviceRefs      = new ArrayList<>();
    public final ArrayList<String> genres           = new ArrayList<>();
    public final ArrayList<AutoTimerFilter> includedTags    = new ArrayList<>();
    public final ArrayList<AutoTimerFilter> excludedTags    = new ArrayList<>();

    /**
     * Only hour and minute are forced, so the date's seconds carry over. The value is stored in
     * endTime as whole epoch seconds. For example, 14:30:12.500 becomes 23:59:12 on the same
     * day.
     */
    @Override
    public void setEndOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.getInstance uses the default time zone, so 23:59 is local time before it is
        // turned into epoch seconds.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        this.endTime = "" + (cal.getTimeInMillis() / 1000L);
    }

    @Override
    public void setGenres(List<String> list) {
        this.genres.clear();
        this.genres.addAll(list);
    }

    /**
     * Parses text such as "a=1;b=x=y" into filters. The text is split on semicolons and each piece
     * is split at its first "=", which gives key a with value 1 and key b with value x=y. Pieces
     * without "=" are dropped, and null or empty text leaves the list empty because it is cleared
     * first.
     */
    @Override
    public void setIncludedTags(String str) {
        includedTags.clear();
        if (str == null || str.length() <= 0) {
            return;
        }
        String[] tags = str.split(";");
        for (String item : tags) {
            if (!item.contains("=")) {
                continue;
            }
            AutoTimerFilter filter = new AutoTimerFilter();
            filter.setKey(item.substring(0, item.indexOf("=")));
            filter.value = item.substring(item.indexOf("=") + 1);
            includedTags.add(filter);
        }
    }

    /**
     * Same parsing as setIncludedTags, into excludedTags.
     */
    @Override
    public void setExcludedTags(String str) {
        excludedTags.clear();
        if (str == null || str.length() <= 0) {
            return;
        }
        String[] tags = str.split(";");
        for (String item : tags) {
            if (!item.contains("=")) {
                continue;
            }
            AutoTimerFilter filter = new AutoTimerFilter();
            filter.setKey(item.substring(0, item.indexOf("=")));
            filter.value = item.substring(item.indexOf("=") + 1);
            excludedTags.add(filter);
        }
    }

    @Override
    public void setServiceRefs(List<String> list) {
        this.serviceRefs.clear();
        this.serviceRefs.addAll(list);
    }

    /**
     * Unlike setServiceRefs, this appends: "r1,r2" adds two entries to whatever is already there,
     * while null or empty text clears the list. String.split drops trailing empty pieces, so "r1,"
     * adds only r1, but "r1,,r2" adds an empty entry between them.
     */
    public void addServiceRefs(String str) {
        if (str == null || str.length() == 0) {
            this.serviceRefs.clear();
            return;
        }
        String[] parts = str.split(",");
        Collections.addAll(this.serviceRefs, parts);
    }

    /**
     * Reads endTime as seconds and multiplies by 1000 to get milliseconds, so "90" gives the Date
     * at 90000 ms. Text that Long.parseLong rejects yields null rather than an exception, the same
     * as an empty or null endTime.
     */
    @Override
    public Date getEndDate() {
        if (this.endTime != null && this.endTime.length() > 0) {
            try {
                return new Date(Long.parseLong(this.endTime) * 1000L);
            } catch (Exception ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * A null date gives 0, so 0 covers both no end time and unparseable text; the string is parsed
     * twice per call.
     */
    @Override
    public long getEndTimeSeconds() {
        if (getEndDate() != null) {
            return getEndDate().getTime() / 1000L;
        } else {
            return 0L;
        }
    }

    @Override
    public Date getStartDate() {
        if (this.startTime != null && this.startTime.length() > 0) {
            try {
                return new Date(Long.parseLong(this.startTime) * 1000L);
            } catch (Exception ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same rule as getEndTimeSeconds: 0 means the start is unset or unparseable.
     */
    @Override
    public long getStartTimeSeconds() {
        if (getStartDate() != null) {
            return getStartDate().getTime() / 1000L;
        } else {
            return 0L;
        }
    }

    /**
     * Joins genres with commas and no spaces, so [a, b] gives "a,b"; an empty list gives an empty
     * string.
     */
    @Override
    public String getGenreString() {

        StringBuilder sb = new StringBuilder();

        int i = 0;
        for (String s : this.genres) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(s);
            i++;
        }

        return sb.toString();
    }

    /**
     * Builds the text that setIncludedTags reads back. Every ";" and "=" is removed from each
     * value before DatabaseHelper.escapeSqlString runs, so a value cannot add separators: key k
     * with value "x;y" is written as "k=xy". Keys are written unchanged.
     */
    @Override
    public String getIncludedTagsString() {

        StringBuilder tags = new StringBuilder();

        int i = 0;
        for (AutoTimerFilter tag : includedTags) {
            if (i > 0) {
                tags.append(";");
            }
            tags.append(tag.getKey());
            tags.append("=");
            tags.append(DatabaseHelper.escapeSqlString(tag.getValue().replace(";", "").replace("=", "")));
            i++;
        }

        return tags.toString();
    }

    /**
     * Picks the label by count: one tag gives "1 " plus tagLabel, three give "3 " plus tagsLabel,
     * and none gives noneLabel alone.
     */
    @Override
    public String getIncludedSummary(String tagLabel, String tagsLabel, String noneLabel) {
        if (this.includedTags.size() == 1) {
            return this.includedTags.size() + " " + tagLabel;
        } else if (this.includedTags.size() > 1) {
            return this.includedTags.size() + " " + tagsLabel;
        } else {
            return noneLabel;
        }
    }

    /**
     * Same format and character stripping as getIncludedTagsString, over excludedTags.
     */
    @Override
    public String getExcludedTagsString() {

        StringBuilder tags = new StringBuilder();

        int i = 0;
        for (AutoTimerFilter tag : excludedTags) {
            if (i > 0) {
                tags.append(";");
            }
            tags.append(tag.getKey());
            tags.append("=");
            tags.append(DatabaseHelper.escapeSqlString(tag.getValue().replace(";", "").replace("=", "")));
            i++;
        }

        return tags.toString();
    }

    /**
     * Same count rules as getIncludedSummary, for excludedTags.
     */
    @Override
    public String getExcludedSummary(String tagLabel, String tagsLabel, String noneLabel) {
        if (this.excludedTags.size() == 1) {
            return this.excludedTags.size() + " " + tagLabel;
        } else if (this.excludedTags.size() > 1) {
            return this.excludedTags.size() + " " + tagsLabel;
        } else {
            return noneLabel;
        }
    }

    /**
     * Comma-joins the refs after passing each one through DatabaseHelper.stripBouquetSuffix; the
     * stored list itself is not changed.
     */
    @Override
    public String getServiceRefsString() {

        StringBuilder sb = new StringBuilder();

        int i = 0;
        for (String s : this.serviceRefs) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(DatabaseHelper.stripBouquetSuffix(s));
            i++;
        }

        return sb.toString();
    }

    @Override
    public String getServiceFilter() {
        return serviceFilter;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean hasEndTime() {
        return endTime != null && endTime.length() > 0;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Gives "1" or "0", both of which setEnabled maps back to the same state.
     */
    @Override
    public String getEnabledString() {
        if (enabled) {
            return "1";
        } else {
            return "0";
        }
    }

    @Override
    public boolean hasEventId() {
        return eventId != null && eventId.length() > 0;
    }

    @Override
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Drops the milliseconds by integer division; unlike setEndOfDay, it keeps the time of day.
     */
    @Override
    public void setEndDate(Date date) {
        this.endTime = "" + (date.getTime() / 1000L);
    }

    @Override
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Only "yes" and "1" enable; any other text, including null or "true", disables.
     */
    @Override
    public void setEnabled(String enabled) {
        this.enabled = "yes".equals(enabled) || "1".equals(enabled);
    }

    @Override
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @Override
    public void setSourceFilter(String sourceFilter) {
        this.sourceFilter = sourceFilter;
    }

    @Override
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public void setServiceFilter(String serviceFilter) {
        this.serviceFilter = serviceFilter;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public String getEndTimeText() {
        return endTime;
    }

    public String getStartTimeText() {
        return startTime;
    }

    @Override
    public List<String> getGenres() {
        return genres;
    }

    @Override
    public List<AutoTimerFilter> getIncludedTags() {
        return includedTags;
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    @Override
    public List<AutoTimerFilter> getExcludedTags() {
        return excludedTags;
    }

    @Override
    public String getSourceFilter() {
        return sourceFilter;
    }

    @Override
    public String getServiceName() {
        return serviceName;
    }

    public EpgSearchQuery() {
    }

    /**
     * Copies the scalar fields and the contents of each list into the new query's own lists. The
     * AutoTimerFilter objects are shared rather than duplicated, so changing a filter's key or
     * value through one query shows up in the other.
     */
    public EpgSearchQuery(EpgSearchQuery other) {
        this.title = other.title;
        this.serviceName = other.serviceName;
        this.enabled = other.enabled;
        this.caseSensitive = other.caseSensitive;
        this.sortMode = other.sortMode;
        this.eventId = other.eventId;
        this.serviceFilter = other.serviceFilter;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.sourceFilter = other.sourceFilter;
        this.serviceRefs.addAll(other.serviceRefs);
        this.genres.addAll(other.genres);
        this.includedTags.addAll(other.includedTags);
        this.excludedTags.addAll(other.excludedTags);
    }

    @Override
    public List<String> getServiceRefs() {
        return serviceRefs;
    }

    /**
     * Builds the copy through the copy constructor instead of Object.clone, so
     * CloneNotSupportedException is never thrown here.
     */
    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        return new EpgSearchQuery(this);
    }

}
