package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/** Thread-safe formatter and parser of dates for one pattern, time zone and locale, with a shared cache of instances. */
public class DateFormatter {

    /**
     * Pattern, zone and locale of a formatter, for code that reads text the formatter wrote
     * through DateParser. The pattern is also read as format, dateFormat and parseFormat.
     */
    public static final class Spec {
        public final String pattern;
        public final TimeZone timeZone;
        public final Locale locale;
        public final String format;
        public final String dateFormat;
        public final String parseFormat;

        Spec(String pattern, TimeZone timeZone, Locale locale) {
            this.pattern = pattern;
            this.timeZone = timeZone;
            this.locale = locale;
            this.format = pattern;
            this.dateFormat = pattern;
            this.parseFormat = pattern;
        }
    }

    /** Hands out formatters: getInstance shares one per pattern, zone and locale, create makes a new one. */
    public static final class Cache {
        private final HashMap<String, DateFormatter> instances = new HashMap<>();

        public synchronized DateFormatter getInstance(TimeZone timeZone, Locale locale, String pattern) {
            TimeZone zone = timeZone != null ? timeZone : TimeZone.getDefault();
            Locale loc = locale != null ? locale : Locale.getDefault();
            String key = pattern + "|" + zone.getID() + "|" + loc;
            DateFormatter cached = instances.get(key);
            if (cached == null) {
                cached = new DateFormatter(pattern, zone, loc);
                instances.put(key, cached);
            }
            return cached;
        }

        public DateFormatter create(TimeZone timeZone, Locale locale, String pattern) {
            return new DateFormatter(pattern, timeZone, locale);
        }
    }

    public static final Cache cache = new Cache();
    public static final Cache factory = cache;

    /** The description of this formatter, under each name callers read it by. */
    public final Spec spec;
    public final Spec parser;
    public final Spec printer;
    public final Spec formatter;
    public final Spec format;
    public final Spec dateFormat;
    public final Spec config;
    public final Spec settings;

    private final SimpleDateFormat dateFormatImpl;

    /** A null zone or locale means the device default. */
    public DateFormatter(String pattern, TimeZone timeZone, Locale locale) {
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        spec = new Spec(pattern, timeZone, locale);
        parser = printer = formatter = format = dateFormat = config = settings = spec;
        dateFormatImpl = new SimpleDateFormat(pattern, locale);
        dateFormatImpl.setTimeZone(timeZone);
        dateFormatImpl.setLenient(false);
    }

    public static DateFormatter create(String pattern, Locale locale) {
        return new DateFormatter(pattern, null, locale);
    }

    public static DateFormatter create(TimeZone timeZone, Locale locale, String pattern) {
        return new DateFormatter(pattern, timeZone, locale);
    }

    public static DateFormatter getInstance(String pattern, Locale locale) {
        return cache.getInstance(null, locale, pattern);
    }

    public static DateFormatter getInstance(TimeZone timeZone, Locale locale, String pattern) {
        return cache.getInstance(timeZone, locale, pattern);
    }

    public static DateFormatter getZonedInstance(TimeZone timeZone, Locale locale, String pattern) {
        return cache.getInstance(timeZone, locale, pattern);
    }

    public static DateFormatter forPattern(String pattern, Locale locale) {
        return cache.getInstance(null, locale, pattern);
    }

    /** Puts the formatter for this pattern and locale into the shared cache ahead of its first use. */
    public static DateFormatter setDefaultPattern(String pattern, Locale locale) {
        return cache.getInstance(null, locale, pattern);
    }

    public String format(Date date) {
        synchronized (dateFormatImpl) {
            return dateFormatImpl.format(date);
        }
    }

    public String format(long millis) {
        return format(new Date(millis));
    }

    public String format(Calendar calendar) {
        return format(calendar.getTime());
    }

    public String formatDate(Date date) {
        return format(date);
    }

    public String formatDateTime(Date date) {
        return format(date);
    }

    public String formatMillis(long millis) {
        return format(new Date(millis));
    }

    public String formatCalendar(Calendar calendar) {
        return format(calendar.getTime());
    }

    /** Reads text written in this formatter's pattern, zone and locale. */
    public Date parse(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("Null value", 0);
        }
        synchronized (dateFormatImpl) {
            return dateFormatImpl.parse(text);
        }
    }

    @Override
    public String toString() {
        return "DateFormatter[" + spec.pattern + "," + spec.locale + "," + spec.timeZone.getID() + "]";
    }
}
