package app.util;

import org.apache.commons.net.ftp.FTPReply;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Static helpers to read dates from text, shift dates by calendar fields and judge FTP reply codes. */
public final class DateParser {

    /** The form in which the app stores date-times (database columns, preferences). */
    public static final String STORAGE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Clock-time forms of the time field, 12-hour first so that a trailing AM/PM is not ignored. */
    private static final String[] TIME_PATTERNS = {"hh:mm a", "HH:mm"};

    private DateParser() {
    }

    private static Date parseWith(String text, String pattern, TimeZone zone, Locale locale) throws ParseException {
        if (text == null) {
            throw new ParseException("Null value", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(zone);
        format.setLenient(false);
        return format.parse(text);
    }

    /** Reads text in the given pattern, in the device's zone and locale. */
    public static Date parse(String text, String pattern) throws ParseException {
        return parseWith(text, pattern, TimeZone.getDefault(), Locale.getDefault());
    }

    /** Reads text written by the formatter that the description belongs to (its pattern, zone and locale). */
    public static Date parse(String text, DateFormatter.Spec spec) throws ParseException {
        return parseWith(text, spec.pattern, spec.timeZone, spec.locale);
    }

    /** Reads a date-time in the storage form (yyyy-MM-dd HH:mm:ss) in the given zone. */
    public static Date parse(String text, TimeZone zone) throws ParseException {
        return parseWith(text, STORAGE_PATTERN, zone, Locale.GERMAN);
    }

    /** Reads a clock time ("23:15" or "11:15 PM") in the given locale, falling back to English AM/PM markers. */
    public static Date parse(String text, Locale locale) throws ParseException {
        ParseException last = new ParseException("Unparseable time: " + text, 0);
        for (String pattern : TIME_PATTERNS) {
            for (Locale l : new Locale[]{locale, Locale.ENGLISH}) {
                try {
                    return parseWith(text, pattern, TimeZone.getDefault(), l);
                } catch (ParseException e) {
                    last = e;
                }
            }
        }
        throw last;
    }

    /** Tries the patterns in order and returns the first result. */
    public static Date parseDate(String text, String... patterns) throws ParseException {
        ParseException last = new ParseException("Unparseable date: " + text, 0);
        for (String pattern : patterns) {
            try {
                return parse(text, pattern);
            } catch (ParseException e) {
                last = e;
            }
        }
        throw last;
    }

    /** Returns a new date moved by amount units of the Calendar field. */
    public static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date addToDate(Date date, int field, int amount) {
        return add(date, field, amount);
    }

    public static Date shiftTime(Date date, int field, int amount) {
        return add(date, field, amount);
    }

    /** True for a 2xx FTP reply (command completed). */
    public static boolean isSuccessful(int reply) {
        return FTPReply.isPositiveCompletion(reply);
    }

    public static boolean isReplyOk(int reply) {
        return FTPReply.isPositiveCompletion(reply);
    }
}
