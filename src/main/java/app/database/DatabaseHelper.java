/*
 * Stores and reads the app's SQLite data: bouquets and services, EPG events, timers, autotimers,
 * movies and covers, picons, recording locations, IPTV lists, groups and channels, search
 * requests, downloads and HbbTV entries. Most writers open a non-exclusive transaction, delete one
 * profile's rows (pid IS NULL for profile 0, pid = n otherwise) and then insert fresh rows.
 * Readers build where clauses by concatenation and compare timestamps as "yyyy-MM-dd HH:mm:ss"
 * text. Static date formatters are built lazily from preferences through getTimePattern and
 * cleared by resetFormats. onCreate builds the schema, and onUpgrade migrates older files step by
 * step up to version 169.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.epg.AppController;
import app.util.DateFormatter;
import app.model.Counter;
import app.model.EpgEvent;
import app.model.ServiceList;

import app.util.DateParser;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.main.Preferences;

import app.timers.TimerEntry;
import app.model.ServiceItem;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import app.epg.search.EpgSearchQuery;
import app.autotimer.AutoTimer;
import app.model.Location;
import java.util.GregorianCalendar;
import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;
import app.model.ChannelSettings;
import app.epg.list.ChipRunnable;
import app.model.HbbtvEntry;
import app.task.TaskRequest;
import app.profile.ProfileEntry;
import app.security.PasswordCodec;
import config.ConfigExporter;
import app.model.ChannelEntry;
import app.model.ChannelFlags;
import app.model.EpgSource;
import app.model.LocationList;
import app.model.Movie;
import logging.AppLog;
import android.graphics.BitmapFactory;
import de.zenrotec.dreamepg.player.R;
import java.io.ByteArrayInputStream;
import java.util.Map.Entry;
import app.autotimer.AutoTimerFilter;

public final class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Fixed locale for the stored timestamp patterns, so text written to the database does not
	 * change with the user's language; the display formatters use getLocale instead.
	 */
	public static final Locale germanLocale = new Locale("de");
	public final Context context;
	/**
	 * Handle used by most instance methods. getBouquets, loadLocations, saveLocations,
	 * queryBouquetEvents, queryEpgOverview, queryEpgTimeline and queryEventsByService check it for
	 * null and then return an empty or null result instead of querying.
	 */
	public SQLiteDatabase database;

	/**
	 * Lazily built formatters shared across the app. Several of these fields are filled by the
	 * getters below on first use, and resetFormats sets them back to null so that the next call
	 * picks up a changed preference or time zone.
	 */
	public static DateFormatter dateFormatX = null;
	public static DateFormatter timeFormat2 = null;
	public static DateFormatter shortDateFormat = null;
	public static DateFormatter dateFormatY = null;
	public static DateFormatter dateFormatZ = null;
	public static DateFormatter eventDateFormat = null;
	public static DateFormatter dayMonthFormat = null;
	public static DateFormatter timeFormat = null;
	public static DateFormatter dateFormat = null;
	public static DateFormatter tertiaryFormatter = null;
	public static DateFormatter dateFormatE = null;
	
	/**
	 * Cache for getBouquets. It is filled only by a call that is neither forced nor lightweight,
	 * and it is then returned as is while it is non-empty and force is false.
	 */
	public ArrayList<ServiceList> bouquets = null;
	public HashSet itemSet;
	/**
	 * Holds the day labels built by getDayLabels, not bouquets; resetFormats clears it, which is
	 * the only way to rebuild the labels.
	 */
	public static ArrayList cachedBouquets = null;
	public static DateFormatter cachedFormat = null;
	public static DateFormatter plainDateTimeFormat = null;
	public static DateFormatter cachedFormatOther = null;
	public static DateFormatter dateTimeParserUtc = null;
	public static DateFormatter dateFormatter = null;
	public static DateFormatter secondaryFormatter = null;
	public static DateFormatter timeOnlyFormat = null;
	public static DateFormatter dateTimeShortFormat = null;
	public static DateFormatter dateTimeWeekdayFormat = null;
	public static Integer cachedCount = null;
	public final HashMap channelCache = new HashMap<>();
	/**
	 * Service ids from which savePicon removes the id it has just stored.
	 */
	public final HashSet bouquetIds = new HashSet<>();
	/**
	 * Keys of loadPicon's bitmap cache in insertion order, so the oldest entry can be dropped
	 * first once the cache holds 20 bitmaps.
	 */
	public final ArrayList pendingEntries = new ArrayList<>();

	public DatabaseHelper(Context context) {
		// Opens "database.db" at schema version 169. SQLiteOpenHelper runs onCreate for a new file
		// and onUpgrade when the stored version is lower. A null context is logged but not
		// rejected.
		super(context, "database.db", null, 169);
		if (context == null) {
			AppController.logWarning("!!!!!!!!!! Context for database is NULL !!!!!!!");
		}
		this.context = context;
	}

	/**
	 * Builds a list of 20 labels once: seven two-letter weekday names starting at firstDay (a
	 * Calendar day of week, 1 = Sunday to 7 = Saturday), then the day-of-month numbers of the 13
	 * days after them. Later calls return the cached list whatever firstDay they pass, until
	 * resetFormats clears it. Example: called on a Wednesday with firstDay 2, the walk moves
	 * forward to the next Monday, labels Monday through Sunday, and then the 13 following days.
	 */
	public static List<String> getDayLabels(int firstDay) {
		if (cachedBouquets == null) {
			cachedBouquets = new ArrayList();
			Calendar today = Calendar.getInstance();
			// Field 7 is Calendar.DAY_OF_WEEK, and adding 1 to it moves one day forward, so this
			// loop advances by zero to six days.
			while (today.get(7) != firstDay) {
				today.add(7, 1);
			}
			
			for (int i = 0; i < 7; i++) {
				// Pattern index 10 is "EEE" in every time_format setting, and the first two
				// characters of its output become the label.
				cachedBouquets.add(getWeekdayShortFormat().format(today).substring(0,2));
				today.add(7, 1);
			}
			
			// Pattern index 0 is "dd" whatever the preference, so these labels are plain day
			// numbers continuing from the day after the last weekday label.
			for (int day = 0; day < 13; day++) {
				ArrayList labels = cachedBouquets;
				if (timeFormat == null) {
					timeFormat = DateFormatter.getInstance(getTimePattern(0), getLocale());
				}
				labels.add(timeFormat.format(today));
				today.add(7, 1);
			}
			return cachedBouquets;
		}
		return cachedBouquets;
	}

	/**
	 * Joins Integer ids with commas for an SQL IN list; quoted wraps each id in double quotes for
	 * comparison with text columns such as bouquetid. Example: [3, 7] gives 3,7 or "3","7". An
	 * empty list gives an empty string, and an element that is not an Integer throws
	 * ClassCastException.
	 */
	public static String joinIds(ArrayList list, boolean quoted) {
		StringBuilder builder = new StringBuilder();
		Iterator ids = list.iterator();
		while (true) {
			if (!ids.hasNext()) {
				return builder.toString();
			}
			Integer id = (Integer) ids.next();
			if (builder.length() == 0) {
				if (quoted) {
					builder = new StringBuilder("\"" + id + "\"");
				} else {
					builder = new StringBuilder(id + "");
				}
			} else if (quoted) {
				builder.append(",\"");
				builder.append(id);
				builder.append("\"");
			} else {
				builder.append(",");
				builder.append(id);
			}
		}
	}

	/**
	 * Formatter for the text form of stored times, in the configured time zone with a fixed
	 * pattern, so SQL string comparisons on start and end sort chronologically. The zone is read
	 * when the formatter is built; a changed zone only takes effect after resetFormats.
	 */
	public static DateFormatter getDateTimeParser() {
		if (cachedFormat == null) {
			cachedFormat = DateFormatter.getZonedInstance(AppController.getConfiguredTimeZone(), germanLocale, "yyyy-MM-dd HH:mm:ss");
		}
		return cachedFormat;
	}

	/**
	 * Joins strings for an IN list, passing each through stripBouquetSuffix and wrapping it in
	 * double quotes. Because that strips embedded double quotes, no value can end its literal
	 * early. Example: [a"b, c] gives "ab","c". An empty list gives an empty string.
	 */
	public static String joinQuotedStrings(List list) {
		StringBuilder builder = new StringBuilder();
		Iterator items = list.iterator();
		while (true) {
			if (!items.hasNext()) {
				return builder.toString();
			}
			String value = stripBouquetSuffix((String) items.next());
			if (builder.length() == 0) {
				builder = new StringBuilder("\"" + value + "\"");
			} else {
				builder.append(",").append("\"").append(value).append("\"");
			}
		}
	}

	/**
	 * Built with the same zone, locale and pattern as getDateTimeParser but cached in its own
	 * field, so both produce identical text until one of them is reset.
	 */
	public static DateFormatter getDateTimeParserUtc() {
        if (dateTimeParserUtc == null) {
            dateTimeParserUtc = DateFormatter.getZonedInstance(AppController.getConfiguredTimeZone(), germanLocale, "yyyy-MM-dd HH:mm:ss");
        }
        return dateTimeParserUtc;
    }

	/**
	 * Same pattern with no explicit zone; queryEpgTimeline formats the start of its range with it.
	 */
	public static DateFormatter getPlainDateTimeFormat() {
        if (plainDateTimeFormat == null) {
            plainDateTimeFormat = DateFormatter.getInstance("yyyy-MM-dd HH:mm:ss", germanLocale);
        }
        return plainDateTimeFormat;
    }
	
	/**
	 * Date-only pattern (index 2) in the display locale, e.g. "dd.MM.yyyy" for time_format 0 or
	 * "MM/dd/yyyy" for 1. Like the getters that follow, the formatter is cached until
	 * resetFormats, so a changed preference shows only after a reset.
	 */
	public static DateFormatter getDateFormat() {
		if (dateFormat == null) {
			dateFormat = DateFormatter.getInstance(getTimePattern(2), DatabaseHelper.getLocale());
		}
		return dateFormat;
	}
	
	/**
	 * Pattern index 6, a date with a time, cached in dateTimeShortFormat.
	 */
	public static DateFormatter getDateTimeShortFormat() {
        if (dateTimeShortFormat == null) {
            dateTimeShortFormat = DateFormatter.getInstance(getTimePattern(6), DatabaseHelper.getLocale());
        }
        return dateTimeShortFormat;
    }
	
	/**
	 * Pattern index 5, cached in dateTimeWeekdayFormat; for time_format 0 and 1 this is a weekday
	 * with date and time.
	 */
	public static DateFormatter getDateTimeWeekdayFormat() {
		if (dateTimeWeekdayFormat == null) {
			dateTimeWeekdayFormat = DateFormatter.getInstance(getTimePattern(5), DatabaseHelper.getLocale());
		}
		return dateTimeWeekdayFormat;
	}

	/**
	 * Pattern index 3, short weekday plus full date, cached in the field timeFormat2.
	 */
	public static DateFormatter getWeekdayDateFormat() {
		if (timeFormat2 == null) {
			timeFormat2 = DateFormatter.getInstance(getTimePattern(3), DatabaseHelper.getLocale());
		}
		return timeFormat2;
	}

	/**
	 * Pattern index 4, full weekday name plus date, cached in the field shortDateFormat.
	 */
	public static DateFormatter getWeekdayLongDateFormat() {
		if (shortDateFormat == null) {
			shortDateFormat = DateFormatter.getInstance(getTimePattern(4), DatabaseHelper.getLocale());
		}
		return shortDateFormat;
	}

	/**
	 * Pattern index 10 ("EEE"), cached in eventDateFormat; getDayLabels cuts its output to two
	 * characters.
	 */
	public static DateFormatter getWeekdayShortFormat() {
		if (eventDateFormat == null) {
			eventDateFormat = DateFormatter.getInstance(getTimePattern(10), DatabaseHelper.getLocale());
		}
		return eventDateFormat;
	}

	/**
	 * Pattern index 11, day and month without a year.
	 */
	public static DateFormatter getDayMonthFormat() {
		if (dayMonthFormat == null) {
			dayMonthFormat = DateFormatter.getInstance(getTimePattern(11), DatabaseHelper.getLocale());
		}
		return dayMonthFormat;
	}

	/**
	 * Pattern index 1, the clock time ("HH:mm" or "hh:mm a"), cached in dateFormatter;
	 * buildWhereClause parses and re-formats search time spans with it.
	 */
	public static DateFormatter getTimeFormat() {
        if (dateFormatter == null) {
            dateFormatter = DateFormatter.getInstance(getTimePattern(1), DatabaseHelper.getLocale());
        }
        return dateFormatter;
    }

	/**
	 * Fixed "HH:mm" with the German locale, independent of the time_format preference.
	 */
	public static DateFormatter getTimeOnlyFormat() {
		if (timeOnlyFormat == null) {
			timeOnlyFormat = DateFormatter.getInstance("HH:mm", germanLocale);
		}
		return timeOnlyFormat;
	}
	
	/**
	 * Sums the size column of the rows from the first one, in bytes, and returns gibibytes by
	 * dividing by 2^30. Example: rows of 1073741824 and 536870912 bytes give 1.5. A cursor without
	 * a size column throws; the cursor is left past its last row and is not closed.
	 */
	public static double totalSizeGb(Cursor c) {
		int index = c.getColumnIndexOrThrow("size");
		c.moveToFirst();
		double totalGb = 0;
		while (!c.isAfterLast()) {
			totalGb += c.getLong(index) / 1073741824.0;
			c.moveToNext();
		}
		return totalGb;
	}

	/**
	 * Turns each row of a timer cursor into a TimerEntry and closes the cursor. The
	 * column-to-field pairing (disabled to timerId, justplay to duration, description_extended to
	 * the location, vps to setActive and so on) is the one saveTimers writes back. A failure
	 * inside one row is logged and that row is skipped; a failure outside it stops reading and
	 * returns the timers read so far.
	 */
	public static ArrayList readTimers(Cursor cursor) {
		ArrayList timerEntries = new ArrayList();
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TimerEntry timer = new TimerEntry();

				// The three dates share one try, so an unparsable start also leaves end and
				// startprepare unset. Times are read in the zone of getDateTimeParser.
				try {
					timer.begin = DateParser.parse(cursor.getString(cursor.getColumnIndex("start")), getDateTimeParser().parser.timeZone);
					timer.startTimestamp = TimerEntry.toMinuteMillis(timer.begin);
					timer.end = DateParser.parse(cursor.getString(cursor.getColumnIndex("end")), getDateTimeParser().parser.timeZone);
					timer.endTimestamp = TimerEntry.toMinuteMillis(timer.end);
					timer.lastUpdate = DateParser.parse(cursor.getString(cursor.getColumnIndex("startprepare")), getDateTimeParser().parser.timeZone);
				}catch (Exception e) {}

				try {
					String value = cursor.getString(cursor.getColumnIndex("afterevent"));

					// Numeric columns are parsed one at a time; a missing or non-numeric value
					// keeps the field's default instead of dropping the timer.
					try {
						timer.repeatFlags = Integer.parseInt(value);
					}catch (Exception ignored) {}

					timer.extra = cursor.getString(cursor.getColumnIndex("cancelled"));
					timer.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					timer.setLocation(cursor.getString(cursor.getColumnIndex("description_extended")));
					value = cursor.getString(cursor.getColumnIndex("disabled"));

					try {
						timer.timerId = Integer.parseInt(value);
					}catch (Exception ignored) {}

					value = cursor.getString(cursor.getColumnIndex("dontsave"));

					try {
						timer.serviceType = Integer.parseInt(value);
					}catch (Exception ignored) {}

					value = cursor.getString(cursor.getColumnIndex("duration"));

					try {
						// The stored number becomes whole hours by integer division, e.g. "90"
						// gives 1.
						timer.durationHours = Integer.parseInt(value) / 60;
					}catch (Exception ignored) {}

					timer.eit = cursor.getString(cursor.getColumnIndex("eit"));
					timer.fileName = cursor.getString(cursor.getColumnIndex("filename"));
					timer.group = cursor.getString(cursor.getColumnIndex("firsttryprepare"));
					value = cursor.getString(cursor.getColumnIndex("justplay"));

					// Unlike most numeric columns, justplay and alwayszap fall back to an explicit
					// 0.
					try {
						timer.duration = Integer.parseInt(value);
					}catch (Exception ignored) {
						timer.duration = 0;
					}

					String location = cursor.getString(cursor.getColumnIndex("location"));
					// The text "None", in any letter case, stands for no location and is stored as
					// an empty string.
					if ("None".equalsIgnoreCase(location)) {
						timer.bouquet = "";
					} else {
						timer.bouquet = location;
					}

					timer.category = cursor.getString(cursor.getColumnIndex("logentries"));
					timer.tagLine = cursor.getString(cursor.getColumnIndex("nextactivation"));
					value = cursor.getString(cursor.getColumnIndex("repeated"));

					try {
						timer.index = Integer.parseInt(value);
					}catch (Exception ignored) {}

					timer.serviceName = EpgEvent.normalizeText(cursor.getString(cursor.getColumnIndex("servicename")));
					timer.channel = cursor.getString(cursor.getColumnIndex("serviceref"));
					value = cursor.getString(cursor.getColumnIndex("alwayszap"));

					try {
						timer.status = Integer.parseInt(value);
					}catch (Exception ignored) {
						timer.status = 0;
					}

					value = cursor.getString(cursor.getColumnIndex("state"));

					try {
						timer.typeCode = Integer.parseInt(value);
					}catch (Exception ignored) {}

					timer.sourceName = cursor.getString(cursor.getColumnIndex("tags"));
					timer.title = EpgEvent.normalizeText(cursor.getString(cursor.getColumnIndex("title")));
					value = cursor.getString(cursor.getColumnIndex("toggledisabled"));

					try {
						timer.priorityCode = Integer.parseInt(value);
					}catch (Exception ignored) {}

					timer.tag = cursor.getString(cursor.getColumnIndex("toggledisabledimg"));
					timer.setActive(cursor.getString(cursor.getColumnIndex("vps")));
					timer.setDisabled(cursor.getString(cursor.getColumnIndex("vpsoverwrite")));
					timer.priority = cursor.getInt(cursor.getColumnIndex("offset_start"));
					timer.retries = cursor.getInt(cursor.getColumnIndex("offset_end"));
					// The entry is added before vpstime is parsed; the list holds the same object,
					// so lastRun still shows up if that parse succeeds.
					timerEntries.add(timer);

					try {
						timer.lastRun = DateParser.parse(cursor.getString(cursor.getColumnIndex("vpstime")), getDateTimeParser().parser.timeZone);
					}catch (Exception ignored) {}
				} catch (Exception e) {
					AppController.logException("Parseexception timer", e);
				}
				cursor.moveToNext();
			}
		} catch (Exception ignored) {
			// stop reading and return the timers read so far
		} finally {
            // Closing here means the caller must not use the cursor after this method returns.
            if (cursor != null) {
                cursor.close();
            }
        }
		return timerEntries;
	}

	/**
	 * Returns name when no ServiceList in existingBouquets has that bouquet name, ignoring case;
	 * otherwise the first free "name (n)" counting from 2. The suffix is added to the original
	 * name each time, not stacked. Example: with "News" and "news (2)" present, "News" becomes
	 * "News (3)".
	 */
	public static String uniqueName(String name, ArrayList existingBouquets) {
		String cleanName = name;
		int count = 2;
		while (true) {
			Iterator iterator = existingBouquets.iterator();

			boolean hasMatch;
			while (true) {
				if (!iterator.hasNext()) {
					hasMatch = false;
					break;
				}

				if (((ServiceList) iterator.next()).bouquetName.equalsIgnoreCase(cleanName)) {
					hasMatch = true;
					break;
				}
			}

			if (!hasMatch) {
				return cleanName;
			}

			cleanName = name + " (" + count + ")";
			++count;
		}
	}

	/**
	 * Builds an OR of start LIKE "yyyy-MM-dd%" terms, one for each date among the 30 days from
	 * today that falls on a requested day, wrapped in parentheses. base is "weekend", "weekday" or
	 * a day digit where 0 to 4 are Monday to Friday, 5 is Saturday and 6 is Sunday. Any failure,
	 * such as non-numeric text, yields an empty string, which buildWhereClause replaces with 1==1.
	 */
	public static String buildDayFilter(String base) {
		StringBuilder builder = new StringBuilder();
		String result1;
		try {
			ArrayList dayList = new ArrayList();
			if ("weekend".equals(base)) {
				// Calendar day-of-week values: 7 is Saturday and 1 is Sunday; the weekday branch
				// below uses 2 to 6 for Monday to Friday.
				dayList.add(7);
				dayList.add(1);
			} else if ("weekday".equals(base)) {
				dayList.add(2);
				dayList.add(3);
				dayList.add(4);
				dayList.add(5);
				dayList.add(6);
			} else {
				// Maps the digit to a Calendar day: "3" becomes 5 (Thursday), "5" becomes 7
				// (Saturday) and "6" becomes 1 (Sunday).
				int dayNumber = Integer.parseInt(base);
				if (dayNumber < 5) {
					dayNumber += 2;
				} else if (dayNumber == 5) {
					dayNumber = 7;
				} else if (dayNumber == 6) {
					dayNumber = 1;
				}
				dayList.add(dayNumber);
			}

			Calendar calendar = Calendar.getInstance();
			int count = 0;

			// Only these 30 days are covered, so events scheduled further ahead match no day
			// filter.
			for (int i = 0; i < 30; i++) {
				if (dayList.contains(calendar.get(7))) {
					if (count > 0) {
						builder.append(" OR ");
					}
					// The first ten characters of the stored pattern are the date part, so the
					// LIKE matches any start time on that day.
					builder.append("start").append(" LIKE \"").append(getDateTimeParser().format(calendar).substring(0, 10)).append("%\"");
					++count;
				}
				// Field 6 is Calendar.DAY_OF_YEAR; adding 1 steps one day and rolls over into the
				// next year.
				calendar.add(6, 1);
			}
		} catch (Exception ignored) {	}

		String result = builder.toString();
		if (result.length() > 0) {
			result1 = "(" + builder + ")";
		} else {
			result1 = "";
		}
		return result1;
	}
	
	/**
	 * Drops the cached formatters filled by the getters above, together with the day labels and
	 * cachedCount, so the next call rebuilds them from the current time_format, language and time
	 * zone settings.
	 */
	public static void resetFormats() {
		cachedFormat = null;
		plainDateTimeFormat = null;
		dateTimeParserUtc = null;
		cachedFormatOther = null;
		timeOnlyFormat = null;
		dateFormatter = null;
		dateFormat = null;
		timeFormat2 = null;
		shortDateFormat = null;
		dateTimeShortFormat = null;
		dateTimeWeekdayFormat = null;
		dateFormatY = null;
		dateFormatZ = null;
		eventDateFormat = null;
		dayMonthFormat = null;
		timeFormat = null;
		secondaryFormatter = null;
		dateFormatE = null;
		tertiaryFormatter = null;
		dateFormatX = null;
		cachedBouquets = null;
		cachedCount = null;
	}
	
	/**
	 * Parses a stored time in the zone of getDateTimeParser. Null or empty text throws
	 * ParseException at offset 0, which the readers in this class catch in order to leave the
	 * start unset.
	 */
	public static Date parseDate(String dateStr) throws ParseException {
		if (dateStr != null && dateStr.length() > 0) {
			return DateParser.parse(dateStr, getDateTimeParser().parser.timeZone);
		} else {
			throw new ParseException("Null value", 0);
		}
	}
	
	/**
	 * Maps a pattern index to a pattern for the time_format preference ("0" to "6"); index 0
	 * returns "dd" before the preference is read. Index 1 is the clock time, 2 the date, 3 and 4
	 * short and full weekday with date, 5 and 6 date with time, 7 to 9 weekday with day and month,
	 * 10 the weekday, 11 day and month, 12 the time without am/pm. An unknown format or index is
	 * logged and gives null. Example: format "1", index 2 gives "MM/dd/yyyy".
	 */
	public static String getTimePattern(int index) {
		String format;
        if (index == 0) {
        	return "dd";
        }
        
		Preferences preferences = Preferences.getInstance();
		format = preferences.getString2("time_format", "0");

		// Format "0" is day.month.year with a 24-hour clock, "1" month/day/year with 12 hours, "2"
		// day/month/year with 12 hours, "3" month/day/year with 24 hours, "4" and "5"
		// year-month-day with 24 and 12 hours, and "6" day/month/year with 24 hours.
		if ("0".equals(format)) {
			if (index == 1) {
				return "HH:mm";
			} else if (index == 2) {
				return "dd.MM.yyyy";
			} else if (index == 3) {
				return "EEE dd.MM.yyyy";
			} else if (index == 4) {
				return "EEEE dd.MM.yyyy";
			} else if (index == 5) {
				return "EEE dd.MM.yyyy HH:mm";
			} else if (index == 6) {
				return "dd.MM. HH:mm";
			} else if (index == 7) {
				return "EEE dd.MM.";
			} else if (index == 8) {
				return "EE dd.MM.";
			} else if (index == 9) {
				return "EEEE dd.MM.";
			} else if (index == 10) {
				return "EEE";
			} else if (index == 11) {
				return "dd.MM.";
			} else if (index == 12) {
				return "HH:mm";
			}

		} else if ("1".equals(format)) {
			if (index == 1) {
				return "hh:mm a";
			} else if (index == 2) {
				return "MM/dd/yyyy";
			} else if (index == 3) {
				return "EEE MM/dd/yyyy";
			} else if (index == 4) {
				return "EEEE MM/dd/yyyy";
			} else if (index == 5) {
				return "EEE MM/dd/yyyy hh:mm a";
			} else if (index == 6) {
				return "MM/dd hh:mm a";
			} else if (index == 7) {
				return "EEE MM/dd";
			} else if (index == 8) {
				return "EE MM/dd";
			} else if (index == 9) {
				return "EEEE dd.MM.";
			} else if (index == 10) {
				return "EEE";
			} else if (index == 11) {
				return "MM/dd";
			} else if (index == 12) {
				return "hh:mm";
			}

		} else if ("2".equals(format)) {
			if (index == 1) {
				return "hh:mm a";
			} else if (index == 2) {
				return "dd/MM/yyyy";
			} else if (index == 3) {
				return "EEE dd/MM/yyyy";
			} else if (index == 4) {
				return "EEEE dd/MM/yyyy";
			} else if (index == 5) {
				return "dd/MM hh:mm a";
			} else if (index == 6) {
				return "EEE dd/MM/yyyy hh:mm a";
			} else if (index == 7) {
				return "EEE dd/MM";
			} else if (index == 8) {
				return "EE dd/MM";
			} else if (index == 9) {
				return "EEEE dd.MM.";
			} else if (index == 10) {
				return "EEE";
			} else if (index == 11) {
				return "dd/MM";
			} else if (index == 12) {
				return "hh:mm";
			}

		} else if ("3".equals(format)) {
			if (index == 1) {
				return "HH:mm";
			} else if (index == 2) {
				return "MM/dd/yyyy";
			} else if (index == 3) {
				return "EEE MM/dd/yyyy";
			} else if (index == 4) {
				return "EEEE MM/dd/yyyy";
			} else if (index == 5) {
				return "MM/dd HH:mm";
			} else if (index == 6) {
				return "EEE MM/dd/yyyy HH:mm";
			} else if (index == 7) {
				return "EEE MM/dd";
			} else if (index == 8) {
				return "EE MM/dd";
			} else if (index == 9) {
				return "EEEE dd.MM.";
			} else if (index == 10) {
				return "EEE";
			} else if (index == 11) {
				return "dd.MM.";
			} else if (index == 12) {
				return "HH:mm";
			}

		} else if ("4".equals(format)) {
			if (index == 1) {
				return "HH:mm";
			} else if (index == 2) {
				return "yyyy-MM-dd";
			} else if (index == 3) {
				return "EEE yyyy-MM-dd";
			} else if (index == 4) {
				return "EEEE yyyy-MM-dd";
			} else if (index == 5) {
				return "MM-dd HH:mm";
			} else if (index == 6) {
				return "EEE yyyy-MM-dd HH:mm";
			} else if (index == 7) {
				return "EEE MM-dd";
			} else if (index == 8) {
				return "EE MM-dd";
			} else if (index == 9) {
				return "EEEE MM-dd";
			} else if (index == 10) {
				return "EEE";
			} else if (index == 11) {
				return "MM-dd";
			} else if (index == 12) {
				return "HH:mm";
			}

		} else if ("5".equals(format)) {
			if (index == 1) {
				return "hh:mm a";
			} else if (index == 2) {
				return "yyyy-MM-dd";
			} else if (index == 3) {
				return "EEE yyyy-MM-dd";
			} else if (index == 4) {
				return "EEEE yyyy-MM-dd";
			} else if (index == 5) {
				return "MM-dd hh:mm a";
			} else if (index == 6) {
				return "EEE yyyy-MM-dd hh:mm a";
			} else if (index == 7) {
				return "EEE MM-dd";
			} else if (index == 8) {
				return "EE MM-dd";
			} else if (index == 9) {
				return "EEEE MM-dd";
			} else if (index == 10) {
				return "EEE";
			} else if (index == 11) {
				return "MM-dd";
			} else if (index == 12) {
				return "hh:mm";
			}

		} else if ("6".equals(format)) {
			if (index == 1) {
				return "HH:mm";
			} else if (index == 2) {
				return "dd/MM/yyyy";
			} else if (index == 3) {
				return "EEE dd/MM/yyyy";
			} else if (index == 4) {
				return "EEEE dd/MM/yyyy";
			} else if (index == 5) {
				return "dd/MM HH:mm";
			} else if (index == 6) {
				return "EEE dd/MM/yyyy HH:mm";
			} else if (index == 7) {
				return "EEE dd/MM";
			} else if (index == 8) {
				return "EE dd/MM";
			} else if (index == 9) {
				return "EEEE dd/MM";
			} else if (index == 10) {
				return "EEE";
			} else if (index == 11) {
				return "dd/MM.";
			} else if (index == 12) {
				return "HH:mm";
			}
		}
		
		AppController.log("!!!!!!! Unknown time pattern type: " + index, false, false, false);
		return null;
	}

	/**
	 * Builds a downloads row in which only status and size carry values; every other column is
	 * written as null. A null status is set to 0 on the Counter itself, so the caller's object
	 * changes as well.
	 */
	public static ContentValues toContentValues(Counter counter) {
		ContentValues values = new ContentValues();
		values.put("timestamp", (String) null);
		values.put("uid", (String) null);
		values.put("title", (String) null);
		values.put("url", (String) null);
		values.put("location", (String) null);
		values.put("movie_link", (Integer) null);
		values.put("movie_orig_link", (Integer) null);
		values.put("timer_link", (Integer) null);
		if (counter.status == null) {
			counter.status = 0;
		}
		values.put("status", counter.status);
		values.put("statustext", (String) null);
		values.put("progress", (Integer) null);
		values.put("size", counter.getSize());
		values.put("servicename", (String) null);
		values.put("serviceref", (String) null);
		return values;
	}




	public static DateFormatter dateFormat2 = null;

	/**
	 * Reads the event at the cursor's current row without moving the cursor. A missing required
	 * column throws IllegalArgumentException. The next event carries only its title, and an
	 * unparsable start is left unset.
	 */
	public static EpgEvent readEvent(Cursor cursor) {
		EpgEvent eventItem = new EpgEvent();
		eventItem.currentTime = cursor.getString(cursor.getColumnIndexOrThrow("currenttime"));
		eventItem.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		eventItem.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
		eventItem.setDescriptionExtended(cursor.getString(cursor.getColumnIndexOrThrow("description_extended")));
		eventItem.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventid"));
		EpgEvent nextEvent = new EpgEvent();
		nextEvent.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("nextevent_title")));
		eventItem.nextEvent = nextEvent;
		eventItem.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
		eventItem.setServiceRef(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
		eventItem.bouquet = cursor.getString(cursor.getColumnIndexOrThrow("bouquet"));
		try {
			eventItem.setStart(parseDate(cursor.getString(cursor.getColumnIndexOrThrow("start"))));
		} catch (ParseException ignored) {
		}
		eventItem.setDuration(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
		int columnIndex = cursor.getColumnIndex("pos");
		if (columnIndex != -1) {
			cursor.getInt(columnIndex);
		}
		return eventItem;
	}

	/**
	 * Returns, keyed by reference, the names of the services in list that have no picon. A
	 * reference counts as covered only if some cursor row has it as serviceid and a non-null picon
	 * blob. Example: refs A, B and C with rows for A (with blob) and B (null blob) give {B, C}.
	 * The cursor needs serviceid and picon columns; it is walked from the first row and left open.
	 */
	public static HashMap getServicesWithoutPicon(Cursor cursor, ArrayList list) {
		HashMap missingPicons = new HashMap();
		ArrayList serviceRefs = new ArrayList();
		ArrayList serviceRefsInBouquet = new ArrayList();
		for (ServiceItem serviceItem : (ArrayList<ServiceItem>)list) {
			serviceRefs.add(serviceItem.getReference());
		}
		int servIdInd = cursor.getColumnIndex("serviceid");
		int blobInd = cursor.getColumnIndex("picon");
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String servId = cursor.getString(servIdInd);
			if (serviceRefs.contains(servId)) {
				if (cursor.getBlob(blobInd)!=null) {
					serviceRefsInBouquet.add(servId);
				}
			}
		}
		for (String ref: (ArrayList<String>) serviceRefs) {
			if (!serviceRefsInBouquet.contains(ref)) {
				String name = null;
				for (ServiceItem serviceItem : (ArrayList<ServiceItem>)list) {
					if (ref.equals(serviceItem.getReference())) {
						name = serviceItem.serviceName;
						break;
					}
				}
				missingPicons.put(ref, name);
			}
		}
		return missingPicons;
	}

	/**
	 * Returns a profile condition fragment: "pid IS NULL " for pid 0, otherwise "pid = n ". With z
	 * it starts with " AND "; with z2 the column is pid2, which the movies table uses for its
	 * profile. Example: (5, true, false) gives " AND pid = 5 ".
	 */
	public static String buildPidWhereClause(int pid, boolean z, boolean z2) {
		String pidPrefix = "pid";
		if (z2) {
			pidPrefix = "pid2";
		}
		String whereClause;
		String str = " AND ";
		if (pid == 0) {
			StringBuilder sb = new StringBuilder();
			if (!z) {
				str = "";
			}
			sb.append(str);
			sb.append(pidPrefix);
			sb.append(" IS NULL ");
			whereClause = sb.toString();
		} else {
			StringBuilder sb2 = new StringBuilder();
			if (!z) {
				str = "";
			}
			sb2.append(str);
			sb2.append(pidPrefix);
			sb2.append(" = ");
			sb2.append(pid);
			sb2.append(" ");
			whereClause = sb2.toString();
		}
		return whereClause;
	}

	/**
	 * Cuts everything from "FROM BOUQUET" on and, in that case, drops square brackets; then
	 * removes every double quote, so the result can sit inside a double-quoted literal. Null
	 * becomes "". Example: a [b] FROM BOUQUET "c" gives "a b " with its trailing space.
	 */
	public static String stripBouquetSuffix(String title) {
		if (title != null) {
			if (title.contains("FROM BOUQUET")) {
				title = title.substring(0, title.indexOf("FROM BOUQUET"));
				title = title.replace("[", "").replace("]", "");
			}
		} else {
			title = "";
		}
		return title.replace("\"", "");
	}

	/**
	 * Doubles double quotes for use inside a double-quoted SQL literal, e.g. say "hi" becomes say
	 * ""hi"". Anything that is not a String, including null, gives an empty string.
	 */
	public static String escapeSqlString(Object originalString) {
		String res = "";
		if (originalString instanceof String) {
			res = ((String)originalString).replace("\"", "\"\"");
		}
		return res;
	}

	/**
	 * Fills an autotimer row from the AutoTimer, with the current time as timestamp. pid is
	 * written only for a non-zero profile, so profile 0 rows keep a NULL pid, which
	 * getAutotimerCursor selects with "pid IS NULL". Boolean flags are stored as 1 or 0.
	 */
	public static void fillTimerValues(AutoTimer timer, ContentValues cv, int i) {
		DateFormatter dateFormat = getDateTimeParser();
		Date date = new Date();
		cv.put("timestamp", dateFormat.format(date));
		cv.put("aid", timer.autoTimerId);
		cv.put("title", timer.getTitle());
		cv.put("match", timer.getMatch());
		cv.put("after", timer.getAfter());
		cv.put("afterevent", timer.getAfterEvent());
		cv.put("before", timer.getBefore());
		cv.put("counter", timer.counter);
		cv.put("counterformat", timer.counterFormat);
		cv.put("encoding", timer.getEncoding());
		cv.put("timerfrom", timer.getTimerFrom());
		cv.put("lastactivation", timer.lastActivation);
		cv.put("lastbegin", timer.getLastBegin());
		cv.put("left", timer.left);
		cv.put("location", timer.getLocation());
		cv.put("offset", timer.offset);
		cv.put("searchcase", timer.getSearchCase());
		cv.put("searchtype", timer.getSearchType());
		cv.put("timerto", timer.getTimerTo());
		cv.put("avoidduplicate", timer.avoidDuplicate);
		cv.put("maxduration", timer.maxDuration);
		cv.put("overridealtern", timer.overrideAltern);
		cv.put("searchduplicatedesc", timer.searchDuplicateDesc);
		cv.put("endtime", timer.endTime);
		cv.put("bouquets", timer.getBouquets());
		cv.put("tags", timer.getTags());
		cv.put("exclude", timer.getExclude());
		cv.put("include", timer.getInclude());
		cv.put("servicerefs", timer.getServiceRefsString());
		if (i != 0) {
			cv.put("pid", i);
		}
		if (timer.isEnabled()) {
			cv.put("enabled", 1);
		} else {
			cv.put("enabled", 0);
		}
		if (timer.justPlay) {
			cv.put("justplay", 1);
		} else {
			cv.put("justplay", 0);
		}
		if (timer.series) {
			cv.put("series", 1);
		} else {
			cv.put("series", 0);
		}
		if (timer.vps) {
			cv.put("vps", 1);
		} else {
			cv.put("vps", 0);
		}
	}

	/**
	 * Returns the current profile's enabled timers that are running now (start <= now < end),
	 * ordered by start, as EpgEvents marked timerEvent. Text comparison works because stored times
	 * share the formatter's fixed pattern. With no match the list holds one placeholder with null
	 * reference, name and title, so the result is not empty.
	 */
	public final ArrayList getActiveTimers() {
		ArrayList activeTimers = new ArrayList();
		Date currentDate = new Date();
		DateFormatter dateFormat = getDateTimeParserUtc();
		String currentDateString = dateFormat.format(currentDate);
		StringBuilder whereBuilder = new StringBuilder();
		whereBuilder.append("disabled = 0 ");
		whereBuilder.append(" AND ");
		whereBuilder.append("end");
		whereBuilder.append(" > \"");
		whereBuilder.append(currentDateString);
		whereBuilder.append("\" AND ");
		whereBuilder.append("start");
		whereBuilder.append(" <= \"");
		whereBuilder.append(currentDateString);
		whereBuilder.append("\"");
		String whereClause = whereBuilder.toString();
		// getOtherProfileId selects the profile; 0 stands for the rows whose pid is NULL.
		if (Preferences.init(context).getOtherProfileId() == 0) {
			StringBuilder withProfileBuilder = new StringBuilder(whereClause);
			withProfileBuilder.append(" AND ");
			withProfileBuilder.append("pid");
			withProfileBuilder.append(" IS NULL");
			whereClause = withProfileBuilder.toString();
		} else {
			StringBuilder withProfileBuilder = new StringBuilder(whereClause);
			withProfileBuilder.append(" AND ");
			withProfileBuilder.append("pid");
			withProfileBuilder.append(" = ");
			withProfileBuilder.append(Preferences.init(context).getOtherProfileId());
			whereClause = withProfileBuilder.toString();
		}
		Cursor cursor = database.query("timer", null, whereClause, null, null, null, "start");
		try {

			if (cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					EpgEvent event = new EpgEvent();
					event.timerEvent = true;
					event.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
					event.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
					event.setDescriptionExtended(cursor.getString(cursor.getColumnIndexOrThrow("description_extended")));
					event.nextEvent = null;
					event.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
					event.setServiceRef(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
					try {
						event.setStart(parseDate(cursor.getString(cursor.getColumnIndexOrThrow("start"))));
					} catch (ParseException ignored) {
					}
					event.setDuration(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
					event.setLocation(cursor.getString(cursor.getColumnIndexOrThrow("location")));

					event.tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
					// Both eventId and eit are filled from the eit column.
					event.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eit"));
					event.eit = cursor.getString(cursor.getColumnIndexOrThrow("eit"));
					event.justPlay = cursor.getString(cursor.getColumnIndexOrThrow("justplay"));
					event.alwaysZap = cursor.getString(cursor.getColumnIndexOrThrow("alwayszap"));
					event.afterEvent = cursor.getString(cursor.getColumnIndexOrThrow("afterevent"));
					event.repeated = cursor.getString(cursor.getColumnIndexOrThrow("repeated"));
					event.disabled = cursor.getString(cursor.getColumnIndexOrThrow("disabled"));
					activeTimers.add(event);
					cursor.moveToNext();
				}
			} else {
				EpgEvent event = new EpgEvent();
				event.timerEvent = true;
				event.setServiceRef(null);
				event.setServiceName(null);
				event.setTitle(null);
				activeTimers.add(event);
			}
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}

		return activeTimers;
	}

	/**
	 * Reads the enabled channels of IPTV group updateRunnable.groupId, ordered by pos, as
	 * ServiceItems: name becomes the service name, url the reference, channel_id the name field
	 * and piconurl the parentRef. A pid of -1 numbers them 0, 1, 2 in read order; otherwise
	 * listIndex is the stored pos. removeDuplicate then keeps one variant among names that differ
	 * only by quality tokens.
	 */
	public final ArrayList getChannels(Integer pid, ChannelEntry updateRunnable, boolean removeDuplicate) {
		ArrayList output = new ArrayList();

		StringBuilder whereBuilder = new StringBuilder("group_id = ");
		whereBuilder.append(updateRunnable.groupId);
		Cursor c = database.query("iptv_channels", null, whereBuilder.toString(), null, null, null, "pos");
		try {
			c.moveToFirst();
			int enabledInd = c.getColumnIndex("enabled");
			int nameInd = c.getColumnIndex("name");
			int urlInd = c.getColumnIndex("url");
			int channel_idInd = c.getColumnIndex("channel_id");
			int logoInd = c.getColumnIndex("piconurl");
			int posInd = c.getColumnIndex("pos");
			int pos = 0;
			while (!c.isAfterLast()) {
				int enabled = c.getInt(enabledInd);
				if (enabled == 1) {
					ServiceItem item = new ServiceItem();
					item.setServiceName(c.getString(nameInd));
					item.setReference(c.getString(urlInd));
					item.name = String.valueOf(c.getInt(channel_idInd));
					item.parentRef = c.getString(logoInd);
					// -1 numbers the channels in the order they are read instead of using the stored position
					if (pid != null && pid.intValue() == -1) {
						item.listIndex = pos;
						pos++;
					} else {
						item.listIndex = c.getInt(posInd);
					}
					output.add(item);
				}
				c.moveToNext();
			}
		} finally {
			c.close();
		}
		// The combine_channel_new_mode preference turns the duplicate pass off even when
		// removeDuplicate is set.
		if (removeDuplicate && !Preferences.getInstance().getBoolean2("combine_channel_new_mode",false)) {
			HashMap servicesMap = new HashMap();
			for (ServiceItem serviceItem : (ArrayList<ServiceItem>) output) {
				// The key is the upper-cased name without spaces and quality tokens. FHD and UHD
				// are removed before HD, so they leave no stray F or U behind. Example: "News HD"
				// and "News SD" both map to NEWS and land in one group.
				String key = serviceItem.serviceName.replace(" ", "").toUpperCase();
				key = key.replace("FHD", "");
				key = key.replace("UHD", "");
				key = key.replace("4K", "");
				key = key.replace("HEVC", "");
				key = key.replace("HD+", "");
				key = key.replace("HD", "");
				key = key.replace("SD", "");
				key = key.replace("RAW", "");
				key = key.replace("HEVC", "");
				key = key.replace("(WEB)", "");
				key = key.replace("(HQ)", "");
				key = key.replace("*", "");
				key = key.replace("+", "");
				key = key.trim();
				if (!servicesMap.containsKey(key)) {
					servicesMap.put(key, new ArrayList());
				}
				List<String> namesList = (List<String>) servicesMap.get(key);
				namesList.add(serviceItem.serviceName);
			}
			for (Map.Entry<String, List<String>> entry : (Set<Map.Entry<String, List<String>>>) servicesMap.entrySet()) {
				String normalisedName = entry.getKey();
				entry.getValue().size();
			}
			HashSet namesToRemove = new HashSet();

			// preferCodec defaults to FHD; each flag below is true only for its exact value, so an
			// unknown value leaves all six false.
			String preferCodec = Preferences.getInstance().getString2("preferCodec", "FHD");
			boolean isRaw = "RAW".equals(preferCodec);
			boolean isK4 = "4K".equals(preferCodec);
			boolean isHEVC = "HEVC".equals(preferCodec);
			boolean isFHD = "FHD".equals(preferCodec);
			boolean isHD = "HD".equals(preferCodec);
			boolean isSD = "SD".equals(preferCodec);
			for (Map.Entry<String, List<String>> entry : (Set<Map.Entry<String, List<String>>>) servicesMap.entrySet()) {
				List<String> serviceList = entry.getValue();
				// Each group is sorted by QualityComparator built from the preferCodec flags;
				// every name that differs from the first entry after sorting is marked for
				// removal, while exact copies of that first name stay.
				Collections.sort(serviceList, new QualityComparator(isRaw, isHEVC, isK4, isFHD, isHD, isSD));
				int fIndex = 0;
				for (String serviceName : serviceList) {
					if (fIndex>0 && !serviceList.get(0).equals(serviceName)) {
						namesToRemove.add(serviceName);
					}
					fIndex++;
				}
			}
			namesToRemove.size();
			// Walking backwards keeps the remaining indices valid while items are removed.
			for (int i = output.size(); --i >= 0; ) {
				if (namesToRemove.contains(((ServiceItem)output.get(i)).serviceName)) {
					output.remove(i);
				}
			}
		}
		return output;
	}

	/**
	 * Sets sr = 1 on the events matched by buildWhereClause for the query, that is future events
	 * of the current profile; saveEpgEvents later restores this flag on re-imported events with
	 * the same start.
	 */
	public final void markEventSeen(EpgSearchQuery searchQuery) {
		database.beginTransactionNonExclusive();
		ContentValues srStateValue = new ContentValues();
		srStateValue.put("sr", 1);
		String whereClause = buildWhereClause(searchQuery, false);
		database.update("events", srStateValue, whereClause, null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Returns a profile's bouquets as ServiceLists, from the cache while it is non-empty and force
	 * is false. force drops the pid filter and reads every profile; lightweight skips loading
	 * services and leaves loaded false. Only calls that are neither forced nor lightweight refresh
	 * the cache, and a fresh read returns a copy of its list rather than the cache itself.
	 */
	public final synchronized ArrayList getBouquets(int pid, boolean force, boolean lightweight) {
		ArrayList<ServiceList> output = new ArrayList<ServiceList>();
		if (bouquets != null && bouquets.size() != 0 && !force) {
			return bouquets;
		} else {
			AppController.log("Recreating bouquet list", false, false, false);

			try {
				String sortOrder = "_id";
				AppController.getInstance(context);

				// In verbose mode bouquets are ordered by their stored pos, otherwise by _id.
				if (AppController.isVerboseActive()) {
					sortOrder = "pos";
				}
				if (database != null) {
					String whereClause = null;
					if (!force) {
						if (pid != 0) {
							whereClause = "pid = " + pid;
						} else {
							whereClause = "pid IS NULL";
						}
					}
					Cursor c = database.query("bouquets", null, whereClause, null, null, null, sortOrder);

					try {
						c.moveToFirst();
						int idInd = c.getColumnIndex("_id");
						int nameInd = c.getColumnIndex("title");
						int posInd = c.getColumnIndex("pos");
						int bouquetIdInd = c.getColumnIndex("bouquetid");

						while (!c.isAfterLast()) {
							ServiceList sl = new ServiceList(AppController.getInstance(context).getMaxServices());
							sl.bouquetId = c.getString(bouquetIdInd);
							sl.version = c.getInt(posInd);
							// Duplicate titles within one read get " (2)", " (3)" and so on
							// through uniqueName, so names can serve as keys.
							sl.setBouquetName(uniqueName(c.getString(nameInd), output));
							// _id becomes position, which loadServices uses as the bqid of the
							// bouquet's services; pos becomes version.
							sl.position = c.getInt(idInd);
							if (!lightweight) {
								// forAll is passed as force, so a forced read also loads services
								// without a profile filter.
								sl.replaceServices(loadServices(pid, force, sortOrder, sl));
								sl.loaded = true;
							} else {
								sl.loaded = false;
							}
							output.add(sl);
							c.moveToNext();
						}
					} finally {
						c.close();
					}
				}
			} catch (Exception e) {
				// On any exception the bouquets read so far are returned without updating the
				// cache and without the saveLocations call at the end.
				AppController.logException("Exception in getBouquets", e);
				return output;
			}
		}
		ArrayList<ServiceList> output2 = new ArrayList(output);

		if (!force && !lightweight)
		{
			bouquets = new ArrayList();
			bouquets.addAll(output);
		}
		AppController.getInstance(context).saveLocations(null, "BOUQUETS_LOADED");
		return output2;
	}

	/**
	 * Recomputes timer.movie in two steps: first it clears the column, then sets 1 for timers
	 * whose title equals the title of some movie. Each statement's failure is logged and the
	 * transaction is still committed.
	 */
	public final void updateTimerMovieFlags() {
		AppController.log("DB Update TIMER Movie - Start", false, false, false);
		database.beginTransactionNonExclusive();
		try {
			database.execSQL("UPDATE timer"
					+ " SET movie = NULL "
					+ " WHERE timer.movie IS NOT NULL ");
		} catch (Exception e) {
			AppController.log(e.getMessage(), false, false, false);
		}
		try {
			database.execSQL("UPDATE timer"
					+ " SET movie = 1"
					+ " WHERE EXISTS (SELECT * FROM movies WHERE timer.title = movies.title)");
		} catch (Exception e) {
			AppController.log(e.getMessage(), false, false, false);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		AppController.log("DB Update TIMER Movie - End", false, false,false);
	}

	/**
	 * Cursor over the current profile's autotimers ordered by title; the caller closes it.
	 */
	public final Cursor getAutotimerCursor() {
		StringBuilder autoTimerQueryBuilder = new StringBuilder();
		if (Preferences.init(context).getOtherProfileId() != 0) {
			autoTimerQueryBuilder.append("pid");
			autoTimerQueryBuilder.append(" = ");
			autoTimerQueryBuilder.append(Preferences.init(context).getOtherProfileId());
		} else {
			autoTimerQueryBuilder.append("pid");
			autoTimerQueryBuilder.append(" IS NULL");
		}
		return database.query("autotimer", null, autoTimerQueryBuilder.toString(), null, null, null, "title");
	}

	/**
	 * Cursor over one bouquet's services in a profile, ordered by pos; moveService passes the
	 * bouquet's position as bouquetId.
	 */
	public final Cursor getServicesCursor(int bouquetId, int pid) {
		StringBuilder sb = new StringBuilder();
		if (pid != 0) {
			sb.append("pid = ");
			sb.append(pid);
		} else {
			sb.append("pid");
			sb.append(" IS NULL");
		}
		sb.append(" AND bqid = ");
		sb.append(bouquetId);
		String whereClause = sb.toString();
		return database.query("services", null, whereClause, null, null, null, "pos");
	}

	/**
	 * Cursor over a profile's bouquets ordered by pos; moveBouquet and findSelectedPosition walk
	 * it and close it.
	 */
	public final Cursor getBouquetsCursor(int pid) {
		StringBuilder sb = new StringBuilder();
		if (pid != 0) {
			sb.append("pid = ");
			sb.append(pid);
		} else {
			sb.append("pid");
			sb.append(" IS NULL");
		}
		return database.query("bouquets", null, sb.toString(), null, null, null, "pos");
	}

    public static DateFormatter cachedDateFormat = null;
    public static DateFormatter cachedDateFormatAlt = null;
    public static ArrayList cachedEntries = null;

    /**
     * Events of a bouquet; with currentOnly, the events running now plus one row for every service
     * without a current event.
     */
    public final Cursor queryBouquetEvents(String bouquet, boolean specialPidOnly, boolean currentOnly) {
        String columns = "e._id,e.timestamp,e.title,e.start,e.end,e.duration,e.currenttime,e.description,e.description_extended,e.serviceref,e.servicename,e.eventid,e.bouquet,e.nextevent_title,e.nextevent,e.sortorder,e.movie,e.sr,e.timer,e.pid,e.genre,s.pos";

        // "Movie" in any letter case is passed unchanged; other names go through
        // stripBouquetSuffix before they are bound.
        String bouquetArg = "Movie".equalsIgnoreCase(bouquet) ? bouquet : stripBouquetSuffix(bouquet);
        String select = "e.bouquet = ?";
        // Rows whose reference starts with 1:64: or 1:832:, or whose service name starts with
        // ####, ==== or ----, are left out.
        select += " AND e.serviceref NOT LIKE \"1:64:%\"  AND e.serviceref NOT LIKE \"1:832:%\"  AND e.servicename NOT LIKE \"####%\"  AND e.servicename NOT LIKE \"====%\"  AND e.servicename NOT LIKE '----%' ";
        // pid 999 marks a separate set of events: specialPidOnly reads only those, otherwise they
        // are excluded here.
        if (specialPidOnly)
            select += " AND e.pid = 999";
        else
            select += " AND (e.pid != 999 OR e.pid IS NULL)";

        if (database == null)
            return null;

        int pid = Preferences.init(context).getOtherProfileId();
        String pidJoin;
        String pidServices;
        // For a profile, services and events must carry its pid; for profile 0 a pid of 0 or NULL
        // counts. Both variants also admit events with pid 999 in the join.
        if (pid != 0) {
            pidJoin = "AND s.pid = " + pid + " AND (e.pid = " + pid + "  OR e.pid = 999) ";
            pidServices = "AND pid = " + pid + " ";
        } else {
            pidJoin = "AND (s.pid = 0 or s.pid IS NULL) AND (e.pid = 0 or e.pid IS NULL OR e.pid = 999) ";
            pidServices = "AND (pid = 0 or pid IS NULL) ";
        }

        String sql;
        String[] args;
        // currentOnly unions three parts and keeps one row per serviceref ordered by pos: events
        // running now without pid 999, running pid 999 events for services lacking such a row, and
        // an empty row for each remaining service of the bouquet, so services without a current
        // event still appear.
        if (currentOnly) {
            String now = "start <= '" + getDateTimeParser().format(new Date()) + "' AND end >= '"
                    + getDateTimeParser().format(new Date()) + "'";
            String current = "SELECT " + columns
                    + " FROM events e INNER JOIN services s on e.serviceref = s.serviceref AND e.bouquet = s.bouquet "
                    + pidJoin + " WHERE " + select + " AND " + now;
            // Replacing "e.pid = 999" turns each pid-999 alternative in pidJoin, and in select
            // with specialPidOnly, into "e.pid IS NULL". The later replacements of columns by
            // DISTINCT(e.serviceref) work only while columns appears verbatim in these strings.
            String withoutPid = current.replace("e.pid = 999", "e.pid IS NULL");

            sql = "SELECT _id,timestamp,title,start,end,duration,currenttime,description,description_extended,serviceref,servicename,eventid,bouquet,nextevent_title,nextevent,sortorder,movie,sr,timer,pid,genre,pos FROM ("
                    + withoutPid + " UNION " + current + " AND e.serviceref NOT IN ("
                    + withoutPid.replace(columns, "DISTINCT(e.serviceref)") + ")"
                    + " UNION SELECT _id,null,null,null,null,null,null,null,null,serviceref,servicename,null,bouquet,null,null,null,null,null,null,null,null,pos FROM services WHERE bouquet = ? "
                    + pidServices
                    + " AND servicename NOT LIKE \"####%\" AND servicename NOT LIKE \"====%\" AND servicename NOT LIKE '----%' AND serviceref NOT LIKE \"1:64:%\" AND serviceref NOT LIKE \"1:832:%\" AND serviceref NOT IN ("
                    + current.replace("e.pid = 999", "(e.pid IS NULL OR e.pid = 999)").replace(columns, "DISTINCT(e.serviceref)")
                    + ")" + ") group by serviceref ORDER BY POS ";
            // One argument per "?" in order: withoutPid, current, the withoutPid subquery, the
            // services bouquet and the last current subquery.
            args = new String[] { bouquetArg, bouquetArg, bouquetArg, stripBouquetSuffix(bouquet), bouquetArg };
        } else {
            // Without currentOnly every event of the bouquet that passes the filters is returned,
            // joined to its service for the pos ordering.
            sql = "SELECT e._id,e.timestamp,e.title,e.start,e.end,e.duration,e.currenttime,e.description,e.description_extended,e.serviceref,e.servicename,e.eventid,e.bouquet,e.nextevent_title,e.nextevent,e.sortorder,e.movie,e.sr,e.timer,e.pid,e.genre, s.pos FROM events e  INNER JOIN services s ON s.serviceref = e.serviceref AND s.bouquet = e.bouquet AND s.bouquet = e.bouquet "
                    + pidJoin + " WHERE " + select + " ORDER BY s.pos";
            args = new String[] { bouquetArg };
        }

        boolean debugLogging = AppController.getInstance(context).debugMode;
        return database.rawQuery(sql, args);
    }

    /**
     * Returns one row per service of the bouquet for the instant date: the running event from
     * view_events_overview, or a placeholder titled ***** for services without one. bqid is the
     * bouquet's index in controller.allBoxes, 0 when no box has its bouquetId, and rows are
     * limited to the current profile. On failure it logs, may rebuild the view and returns null.
     */
    public final Cursor queryEpgOverview(Date date, ServiceList bouquet, boolean excludeMovies) {
        try {

            AppController controller = AppController.getInstance(context);
            controller.loadBouquets(Preferences.init(context).getOtherProfileId(), true, true);

            int bouquetId = 0;
            boolean bouquetFound = false;
            // The loop counts boxes until the one with the same bouquetId; that count becomes the
            // bqid filter.
            for (ServiceList box : controller.allBoxes) {
                if (bouquet != null && bouquet.bouquetId != null && bouquet.bouquetId.equals(box.bouquetId)) {
                    bouquetFound = true;
                    break;
                }
                bouquetId++;
            }

            if (!bouquetFound) {
                String bouquetName = bouquet.bouquetName;
                bouquetId = 0;
            }

            // The instant is formatted with the stored pattern so it can be compared as text with
            // start and end.
            String dateStr = getDateTimeParserUtc().format(date);
            String selectString = "bqid=" + bouquetId + " AND ((start <= \"" + dateStr + "\" AND end > \"" + dateStr + "\") OR start IS NULL)";

            String pidAddString = "";
            String pidAddStringGlobal = "";
            int pid = Preferences.init(context).getOtherProfileId();
            // For profile 0 both the service pid and the event pid (pid_events) must be NULL;
            // otherwise both must equal the profile.
            if (pid == 0) {
                pidAddString = " AND pid IS NULL AND pid_events IS NULL ";
                pidAddStringGlobal = " AND pid IS NULL";
            } else {
                pidAddString = " AND pid = " + pid + " AND pid_events = " + pid;
                pidAddStringGlobal = " AND pid = " + pid;
            }

            selectString += pidAddString;
            // excludeMovies drops the 1:64: and 1:832: references from the event part only; the
            // placeholder part below does not filter them.
            if (excludeMovies)
                selectString += " AND serviceref NOT LIKE '1:64:%'  AND serviceref NOT LIKE '1:832:%' ";

            // UNION statement
            selectString += " UNION SELECT serviceref,pos,servicename,bqid,pid," +
                    "null as start," +
                    "null as end," +
                    "null as duration," +
                    "null as currenttime," +
                    "'*****' as title," +
                    "null as description," +
                    "null as eventid," +
                    "servicename," +
                    "bouquet," +
                    "null as nextevent_title," +
                    "null as description_extended," +
                    "null as nextevent," +
                    "null as sortorder," +
                    "_id," +
                    "serviceref," +
                    "null as pid_events," +
                    "null as movie," +
                    "null as timer," +
                    "null as genre " +
                    "FROM services WHERE services.bqid = \"" + bouquetId + "\" " + pidAddStringGlobal + " AND services.serviceref NOT IN " +
                    "(SELECT view_events_overview.serviceref FROM view_events_overview WHERE view_events_overview.bqid=" + bouquetId + " " + pidAddString + " AND ((view_events_overview.start <= \"" + dateStr + "\" AND view_events_overview.end > \"" + dateStr + "\") OR view_events_overview.start IS NULL))";

            // The selection already holds a UNION with a SELECT on services whose 24 columns
            // follow the view's column order, which the compound select requires. query appends
            // GROUP BY serviceref and the ORDER BY to the end of that statement.
            if (database != null) {

                return database.query("view_events_overview", null, selectString, null, "serviceref", null,
                        "pos ASC,serviceref DESC");
            } else {
                return null;
            }
        } catch (Exception e) {
            AppController.logException("Exception in getCursorEPGOverview()", e);
            // Recreate the overview view once after a failed query
            if (database != null) {
                // fix_db limits the view rebuild to one attempt; after it is set, later failures
                // are only logged.
                boolean fixed = Preferences.getInstance().getBoolean2("fix_db", false);

                if (!fixed) {
                    database.execSQL("DROP VIEW IF EXISTS view_events_overview");
                    database.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
                    Preferences.getInstance().setBoolean("fix_db", true);
                }
            }
        }
        return null;
    }

    /**
     * Returns rows of view_events_overview for the bouquet whose events overlap the range, plus
     * services without events, limited to the references in refs and to the profile's events. bqid
     * is the bouquet's index in allBoxes, the parsed bouquetId in verbose mode, or 0 without a
     * bouquet. Rows are ordered by start when any of three controller flags is set, otherwise by
     * _id. Errors are logged and give null.
     */
    public final Cursor queryEpgTimeline(Date start, Date end, ServiceList selBouquet, ArrayList refs) {
        AppController.log("DB: getCursorEPGTimeline START " + start + " - " + end, false, false, false);

        try {

            int bouquetId = 0;

            int pid = Preferences.init(context).getOtherProfileId();
            if (selBouquet != null) {
                AppController controller = AppController.getInstance(context);
                controller.loadBouquets(pid, true, true);
                for (ServiceList box : controller.allBoxes) {
                    if (selBouquet.bouquetId.equals(box.bouquetId)) {
                        if (AppController.getInstance(context).isVerboseActive())
                            bouquetId = Integer.parseInt(selBouquet.bouquetId);
                        AppController.log("Bouquet ID: " + bouquetId, false, false, false);
                        break;
                    }
                    bouquetId++;
                }
            }

            String sortOrder = (AppController.getInstance(context).dvbSecondFlag || AppController.getInstance(context).dvbFlag || AppController.getInstance(context).wakeLocked) ? "start" : "_id";

            String beginTime = getPlainDateTimeFormat().format(start);
            if (cachedFormatOther == null)
                cachedFormatOther = DateFormatter.forPattern("yyyy-MM-dd HH:mm:ss", germanLocale);
            String endTime = cachedFormatOther.format(end);

            // Overlap test: an event ending at or after the range start and starting at or before
            // the range end. Example: for 20:00 to 22:00, an event from 19:30 to 20:30 is
            // included; rows without a start are kept as well.
            String selectionString = "bqid=" + bouquetId + " AND ((end >= \"" + beginTime + "\" AND start <= \"" + endTime + "\") OR start IS NULL)";

            // advancedMode keeps events of every pid except 999; otherwise only the current
            // profile's events pass.
            if (AppController.instance != null && AppController.getInstanceWithoutContext().advancedMode)
                selectionString = "(pid_events IS NULL OR pid_events != 999) AND " + selectionString;
            else if (pid == 0)
                selectionString = "(pid_events IS NULL) AND " + selectionString;
            else
                selectionString = "(pid_events = " + pid + ") AND " + selectionString;

            // refs pass through joinQuotedStrings, which strips double quotes from each reference.
            selectionString += " AND serviceref IN (" + joinQuotedStrings(refs) + ")";

            if (database != null) {
                // view_events_overview
                Cursor c = database.query("view_events_overview", null, selectionString, null, null, null, sortOrder);
                AppController.log("DB: getCursorEPGTimeline END", false, false, false);
                return c;
            } else {
                return null;
            }

        } catch (Exception e) {
            AppController.logException("Exception in getCursorEPGTimeline()", e);
        }

        return null;
    }

    /**
     * Returns events of the bouquet, matched by name, that have not ended: for one service, or for
     * every row but the ***** placeholders when selService is null. Two controller flags admit
     * every pid but 999; otherwise only the current profile. genreSort orders by genre then start,
     * else nextEventSort by title then start, else by start. groupByTitle collapses rows by title,
     * or also by descriptions with groupByTitleDesc; without it, verbose mode groups by start.
     */
    public final Cursor queryEventsByService(ServiceItem selService, ServiceList selBouquet, boolean nextEventSort, boolean groupByTitle, boolean groupByTitleDesc, boolean primeTimeFilter, boolean genreSort) {
        String select = "bouquet=\"" + escapeSqlString(selBouquet.bouquetName) + "\" AND ";

        if (selService != null)
            select += "serviceref=\"" + escapeSqlString(stripBouquetSuffix(selService.getReference())) + "\" AND ";
        else
            select += "title !=\"*****\" AND ";

        // events
        select += "end" + " >= \"" + getDateTimeParser().format(new Date()) + "\"";

        if (AppController.getInstance(context).hdIconEnabled || AppController.getInstance(context).isTvhPlayerAlt) {
            select += " AND (pid != 999 OR pid IS NULL)";
        } else {
            if (Preferences.init(context).getOtherProfileId() == 0)
                select += " AND pid IS NULL ";
            else
                select += " AND pid = " + Preferences.init(context).getOtherProfileId() + " ";
        }

        // Prime time is in minutes since midnight: 1215 (20:15) by default, or the hour and minute
        // of the stored prime_time millis in the configured zone. Events are kept that start at or
        // before it and run past it, with duration in minutes as saveEpgEvents stores it. Example:
        // start 20:00 (1200) plus 90 minutes gives 1290 > 1215, so the event is kept.
        if (primeTimeFilter) {
            int primeTime = 1215;
            long pt = Preferences.init(AppController.getInstance(context).getContext(false)).getLong2("prime_time", 0L);
            if (pt > 0) {
                GregorianCalendar primeTimeCal = new GregorianCalendar();
                primeTimeCal.setTimeInMillis(pt);
                primeTimeCal.setTimeZone(AppController.getConfiguredTimeZone());
                primeTime = primeTimeCal.get(Calendar.HOUR_OF_DAY) * 60 + primeTimeCal.get(Calendar.MINUTE);
            }

            select += " AND ((strftime('%H',start) * 60) + strftime('%M',start) <= " + primeTime + ")" + " AND ((strftime('%H',start) * 60) + strftime('%M',start) + duration > " + primeTime + ") ";
        }

        String orderBy = "start";
        if (genreSort) {
            orderBy = "genre,start";
        } else if (nextEventSort) {
            orderBy = "title,start";
        }

        String groupBy = null;
        if (groupByTitle) {
            groupBy = "title";
            if (groupByTitleDesc)
                groupBy = "title,description,description_extended";
        } else if (AppController.getInstance(context).isVerboseActive()) {
            groupBy = "start";
        }

        if (database != null) {
            return database.query("events", null, select, null, groupBy, null, orderBy);
        } else {
            return null;
        }
    }

    /**
     * Searches movies by title, optionally also in the description columns, excluding
     * currentItem's file; currentItem is released first. recursive matches anywhere in the title,
     * otherwise only at its start, e.g. "Sun" then matches "Sunday" but not "Midsummer". orderBy
     * 1, 2, 3, 6 and 7 choose other orders; any other value sorts by title then time. groupBy
     * gives one row per title.
     */
    public final Cursor searchMovies(String searchText, EpgEvent currentItem, boolean recursive, boolean description, int orderBy, boolean groupBy) {
        if (currentItem != null) {
            currentItem.release();
        }

        String sortBy = "title,time";

        if (orderBy == 1) {
            sortBy = "title DESC,time";
        } else if (orderBy == 2) {
            sortBy = "time ASC";
        } else if (orderBy == 3) {
            sortBy = "time DESC";
        } else if (orderBy == 6) {
            sortBy = "servicename ASC,time";
        } else if (orderBy == 7) {
            sortBy = "servicename DESC,time";
        }

        searchText = escapeSqlString(searchText);

        StringBuilder sb = new StringBuilder();
        String searchStr = "title LIKE \"%" + searchText + "%\"";
        if (!recursive) {
            searchStr = "title LIKE \"" + searchText + "%\"";
        }

        sb.append("(" + searchStr);

        // The description columns are always matched anywhere, whatever recursive says.
        if (description) {
            sb.append(" OR " + "description" + " LIKE \"%" + searchText + "%\" OR " + "descriptionext" + " LIKE \"%" + searchText + "%\" ");
        }

        if (currentItem != null) {
            sb.append(") AND " + "file" + " != \"" + escapeSqlString(currentItem.filePath) + "\"");
        } else {
            sb.append(")");
        }

        String groupColumn = null;
        if (groupBy) {
            groupColumn = "title";
        }

        return database.query("movies", null, sb.toString(), null, groupColumn, null, sortBy);
    }

    public final Cursor queryMoviesFiltered(int sortBy, String location, String tags) {
        return queryMovies(location, sortBy, tags, Preferences.init(context).getOtherProfileId(), false, null);
    }

    /**
     * Builds and runs the movies query for one location, or all, and one profile through pid2. A
     * null location means movies without a location or in a location that is not disabled.
     * filenameFilter is matched against tags as a whole space-separated word. sortBy picks one of
     * 12 orders. restrictEnabled groups by grouptitle: with groupTitle it returns that group's
     * rows, without it one row per group with its count and summed size.
     */
    public final Cursor queryMovies(String location, int sortBy, String filenameFilter, int pid, boolean restrictEnabled, String groupTitle) {
        Cursor c = null;
        if (location == null)
            AppController.log("CURSOR Movies ALL", false, false, false);
        else
            AppController.log("CURSOR Movies: " + location, false, false, false);

        String sortOrder = "";
        if (sortBy == 0) {
            sortOrder = "title ASC, description";
        } else if (sortBy == 1) {
            sortOrder = "title DESC, description";
        } else if (sortBy == 2) {
            sortOrder = "time ASC";
        } else if (sortBy == 3) {
            sortOrder = "time DESC";
        } else if (sortBy == 4) {
            sortOrder = "size ASC";
        } else if (sortBy == 5) {
            sortOrder = "size DESC";
        } else if (sortBy == 6) {
            sortOrder = "servicename ASC";
        } else if (sortBy == 7) {
            sortOrder = "servicename DESC";
        } else if (sortBy == 8) {
            sortOrder = "length ASC";
        } else if (sortBy == 9) {
            sortOrder = "length DESC";
        } else if (sortBy == 10) {
            sortOrder = "seenpercent ASC";
        } else if (sortBy == 11) {
            sortOrder = "seenpercent DESC";
        }

        String pidAddString;
        if (pid != 0) {
            pidAddString = "pid2 = " + pid;
        } else {
            pidAddString = "pid2 IS NULL";
        }

        String selection;
        if (location != null) {
            location = escapeSqlString(location);

            selection = pidAddString + " AND location = \"" + location + "\"";
        } else {
            // Locations are disabled through rows of the locations table with enabled = 0, matched
            // by title.
            selection = pidAddString + " AND (" + "location" + " IS NULL OR " + "location" + " NOT IN (SELECT title FROM locations WHERE enabled = 0)) ";
        }

        if (filenameFilter != null && filenameFilter.length() > 0) {
            // The four tests cover the word alone, first, last or in the middle. Example: tags
            // "news sport" match "sport" through LIKE "% sport".
            selection += " AND (" + "tags" + " = \"" + escapeSqlString(filenameFilter) + "\" OR " + "tags" + " LIKE \"" + escapeSqlString(filenameFilter) + " %\" OR " + "tags" + " LIKE \"% " + escapeSqlString(filenameFilter) + "\" OR " + "tags" + " LIKE \"% " + escapeSqlString(filenameFilter) + " %\")";
        }


        String sql;
        if (restrictEnabled) {
            if (groupTitle != null) {
                // The group title sits in a single-quoted literal, so its single quotes are
                // doubled first.
                sql = "SELECT movies.*, 1 as groupCount FROM movies WHERE " + selection + " AND " + "grouptitle" + " = '" + escapeSqlString(groupTitle.replace("'", "''")) + "' ORDER BY " + sortOrder;
            } else {
                // SUM(size) replaces the size column in grouped rows, so totalSizeGb over such a
                // cursor adds up group totals.
                sql = "SELECT movies.*, COUNT(grouptitle) as groupCount, SUM(size) as size FROM movies WHERE " + selection + " GROUP BY " + "grouptitle" + " ORDER BY " + sortOrder;
            }
        } else {
            sql = "SELECT * FROM movies WHERE " + selection + " ORDER BY " + sortOrder;
        }

        c = database.rawQuery(sql, null);

        return c;
    }

    /**
     * Replaces a profile's locations with the given list in one transaction, numbering _id from 0.
     * Each path gets a trailing slash, and that change is written back into the Location objects.
     */
    public final void replaceLocations(int pid, List<Location> locations) {
        database.beginTransactionNonExclusive();

        database.delete("locations", pid != 0 ? "pid = " + pid : "pid IS NULL", null);

        ArrayList<ContentValues> values = new ArrayList<ContentValues>();

        int i = 0;
        for (Location location : locations) {

            ContentValues cv = new ContentValues();
            cv.put("_id", i);

            if (location.path != null && !location.path.endsWith("/"))
                location.path += "/";

            cv.put("title", location.path);
            cv.put("name", "");
            cv.put("enabled", location.enabled);
            if (pid != 0)
                cv.put("pid", pid);
            values.add(cv);
            i++;
        }

        for (ContentValues cv : values) {
            database.insert("locations", null, cv);
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }


	public SQLiteDatabase db;

	/**
	 * Reads the services whose bqid equals currBouquet.position, ordered by sort, and marks the
	 * bouquet loaded. forAll drops the pid filter. Rows without a reference are skipped. Single
	 * quotes in altserviceref become double quotes, reversing the swap saveBouquetsAndServices
	 * makes when storing it.
	 */
	public final ArrayList<ServiceItem> loadServices(int pid, boolean forAll, String sort, ServiceList currBouquet) {
		String logListName = currBouquet.bouquetName;
		String where = "bqid" + " = " + currBouquet.position;

		if (!forAll) {
			if (pid != 0)
				where = where + " AND pid = " + pid;
			else
				where += " AND " + "pid" + " IS NULL";
		}

		Cursor c = db.query("services", null, where, null, null, null, sort);
		try {
			c.moveToFirst();

			ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
			ServiceItem service;
			while (!c.isAfterLast()) {
				service = new ServiceItem();
				service.setServiceName(c.getString(c.getColumnIndex("servicename")));
				service.setReference(c.getString(c.getColumnIndex("serviceref")));
				service.imageUrl = c.getString(c.getColumnIndex("epgurl"));
				service.parentRef = c.getString(c.getColumnIndex("piconurl"));
				service.listIndex =  c.getInt(c.getColumnIndex("pos"));
				service.name = c.getString(c.getColumnIndex("svcid"));

				String alt = c.getString(c.getColumnIndex("altserviceref"));
				if (alt != null)
					alt = alt.replace("'", "\"");

				service.provider = alt;

				if (service.getReference() != null)
					services.add(service);

				c.moveToNext();
			}

			services.size();
			currBouquet.loaded = true;
			return services;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Cursor over providers or, in profile mode, the services of one provider (its prov_id, or
	 * NULL without a bouquet), filtered by profile, radio flag and a title prefix and ordered by
	 * _id. The filter goes through escapeSqlString, so a null filter gives an empty prefix that
	 * matches any non-null title.
	 */
	public final Cursor queryProviderServices(boolean isProfileMode, boolean isRadioBouquet, int activeBqPid, String filter, ServiceItem activeBouquet) {
		String where;

		if (activeBqPid != 0)
			where = "pid = " + activeBqPid;
		else
			where = "pid IS NULL";

		where += " AND radio = " + (isRadioBouquet ? 1 : 0);

		where += " AND title LIKE \"" + escapeSqlString(filter) + "%\"";

		Cursor serviceCursor;

		if (isProfileMode) {
			if (activeBouquet != null)
				where += " AND prov_id = " + activeBouquet.providerId;
			else
				where += " AND prov_id IS NULL ";

			serviceCursor = db.query("provider_services", null, where, null,
					null, null, "_id");
		} else {
			serviceCursor = db.query("provider", null, where, null,
					null, null, "_id");
		}

		return serviceCursor;
	}

	/**
	 * Rewrites a profile's bouquet order. It reads the bouquets by pos, puts item in place of the
	 * row with its bouquetId, moves item to toPosition, renumbers version from 0 and replaces the
	 * profile's bouquet rows with the new order in one transaction. A row whose _id was already
	 * written in this pass is skipped and logged.
	 */
	public final void moveBouquet(ServiceList item, int toPosition, int activeBqPid) {
		ServiceList bqItem;
		ArrayList<ServiceList> bqList = new ArrayList<>();

		Cursor c = getBouquetsCursor(activeBqPid);
		try {
			c.moveToFirst();

			while (!c.isAfterLast()) {
				bqItem = new ServiceList(AppController.getInstance(context).getMaxServices());
				bqItem.position = c.getInt(c.getColumnIndex("_id"));
				bqItem.bouquetId = c.getString(c.getColumnIndex("bouquetid"));
				bqItem.version = c.getInt(c.getColumnIndex("pos"));
				bqItem.setBouquetName(c.getString(c.getColumnIndex("title")));

				if (bqItem.bouquetId.equals(item.bouquetId)) {
					bqList.add(item);
				} else {
					bqList.add(bqItem);
				}

				c.moveToNext();
			}
		} finally {
			c.close();
		}

		bqList.remove(item.version);
		bqList.add(toPosition, item);
		int i = 0;
		for (ServiceList item2 : bqList) {
			item2.version = i++;
		}

		String sql = "";
		if (bqList.size() > 0) {
			db.beginTransactionNonExclusive();

			if (activeBqPid != 0) {
				sql = "pid = " + activeBqPid;
			} else
				sql = "pid IS NULL";

			db.delete("bouquets", sql, null);

			ContentValues values;
			ArrayList<ContentValues> insertData = new ArrayList<ContentValues>();
			ArrayList<Integer> usedIds = new ArrayList<Integer>();

			for (ServiceList bouquet : bqList) {
				if (!usedIds.contains(bouquet.position)) {
					values = new ContentValues();
					usedIds.add(bouquet.position);
					values.put("_id", bouquet.position);
					values.put("pos", bouquet.version);
					values.put("bouquetid", bouquet.bouquetId);
					values.put("title", bouquet.bouquetName);

					if (activeBqPid != 0)
						values.put("pid", activeBqPid);

					insertData.add(values);
				} else {
					AppController.log(
							"Ignoring duplicate bouquet id: " + bouquet.position,
							false, false, false);
				}
			}

			for (ContentValues row : insertData) {
				db.insert("bouquets", null, row);
			}

			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Rewrites one bouquet's service order. The row with activeService's reference is replaced by
	 * activeService, which takes its newServiceName and the bouquet's name; it is moved to
	 * toPosition, the list is renumbered from 0, and the bouquet's rows for the profile are
	 * deleted and inserted again in one transaction.
	 */
	public final void moveService(int toPosition, int activeBqPid, ServiceList actBouquet, ServiceItem activeService) {
		ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
		ServiceItem mService;

		Cursor c = getServicesCursor(actBouquet.position, activeBqPid);

		try {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				mService = new ServiceItem();
				mService.setServiceName(c.getString(c.getColumnIndex("servicename")));
				mService.listIndex = c.getInt(c.getColumnIndex("pos"));
				mService.version = c.getInt(c.getColumnIndex("bqid"));
				mService.bouquetRef = c.getString(c.getColumnIndex("bouquet"));
				mService.setReference(c.getString(c.getColumnIndex("serviceref")));
				mService.provider = c.getString(c.getColumnIndex("altserviceref"));

				if (activeService.getReference().equals(mService.getReference())) {
					activeService.bouquetRef = actBouquet.bouquetName;
					activeService.setServiceName(activeService.newServiceName);
					services.add(activeService);
				} else {
					services.add(mService);
				}

				c.moveToNext();
			}

		} finally {
			c.close();
		}

		services.remove(activeService.listIndex);
		services.add(toPosition, activeService);

		int i = 0;
		for (ServiceItem service : services) {
			service.listIndex = i;
			i = i + 1;
		}

		int bouquetKey = actBouquet.position;
		ContentValues values;

		ArrayList<ContentValues> insertList;
		if (services.size() > 0) {
			db.beginTransactionNonExclusive();
			String sql = "";

			if (activeBqPid != 0)
				sql = "pid = " + activeBqPid;
			else
				sql = "pid IS NULL";

			sql += " AND bqid = " + bouquetKey;

			db.delete("services", sql, null);

			insertList = new ArrayList<ContentValues>();
			for (ServiceItem aService : services) {
				values = new ContentValues();

				values.put("bqid", bouquetKey);
				values.put("pos", aService.listIndex);
				values.put("altserviceref", aService.provider);
				values.put("servicename", aService.serviceName);
				values.put("bouquet", aService.bouquetRef);
				values.put("serviceref", aService.getReference());

				if (activeBqPid != 0)
					values.put("pid", activeBqPid);

				insertList.add(values);
			}

			for (ContentValues row : insertList) {
				db.insert("services", null, row);
			}

			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Saved search requests of the profile returned by Preferences.forContext(...).getProfileId(),
	 * ordered by title; getSearchRequests reads and closes this cursor.
	 */
	public final Cursor querySearchRequests() {
		String where = Preferences.forContext(context).getProfileId() != 0 ? "pid = "
				+ Preferences.forContext(context).getProfileId() : "pid IS NULL";

		Cursor searchRequestCursor = db.query("searchrequests",
				null,//columns,
				where, null, null, null,
				"title");

		return searchRequestCursor;
	}

	/**
	 * Deletes one service, matched by profile, bqid and reference, in its own transaction.
	 */
	public final void deleteService(int bouquetKey, int activeBqPid, String serviceRef) {
		String sql = "";

		if (activeBqPid != 0)
			sql = "pid = " + activeBqPid;
		else
			sql = "pid IS NULL";

		sql += " AND bqid = " + bouquetKey + " AND serviceref = \"" + escapeSqlString(serviceRef) + "\"";

		db.beginTransactionNonExclusive();
		db.delete("services", sql, null);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Timers ordered by the tab's sort mode, by start for an unknown mode. Normally enabled timers
	 * that have not ended; with hdIconEnabled the filter becomes state = 2 instead. dvbSecondFlag
	 * or wakeLocked adds state >= 0, and the profile condition comes last.
	 */
	public final Cursor queryTimers(int sortingInTabs) {
		String orderBy = "title";

		switch (sortingInTabs) {
		case 1:
			orderBy = "start DESC";
			break;
		case 2:
			orderBy = "title";
			break;
		case 3:
			orderBy = "title DESC";
			break;
		case 4:
			orderBy = "servicename,title";
			break;
		case 5:
			orderBy = "servicename DESC,title";
			break;
		default:
			orderBy = "start";
		}

		String sql = "disabled = 0  AND end > \"" + getDateTimeParser().format(new Date()) + "\"";

		if (AppController.getInstance(context).hdIconEnabled) {
			sql = "state = 2";
		}

		if (!AppController.getInstance(context).dvbSecondFlag) {
			if (AppController.getInstance(context).wakeLocked) {
				sql += " AND state >= 0";
			}
		} else {
			sql += " AND state >= 0";
		}

		if (Preferences.forContext(context).getProfileId() == 0){
			sql += " AND " + "pid" + " IS NULL";
		}else {
			sql += " AND pid = " + Preferences.forContext(context).getProfileId();
		}
		Cursor c = db.query("timer", null, sql, null, null, null, orderBy);
		c.getCount();
		return c;
	}

	/**
	 * Sets a new title on the profile's bouquet row whose bouquetid equals bqName; the id column
	 * is compared, not the displayed title.
	 */
	public final void renameBouquet(int activeBqPid, String bqName, String newName) {
		String sql = "";

		if (activeBqPid != 0) {
			sql = "pid = " + activeBqPid;
		} else {
			sql = "pid IS NULL";
		}

		sql += " AND bouquetid = \"" + escapeSqlString(bqName) + "\"";

		ContentValues values = new ContentValues();
		values.put("title", newName);

		db.beginTransactionNonExclusive();
		db.update("bouquets", values, sql, null);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Finds enabled timers of the profile that overlap the event: covering it, starting inside it
	 * or ending inside it, all with inclusive bounds. A timer with the event's service and start
	 * is left out. Example: for 20:00 to 21:00 a timer from 20:30 to 22:00 matches, and so does
	 * one ending at exactly 20:00.
	 */
	public final Cursor queryConflictingTimers(EpgEvent epglistItem) {
		String start = getDateTimeParser().format(epglistItem.startTime);
		String end = getDateTimeParser().format(epglistItem.endTime);
		String serviceRef = epglistItem.getServiceRef();

		String where = "disabled = 0 AND (("
				+ "start <= \"" + start + "\" AND "
				+ "end >= \"" + end + "\"" + ") OR ("
				+ "start >= \"" + start + "\" AND "
				+ "start <= \"" + end + "\"" + ") OR ("
				+ "end >= \"" + start + "\" AND "
				+ "end <= \"" + end + "\")" + ")";

		where +=" AND (serviceref != \"" + escapeSqlString(serviceRef) + "\" OR "
				+ "start != \"" + start + "\")";

		if (Preferences.forContext(context).getProfileId() == 0){
			where+= " AND " + "pid" + " IS NULL";
		}else {
			where+= " AND pid = " + Preferences.forContext(context).getProfileId();
		}

		Cursor c = db.query("timer", null, where, null, null, null, "start");
		return c;
	}

	/**
	 * Sets servicename on the service row matched by profile, bqid and reference.
	 */
	public final void renameService(int bouquetKey, int activeBqPid, String serviceRef, String value) {
		String sql = "";

		if (activeBqPid != 0) {
			sql = "pid = " + activeBqPid;
		} else {
			sql = "pid IS NULL";
		}

		sql += " AND bqid = " + bouquetKey;

		sql += " AND serviceref = \"" + escapeSqlString(serviceRef) + "\"";

		ContentValues values = new ContentValues();
		values.put("servicename", value);

		db.beginTransactionNonExclusive();
		db.update("services", values, sql, null);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Sets enabled to 1 or 0 on the locations whose title is in paths, adding the trailing slash
	 * under which locations are stored. An empty list changes nothing.
	 */
	public final void setLocationsEnabled(ArrayList<String> paths,
			boolean enabled) {
		ContentValues values = new ContentValues();
		StringBuilder sql = new StringBuilder();

		if (paths.size() > 0) {
			StringBuilder pathsString = new StringBuilder();

			for (String path : paths) {
				if (path != null && !path.endsWith("/"))
					path = path + "/";

				if (pathsString.length() == 0)
					pathsString = new StringBuilder("\"" + escapeSqlString(path) + "\"");
				else {
					pathsString.append(",");
					pathsString.append("\"");
					pathsString.append(escapeSqlString(path));
					pathsString.append("\"");
				}

			}

			sql = new StringBuilder("title IN (" + pathsString + ")");

			if (enabled)
				values.put("enabled", 1);
			else
				values.put("enabled", 0);

			db.beginTransactionNonExclusive();
			db.update("locations", values, sql.toString(), null);
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Searches enabled timers that have not ended. A term starting with "Autotimer:" selects
	 * timers whose autotimer column equals the rest of the term. Otherwise the title is matched
	 * anywhere with showMatchesInDescription, or at its start without it. Sorting follows the tab
	 * mode, by start when the mode is unknown, and groupByTitle gives one row per title.
	 */
	public final Cursor queryTimerSearch(int sortingInTabs, String term, boolean showMatchesInDescription, boolean showFinishedDates,
										 boolean groupByTitle) {
		String nowat = getDateTimeParser().format(new Date());
		String escapedTerm = escapeSqlString(term);

		StringBuilder where = new StringBuilder();

		if (escapedTerm != null && escapedTerm.startsWith("Autotimer:")) {
			where.append("disabled = 0 " + " AND end"
					+ " > \"" + nowat + "\" ");

			where.append(" AND autotimer=\""
					+ escapedTerm.replace("Autotimer:", "") + "\" ");
		} else {
			String titleOp = " LIKE \"%" + escapedTerm + "%\"";

			if (!showMatchesInDescription) {
				titleOp = " LIKE \"" + escapedTerm + "%\"";
			}

			where.append("disabled = 0 " + " AND end"
					+ " > \"" + nowat + "\" ");

			where.append(" AND (title" + titleOp + " ");

			// showFinishedDates also extends the search to the description columns
			if (showFinishedDates) {
				where.append(" OR "
						+ "description LIKE \"%" + escapedTerm + "%\" OR description_extended"
						+ " LIKE \"%" + escapedTerm + "%\" ");
			}

			where.append(")");
		}

		String orderBy = "title,start";
		switch (sortingInTabs) {
		case 1:
			orderBy = "start DESC";
			break;
		case 2:
			orderBy = "title,start";
			break;
		case 3:
			orderBy = "title DESC,start";
			break;
		case 4:
			orderBy = "servicename,start";
			break;
		case 5:
			orderBy = "servicename DESC,start";
			break;
		default:
			orderBy = "start";
		}

		String groupBy = null;

		if (groupByTitle) {
			groupBy = "title";
		}

		Cursor c = db.query("timer", null, where.toString(), null, groupBy,
				null, orderBy);

		return c;
	}

	/**
	 * Replaces the whole autotimer table with mList, writing pid only when activeBqPid is not 0,
	 * then refreshes the autotimer link flags.
	 */
	public final void saveAutoTimers(int activeBqPid, ArrayList<AutoTimer> mList) {
		db.beginTransactionNonExclusive();
		db.delete("autotimer", null, null);

		ArrayList<ContentValues> insertList = new ArrayList<ContentValues>();

		for (AutoTimer item : mList) {
			ContentValues values = new ContentValues();
			fillTimerValues(item, values, activeBqPid);
			insertList.add(values);
		}

		for (ContentValues row : insertList) {
			db.insert("autotimer", null, row);
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		updateAutotimerLinks();
	}

	/**
	 * Moves one movie to another location
	 *
	 * @return the new fully qualified filepath
	 */
	public final String moveMovie(String filePath, String toDir) {
		db.beginTransactionNonExclusive();
		ContentValues values = new ContentValues();

		// Keeps the file name after the last "/": "/hdd/movie/a.ts" moved to "/hdd/old" becomes
		// "/hdd/old/a.ts". A path without "/" is used whole.
		int pos = filePath.lastIndexOf("/");
		String fileName = filePath.substring(pos + 1);

		String servicereffile = fileName;

		if (!toDir.endsWith("/")) {
			toDir = toDir + "/";
		}

		String newFile = toDir + servicereffile;

		values.put("file", newFile);
		values.put("location", toDir);
		// The moved row's pid is set to 0.
		values.put("pid", 0);

		db.update("movies", values, "file = \""
				+ escapeSqlString(filePath) + "\"", null);
		db.setTransactionSuccessful();
		db.endTransaction();

		return newFile;
	}

	/**
	 * Writes bouquets and their services for a profile: loads unloaded bouquets, renames name
	 * clashes, deletes old rows in one transaction, then inserts through insertRows. clearTables
	 * limits the delete to the listed bouquet ids and numbers new bouquets from MAX(_id) + 1;
	 * otherwise every bouquet and service of the profile is deleted and numbering starts at 0. In
	 * verbose mode _id and bqid come from the parsed bouquetId.
	 */
	public final synchronized void saveBouquetsAndServices(int activeBqPid, List<ServiceList> bouquetList, boolean clearTables, boolean writeStatus) {
		ArrayList<String> usedNames = new ArrayList<>();
		for (ServiceList mBouquet : bouquetList) {
			if (!mBouquet.loaded)
				mBouquet.loadServices();

			// rename conflicting bouquets to avoid db conflicts
			if (usedNames.contains(mBouquet.bouquetName.toUpperCase())) {
				String startName = mBouquet.bouquetName;
				String newName = startName;

				int count = 2;
				while (usedNames.contains(newName.toUpperCase())) {
					newName = startName + " (" + count + ")";
					count++;
				}

				mBouquet.setBouquetName(newName);
			}

			usedNames.add(mBouquet.bouquetName.toUpperCase());
		}

		if (bouquetList.size() > 0) {
			boolean useBouquetIds = AppController.getInstance(context).isVerboseActive();

			AppController.log(
					"saveBouquetsAndServicesToDatabase", false, false, false);

			db.beginTransactionNonExclusive();

			try {
				String where = "";
				String sql;

				if (activeBqPid != 0)
					where = "pid = " + activeBqPid;
				else
					where = "pid IS NULL";

				if (clearTables) {
					ArrayList<Integer> usedBqIds = new ArrayList<Integer>();
					for (ServiceList bq : bouquetList) {
						// bouquetId must be an integer string; a NumberFormatException here is
						// caught below and logged, and no rows are deleted.
						if (!usedBqIds.contains(Integer.valueOf(bq.bouquetId))) {
							usedBqIds.add(Integer.valueOf(bq.bouquetId));
						}
					}

					sql = where
							+ " AND bouquetid IN("
							+ joinIds(usedBqIds, true) + ")";

					where = where + " AND bqid IN(" + joinIds(usedBqIds, false) + ")";

					AppController.log(
							"saveBouquetsAndServicesToDatabase deleting bqs: " + joinIds(usedBqIds, false),
							false, false, false);
				} else {
					sql = where;
				}

				int delBqs = db.delete("bouquets", sql, null);

				// The services delete uses where, which clearTables has limited by bqid.
				int delSvcs = db.delete("services", where, null);

				AppController.log(
						"saveBouquetsAndServicesToDatabase deleted bqs " + delBqs + " / svcs " + delSvcs + " SQL: " + sql,
						false, false, false);
			} catch (Exception e) {
				AppController.logException("Exception saveBouquetsAndServicesToDatabase", e);
			} finally {
				// The transaction is committed even after a logged exception.
				db.setTransactionSuccessful();
				db.endTransaction();
			}

			int maxBouquetId = 0;
			if (clearTables) {
				// Numbering above the highest _id keeps new bouquet ids apart from rows that
				// remain.
				maxBouquetId = queryMax("_id", "bouquets");
				maxBouquetId = maxBouquetId + 1;
			}

			ContentValues values;
			ArrayList<ContentValues> insertList = new ArrayList<ContentValues>();
			int svcCount = 0;
			int svcPos = 0;
			ArrayList<ContentValues> insertListServices = new ArrayList<ContentValues>();
			ArrayList<ServiceItem> services = null;
			boolean isSkipService = false;

			for (ServiceList mBouquet : bouquetList) {
				svcPos = 0;

				values = new ContentValues();
				int id = maxBouquetId;
				if (useBouquetIds && mBouquet.bouquetId != null)
					id = Integer.parseInt(mBouquet.bouquetId);

				values.put("_id", id);
				values.put("pos", mBouquet.version);
				values.put("bouquetid", mBouquet.bouquetId);
				values.put("title", mBouquet.bouquetName);

				if (activeBqPid != 0)
					values.put("pid", activeBqPid);

				insertList.add(values);
				services = mBouquet.getServices();

				for (ServiceItem service : services) {
					isSkipService = false;

					// skip already added service markers
					if (service.serviceRef != null && service.serviceRef.startsWith("1:832:")) {
						isSkipService = true;
					}

					// do not add empty services
					if (service.serviceName == null
							|| service.serviceName.equals("<n/a>")
							|| service.serviceName.equals("-")
							|| service.serviceName.equals("{name-not-set}")
							|| service.serviceName.trim().length() == 0) {
						isSkipService = true;
					}

					if (!isSkipService) {
						values = new ContentValues();
						values.put("pos", svcPos);

						if (useBouquetIds)
							values.put("bqid", Integer.parseInt(mBouquet.bouquetId));
						else
							values.put("bqid", maxBouquetId);

						if (activeBqPid != 0)
							values.put("pid", activeBqPid);

						values.put("bouquet", mBouquet.bouquetName);
						values.put("servicename", service.serviceName);
						values.put("serviceref", service.getReference());
						String alt = null;
						// Double quotes in the alternative reference are stored as single quotes;
						// loadServices swaps them back.
						if (service.provider != null)
							alt = service.provider.replace("\"", "'");

						values.put("altserviceref", alt);
						values.put("epgurl", service.imageUrl);
						values.put("svcid", service.name);
						values.put("piconurl", service.parentRef);
						insertListServices.add(values);

						// Placeholders (EpgEvent.isPlaceholder) do not advance pos, so they share
						// the pos of the next real service.
						if (!EpgEvent.isPlaceholder(service.getReference(), service.serviceName))
							svcPos++;

						svcCount++;

						// write services in batches of 100
						if (insertListServices.size() >= 100) {
							// writeStatus passes 100 and the PROGRESS_SAVE_SERVICES tag to
							// saveLocations for each batch.
							if (writeStatus)
								(AppController.getInstance(context)).saveLocations(100,
										"PROGRESS_SAVE_SERVICES");
							insertRows("services", insertListServices);
							AppController.log(
									"saveBouquetsAndServicesToDatabase finished svcs "
											+ insertListServices.size(), false,
									false, false);
							insertListServices.clear();
						}
					}
				}

				maxBouquetId = maxBouquetId + 1;
			}

			// Bouquet rows are inserted after all service rows; each insertRows call runs in its
			// own transaction.
			insertRows("bouquets", insertList);
			insertRows("services", insertListServices);

			AppController.log(
					"saveBouquetsAndServicesToDatabase finished bqs "
							+ insertList.size() + " svcs " + svcCount,
					false, false, false);

		}
	}

	/**
	 * Saves one cover to the db
	 */
	public final void saveCover(String servicereffile, Bitmap mp3cover) {
		// Compresses the cover to PNG at quality 100 and stores it on the movie whose
		// servicereffile matches; a null bitmap clears the cover. With check_use_cover_hq a row is
		// also added to the cover table. The bitmap is recycled afterwards, so the caller must not
		// draw it again.
		db.beginTransaction();
		ContentValues values = new ContentValues();
		byte[] coverByteArray = null;
		if (mp3cover != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			mp3cover.compress(Bitmap.CompressFormat.PNG, 100, stream);
			coverByteArray = stream.toByteArray();
		}

		values.put("cover", coverByteArray);

		db.update("movies", values,
				"servicereffile = ?",
				new String[] { stripBouquetSuffix(servicereffile) });

		boolean saveHqCovers = Preferences.getInstance().getBoolean2("check_use_cover_hq", false);

		if (saveHqCovers) {
			ContentValues values2 = new ContentValues();

			values2.put("serviceref", stripBouquetSuffix(servicereffile));
			values2.put("coverhq", coverByteArray);

			db.insert("cover", null, values2);
		}

		db.setTransactionSuccessful();
		db.endTransaction();

		if (mp3cover != null && !mp3cover.isRecycled())
			mp3cover.recycle();
	}

   public static DateFormatter titleFormatter = null;
   public static DateFormatter eventDateFormatter = null;
   public static DateFormatter zonedDateFormatter = null;
   public static Integer cachedTotal = null;
   public HashSet pendingIds;

   /**
    * Empties bouquets and services for every profile in one transaction.
    */
   public final void clearBouquetsAndServices() {
      SQLiteDatabase database = this.database;
      database.beginTransactionNonExclusive();
      database.delete("bouquets", null, null);
      database.delete("services", null, null);
      database.setTransactionSuccessful();
      database.endTransaction();
   }

   /**
    * Replaces a service's player settings. The old row is deleted, and a new one is inserted only
    * when some setting differs from its default: aspect other than 0 or -1, audio, subtitle, hw or
    * delay other than -1, or a player. Example: aspect 0, player null and -1 elsewhere store
    * nothing, so the service falls back to defaults.
    */
   public final void saveDefaultService(ChannelSettings settings) {
      SQLiteDatabase database = this.database;
      database.beginTransactionNonExclusive();

      try {
         database.delete("default_services", "serviceref = ?", new String[]{stripBouquetSuffix(settings.serviceRef)});
         // Only services that differ from the defaults are stored
         if (settings.aspect != 0 && settings.aspect != -1 || settings.audio != -1 || settings.subtitle != -1 || settings.player != null || settings.hw != -1 || settings.delay != -1) {
            ContentValues values = new ContentValues();
            values.put("serviceref", settings.serviceRef);
            values.put("aspect", settings.aspect);
            values.put("audio", settings.audio);
            values.put("subtitle", settings.subtitle);
            values.put("player", settings.player);
            values.put("hw", settings.hw);
            values.put("delay", settings.delay);
            database.insert("default_services", null, values);
         }
      } finally {
         database.setTransactionSuccessful();
         database.endTransaction();
      }
   }

   /**
    * Inserts a downloads row built by toContentValues and logs the new row id, which
    * SQLiteDatabase.insert reports as -1 on failure.
    */
   public final void insertDownload(Counter download) {
      ContentValues values = toContentValues(download);
      SQLiteDatabase database = this.database;
      database.beginTransactionNonExclusive();
      long rowId = database.insert("downloads", null, values);
      database.setTransactionSuccessful();
      database.endTransaction();
      StringBuilder message = new StringBuilder();
      message.append("Added download to database ");
      message.append(rowId);
      AppController.log(message.toString(), false, false, false);
   }

   /**
    * Returns the pos of the first bouquet of profile type whose ServiceList reports radio once its
    * name is set, or -1 when none does.
    */
   public final int findSelectedPosition(int type) {
      Cursor cursor = this.getBouquetsCursor(type);

      try {
         cursor.moveToFirst();

         while (!cursor.isAfterLast()) {
            ServiceList bouquet = new ServiceList(AppController.getInstance(this.context).getMaxServices());
            bouquet.version = cursor.getInt(cursor.getColumnIndex("pos"));
            bouquet.setBouquetName(cursor.getString(cursor.getColumnIndex("title")));
            if (bouquet.radio) {
               return bouquet.version;
            }

            cursor.moveToNext();
         }

         return -1;
      } finally {
         cursor.close();
      }
   }

   /**
    * Replaces the search table's rows for bouquet, or all rows when bouquet is null, with events.
    * Duration is stored in whole minutes, e.g. 5400 seconds become 90. The next event's id and
    * title are stored only when the id is numeric and not "none".
    */
   public final void saveSearchEvents(String bouquet, List events) {
      SQLiteDatabase database = this.database;
      database.beginTransactionNonExclusive();
      String selection;
      if (bouquet != null) {
         selection = new StringBuilder("bouquet = \"").append(escapeSqlString(bouquet)).append("\"").toString();
      } else {
         selection = null;
      }

      database.delete("search", selection, null);
      Date now = new Date();
      ArrayList<ContentValues> rows = new ArrayList<>();

      for (EpgEvent event : (List<EpgEvent>) events) {
         ContentValues values = new ContentValues();
         values.put("timestamp", getDateTimeParser().format(now));
         values.put("eventid", event.eventId);
         if (event.start != null) {
            values.put("start", getDateTimeParser().format(event.start));
         }

         if (event.end != null) {
            values.put("end", getDateTimeParser().format(event.end));
         }

         values.put("duration", event.duration / 60);
         values.put("currenttime", event.currentTime);
         values.put("title", event.getTitle());
         values.put("description", event.description);
         values.put("description_extended", event.descriptionExtended);
         values.put("serviceref", event.getReference());
         values.put("servicename", event.getServiceName());
         if (bouquet != null) {
            values.put("bouquet", bouquet);
         }

         EpgEvent nextEvent = event.nextEvent;
         if (nextEvent != null) {
            String nextEventId = nextEvent.eventId;
            if (nextEventId != null && !nextEventId.equalsIgnoreCase("none")) {
               try {
                  values.put("nextevent", Integer.parseInt(nextEventId));
                  values.put("nextevent_title", nextEvent.getTitle());
               } catch (NumberFormatException ignored) {
               }
            }
         }

         rows.add(values);
      }

      for (ContentValues values : rows) {
         database.insert("search", null, values);
      }

      database.setTransactionSuccessful();
      database.endTransaction();
   }

   /**
    * Maps a key to the names of enabled IPTV channels: tvg_id when byTvgId, otherwise tvg_name,
    * falling back to the channel name. Blank keys are dropped, and tvg_id has no fallback.
    * Example: two channels with tvg_name X give {X: [first, second]}.
    */
   public final HashMap getChannelMap(boolean byTvgId) {
      HashMap map = new HashMap<>();
      Cursor cursor = this.database.query("iptv_channels", null, "enabled = 1", null, null, null, null);

      try {
         cursor.moveToFirst();
         int nameIndex = cursor.getColumnIndex("name");
         int keyIndex = cursor.getColumnIndex(byTvgId ? "tvg_id" : "tvg_name");

         while (!cursor.isAfterLast()) {
            String name = cursor.getString(nameIndex);
            String key = cursor.getString(keyIndex);
            // Without a tvg name the channel name is used as key
            if (!byTvgId && (key == null || key.trim().length() == 0)) {
               key = name;
            }

            if (key != null && key.trim().length() > 0) {
               if (!map.containsKey(key)) {
                  map.put(key, new ArrayList<>());
               }

               ((List) map.get(key)).add(name);
            }

            cursor.moveToNext();
         }
      } finally {
         if (!cursor.isClosed()) {
            cursor.close();
         }
      }

      map.size();
      return map;
   }

   /**
    * Stores a service's events in one transaction, one row per bouquet that contains the service.
    * With replace it first deletes the service's rows that have no end, have not ended, or ended
    * more than epg_data_days ago; rows that ended within that window stay. pid -1 means any pid
    * but 999, 999 the separate set, 0 NULL. The sr flag carries over to new events with the start
    * of a flagged old one.
    */
   public final void saveEpgEvents(List events, ServiceItem service, int pid, boolean replace) {
      int days = Integer.parseInt(Preferences.init(this.context).getString("epg_data_days", "1"));
      String now = getDateTimeParser().format(new Date());
      StringBuilder selection = new StringBuilder("serviceref=?");
      String[] selectionArgs = new String[]{stripBouquetSuffix(service.getReference())};
      // Example with one day: an event that ended three hours ago is kept, while one that ended
      // two days ago or ends later today is deleted.
      selection.append(" AND (end IS NULL OR end >= \"").append(now).append("\" OR ").append("end");
      selection.append(" < \"");
      selection.append(getDateTimeParser().format(DateParser.addToDate(new Date(), 5, -days)));
      selection.append("\")");
      if (pid == -1) {
         selection.append(" AND (pid != 999 OR pid IS NULL)");
      } else if (pid == 999) {
         selection.append(" AND pid = 999");
      } else if (pid == 0) {
         selection.append(" AND (pid IS NULL)");
      } else {
         selection.append(" AND (pid = ");
         selection.append(pid);
         selection.append(")");
      }

      // Read before the delete, so the flags can be put back on the new rows.
      ArrayList<String> recordedStarts = new ArrayList<>();
      String recordedSelection = selection + " AND sr = 1";
      Cursor cursor = this.database.query("events", null, recordedSelection, selectionArgs, null, null, null);

      try {
         cursor.moveToFirst();

         while (!cursor.isAfterLast()) {
            recordedStarts.add(cursor.getString(cursor.getColumnIndex("start")));
            cursor.moveToNext();
         }
      } finally {
         cursor.close();
      }

      this.database.beginTransactionNonExclusive();
      if (replace) {
         try {
            this.database.delete("events", selection.toString(), selectionArgs);
         } catch (Exception e) {
            AppController.log(e.getMessage(), false, false, false);
         }
      }

      Date timestamp = new Date();
      HashMap<ServiceList, Integer> sortOrders = new HashMap<>();

      // A service found in no bouquet gets no rows at all.
      for (ServiceList bouquet : AppController.getInstance(this.context).getBouquets()) {
         int index = bouquet.indexOfPlayableService(service);
         if (index >= 0) {
            sortOrders.put(bouquet, index);
         }
      }

      ArrayList<ContentValues> rows = new ArrayList<>();
      long lastEnd = 0L;

      for (int i = 0; i < events.size(); ++i) {
         EpgEvent event = (EpgEvent) events.get(i);
         ContentValues values = new ContentValues();
         boolean skip;
         // An event overlapping the previous one is skipped or starts at the previous end
         if (event.getStartTime() < lastEnd) {
            if (event.getEndTime() < lastEnd) {
               skip = true;
            } else {
               // Example: after 20:00 to 21:00, an event from 20:50 to 22:00 is moved to start at
               // 21:00 with 3600 seconds, stored as 60 minutes; one from 20:10 to 20:50 is
               // skipped. The event objects are changed in place.
               event.start = new Date(lastEnd);
               event.startTimestamp = EpgEvent.toTimestamp(event.start);
               Date end = event.end;
               if (end != null && event.start != null) {
                  event.duration = (int) ((end.getTime() - event.start.getTime()) / 1000L);
               }

               skip = false;
            }
         } else {
            skip = false;
         }

         // An event whose start and end both equal lastEnd is dropped.
         if (event.getStartTime() == lastEnd && event.getEndTime() == lastEnd) {
            skip = true;
         }

         if (!skip) {
            values.put("timestamp", getDateTimeParser().format(timestamp));
            values.put("eventid", event.eventId);
            if (event.start != null) {
               values.put("start", getDateTimeParser().format(event.start));
            }

            if (event.end != null) {
               values.put("end", getDateTimeParser().format(event.end));
               // lastEnd advances only for events with an end, and the checks compare each event
               // with the last end written, in list order.
               lastEnd = event.getEndTime();
            }

            values.put("duration", event.duration / 60);
            values.put("currenttime", event.currentTime);
            values.put("title", event.getTitle());
            values.put("description", event.description);
            values.put("description_extended", event.descriptionExtended);
            values.put("serviceref", service.getReference());
            values.put("servicename", event.getServiceName());
            Integer genre = event.genre;
            if (genre != null) {
               values.put("genre", genre);
            }

            // For pid -1 or 0 no pid is written, so the row's pid stays NULL.
            if (pid == 999) {
               values.put("pid", 999);
            } else if (pid != -1 && pid != 0) {
               values.put("pid", pid);
            }

            if (recordedStarts.contains(getDateTimeParser().format(event.start))) {
               values.put("sr", 1);
            }

            // nextevent comes from the following list element: a null id stores only its title,
            // "none" stores nothing, and a non-numeric id is skipped by the catch.
            if (i < events.size() - 1) {
               EpgEvent nextEvent = (EpgEvent) events.get(i + 1);
               String nextEventId = nextEvent.eventId;
               try {
                  if (nextEventId == null || !nextEventId.equalsIgnoreCase("none")) {
                     if (nextEventId != null) {
                        values.put("nextevent", Integer.parseInt(nextEventId));
                     }

                     values.put("nextevent_title", nextEvent.getTitle());
                  }
               } catch (NumberFormatException ignored) {
               }
            }
         }

         if (skip) {
            continue;
         }

         // Each bouquet gets its own copy of the row, with sortorder set to the service's index in
         // that bouquet.
         for (ServiceList bouquet : sortOrders.keySet()) {
            ContentValues bouquetValues = new ContentValues(values);
            bouquetValues.put("sortorder", sortOrders.get(bouquet));
            bouquetValues.put("bouquet", bouquet.bouquetName);
            rows.add(bouquetValues);
         }
      }

      for (ContentValues values : rows) {
         this.database.insert("events", null, values);
      }

      AppController.log(new StringBuilder("Saved ").append(rows.size()).append(" events to database for service ").append(service.serviceName).toString(), false, false, false);

      try {
         this.database.setTransactionSuccessful();
         this.database.endTransaction();
      } catch (Exception e) {
         AppController.logError("Exception", e);
      }
   }

   /**
    * Deletes the bouquets and services of an IPTV list's groups, matching bouquetid and bqid
    * against iptv_groups.groupid, and logs both counts.
    */
   public final void deleteByListId(Integer listId) {
      SQLiteDatabase database = this.database;
      database.beginTransactionNonExclusive();
      StringBuilder selection = new StringBuilder();
      selection.append("bouquetid IN (SELECT groupid FROM iptv_groups WHERE listid = ");
      selection.append(listId);
      selection.append(")");
      int deleted = database.delete("bouquets", selection.toString(), null);
      StringBuilder message = new StringBuilder();
      message.append("Removed bouquet entries with list id ");
      message.append(listId);
      message.append(" Result: ");
      message.append(deleted);
      AppController.log(message.toString(), false, false, false);
      message = new StringBuilder();
      message.append("bqid IN (SELECT groupid FROM iptv_groups WHERE listid = ");
      message.append(listId);
      message.append(")");
      deleted = database.delete("services", message.toString(), null);
      selection = new StringBuilder();
      selection.append("Removed service entries with list id ");
      selection.append(listId);
      selection.append(" Result: ");
      selection.append(deleted);
      AppController.log(selection.toString(), false, false, false);
      database.setTransactionSuccessful();
      database.endTransaction();
   }

   /**
    * Reads IPTV groups ordered by pos, all of them for a null groupId; enabled is true only for
    * the value 1.
    */
   public final ArrayList getGroups(Integer groupId) {
      String selection;
      if (groupId != null) {
         StringBuilder builder = new StringBuilder();
         builder.append("groupid = ");
         builder.append(groupId);
         selection = builder.toString();
      } else {
         selection = null;
      }

      ArrayList groups = new ArrayList<>();
      Cursor cursor = this.database.query("iptv_groups", null, selection, null, null, null, "pos");

      try {
         cursor.moveToFirst();

         while (!cursor.isAfterLast()) {
            ChannelEntry group = new ChannelEntry();
            group.groupId = cursor.getInt(cursor.getColumnIndex("groupid"));
            group.name = cursor.getString(cursor.getColumnIndex("name"));
            group.position = cursor.getInt(cursor.getColumnIndex("pos"));
            group.listId = cursor.getInt(cursor.getColumnIndex("listid"));
            boolean enabled;
            if (cursor.getInt(cursor.getColumnIndex("enabled")) == 1) {
               enabled = true;
            } else {
               enabled = false;
            }

            group.enabled = enabled;
            groups.add(group);
            cursor.moveToNext();
         }
      } finally {
         if (!cursor.isClosed()) {
            cursor.close();
         }
      }

      groups.size();
      return groups;
   }

   /**
    * Replaces the bouquet's now/next rows for the current profile, or pid 999 with
    * useAlternatePid, with events. Titles "none" become fallbackTitle, and events whose service
    * name is "<n/a>" are left out. An empty list changes nothing, not even the delete.
    */
   public final void saveNowNextEvents(List<EpgEvent> events, ServiceList bouquet, String fallbackTitle, boolean useAlternatePid) {
      if (events.size() > 0) {
         AppController.log(new StringBuilder("saveEventsNowToDatabase ").append(events.size()).append(" for bq ").append(bouquet.bouquetName).toString(), false, false, false);
         String selection = "bouquet=?";
         String[] selectionArgs = new String[]{stripBouquetSuffix(bouquet.bouquetName)};
         if ("Movie".equalsIgnoreCase(bouquet.bouquetName)) {
            selection = "bouquet = ?";
            selectionArgs = new String[]{String.valueOf(bouquet)};
         }

         if (useAlternatePid) {
            selection = selection + " AND pid = 999";
         } else if (Preferences.init(this.context).getOtherProfileId() != 0) {
            selection = new StringBuilder().append(selection).append(" AND pid = ").append(Preferences.init(this.context).getOtherProfileId()).toString();
         } else {
            selection = selection + " AND pid IS NULL";
         }

         this.database.beginTransactionNonExclusive();

         try {
            AppController.log("saveEventsNowToDatabase deleted " + this.database.delete("events", selection, selectionArgs), false, false, false);
         } catch (Exception e) {
            AppController.log(e.getMessage(), false, false, false);
         }

         Date now = new Date();
         ArrayList<ContentValues> rows = new ArrayList<>();

         for (int i = 0; i < events.size(); ++i) {
            EpgEvent event = events.get(i);
            ContentValues values = new ContentValues();
            if (useAlternatePid) {
               values.put("pid", 999);
            } else if (Preferences.init(this.context).getOtherProfileId() != 0) {
               values.put("pid", Preferences.init(this.context).getOtherProfileId());
            }

            values.put("timestamp", getDateTimeParser().format(now));
            values.put("eventid", event.eventId);
            if (event.start != null) {
               values.put("start", getDateTimeParser().format(event.start));
            }

            if (event.end != null) {
               values.put("end", getDateTimeParser().format(event.end));
            }

            values.put("duration", event.duration / 60);
            values.put("currenttime", event.currentTime);
            if ("none".equalsIgnoreCase(event.getTitle())) {
               values.put("title", fallbackTitle);
            } else {
               values.put("title", event.getTitle());
            }

            values.put("description", event.description);
            values.put("description_extended", event.descriptionExtended);
            values.put("serviceref", event.getReference());
            values.put("servicename", event.getServiceName());
            values.put("bouquet", bouquet.bouquetName);
            values.put("servicename", event.getServiceName());
            Integer genre = event.genre;
            if (genre != null) {
               values.put("genre", genre);
            }

            EpgEvent nextEvent = event.nextEvent;
            if (nextEvent != null) {
               if ("none".equalsIgnoreCase(nextEvent.getTitle())) {
                  values.put("nextevent_title", fallbackTitle);
               } else {
                  values.put("nextevent_title", event.nextEvent.getTitle());
               }
            }

            if (!"<n/a>".equals(event.getServiceName())) {
               rows.add(values);
            }
         }

         for (ContentValues values : rows) {
            this.database.insert("events", null, values);
         }

         try {
            AppController.log("saveEventsNowToDatabase before transaction ", false, false, false);
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
            AppController.log("Written " + rows.size() + " entries to " + bouquet.bouquetName, false, false, false);
         } catch (Exception e) {
            AppController.log(new StringBuilder("ERROR inserting now and next: ").append(e.getMessage()).toString(), false, false, false);
         }
      }
   }

   /**
    * Replaces hbbtv and then hbbtv_channels in two transactions: one row per entry, and one row
    * per channel name of each entry.
    */
   public final void saveHbbtvEntries(ArrayList entries) {
      entries.size();
      SQLiteDatabase database = this.database;
      database.beginTransactionNonExclusive();

      try {
         database.delete("hbbtv", null, null);
         ArrayList<ContentValues> rows = new ArrayList<>();

         for (HbbtvEntry entry : (ArrayList<HbbtvEntry>) entries) {
            ContentValues values = new ContentValues();
            values.put("hbbtv_id", entry.hbbtvId);
            values.put("url", entry.url);
            values.put("title", entry.title);
            values.put("pos", entry.pos);
            values.put("picon", entry.picon);
            values.put("enabled", entry.enabled);
            values.put("html", entry.html);
            values.put("exp", entry.exp);
            values.put("enabled", entry.enabled);
            rows.add(values);
         }

         for (ContentValues values : rows) {
            database.insert("hbbtv", null, values);
         }
      } finally {
         database.setTransactionSuccessful();
         database.endTransaction();
      }

      database = this.database;
      database.beginTransactionNonExclusive();

      try {
         database.delete("hbbtv_channels", null, null);
         ArrayList<ContentValues> rows = new ArrayList<>();

         for (HbbtvEntry entry : (ArrayList<HbbtvEntry>) entries) {
            for (String channelName : entry.channelNames) {
               ContentValues values = new ContentValues();
               values.put("hbbtv_id", entry.hbbtvId);
               values.put("name", channelName);
               rows.add(values);
            }
         }

         for (ContentValues values : rows) {
            database.insert("hbbtv_channels", null, values);
         }
      } finally {
         database.setTransactionSuccessful();
         database.endTransaction();
      }
   }

   /**
    * Clears the cover column of every movie, when at least one has a cover, and then empties the
    * cover table.
    */
   public final void clearCovers() {
      SQLiteDatabase database = this.database;
      Cursor cursor = database.query("movies", new String[]{"cover"}, "cover IS NOT NULL", null, null, null, null);

      try {
         if (cursor.getCount() > 0) {
            database.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.putNull("cover");
            database.update("movies", values, null, null);
            database.setTransactionSuccessful();
            database.endTransaction();
         }
      } finally {
         cursor.close();
      }

      database.delete("cover", null, null);
   }

   /**
    * Reads IPTV lists ordered by _id; split_groups counts as set only for 1, combine for any
    * non-zero value. A password that PasswordCodec cannot decode is left unset.
    */
   public final ArrayList getLists(Integer listId) {
      ArrayList lists = new ArrayList<>();
      String selection = null;
      if (listId != null) {
         StringBuilder builder = new StringBuilder();
         builder.append("listid = ");
         builder.append(listId);
         selection = builder.toString();
      }

      Cursor cursor = this.database.query("iptv_list", null, selection, null, null, null, "_id");

      try {
         cursor.moveToFirst();

         while (!cursor.isAfterLast()) {
            ChannelFlags list = new ChannelFlags();
            list.listId = cursor.getInt(cursor.getColumnIndex("listid"));
            list.name = cursor.getString(cursor.getColumnIndex("name"));
            list.url = cursor.getString(cursor.getColumnIndex("url"));
            boolean flag = true;
            if (cursor.getInt(cursor.getColumnIndex("split_groups")) != 1) {
               flag = false;
            }

            list.splitGroups = flag;
            if (cursor.getInt(cursor.getColumnIndex("combine")) != 0) {
               flag = true;
            } else {
               flag = false;
            }

            list.combine = flag;
            list.updateInterval = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("update_interval")));
            list.user = cursor.getString(cursor.getColumnIndex("user"));

            try {
               list.password = PasswordCodec.decode(cursor.getString(cursor.getColumnIndex("pass")));
            } catch (Exception ignored) {
            }

            lists.add(list);
            cursor.moveToNext();
         }
      } finally {
         if (!cursor.isClosed()) {
            cursor.close();
         }
      }

      return lists;
   }

   /**
    * Empties iptv_channels, then inserts the channels through insertRows in batches of 100,
    * passing the running count to saveLocations. Channels without channelId get consecutive new
    * ids, and the chosen id is written back to each channel object.
    */
   public final void saveIptvChannels(ArrayList channels) {
      channels.size();
      SQLiteDatabase database = this.database;
      database.beginTransactionNonExclusive();
      database.delete("iptv_channels", null, null);
      database.setTransactionSuccessful();
      database.endTransaction();
      ArrayList<ContentValues> rows = new ArrayList<>();
      // queryMax runs after the delete has committed.
      int nextId = this.queryMax("channel_id", "iptv_channels") + 1;
      int saved = 0;

      for (ChipRunnable channel : (ArrayList<ChipRunnable>) channels) {
         ContentValues values = new ContentValues();
         // Text values are stored as given. In the url, "%3A" is turned back into ":".
         values.put("name", channel.name);
         values.put("tvg_name", channel.tvgName);
         values.put("tvg_id", channel.tvgId);
         values.put("enabled", channel.enabled);
         values.put("url", channel.url != null ? channel.url.replace("%3A", ":") : null);
         values.put("piconurl", channel.piconUrl);
         values.put("group_id", channel.groupId);
         values.put("pos", channel.pos);
         values.put("fav_link", channel.favLink);
         // Channels without an id get the next free one
         Integer channelId;
         if (channel.channelId != null) {
            channelId = channel.channelId;
         } else {
            channelId = nextId++;
         }

         values.put("channel_id", channelId);
         channel.channelId = channelId;
         rows.add(values);
         if (rows.size() >= 100) {
            saved += 100;
            AppController.getInstance(this.context).saveLocations(saved, "IPTV_CHANNEL_PROGRESS");
            this.insertRows("iptv_channels", rows);
            rows.clear();
         }
      }

      this.insertRows("iptv_channels", rows);
   }

   public final void clearDefaultServices() {
      SQLiteDatabase database = this.database;
      database.beginTransactionNonExclusive();

      try {
         database.delete("default_services", null, null);
      } finally {
         database.setTransactionSuccessful();
         database.endTransaction();
      }
   }

   /**
    * Reads keyvalue rows of type DVRCONFIG ordered by value into ProfileEntry objects, key as path
    * and value as label; any exception ends with the entries read so far.
    */
   public final ArrayList getDvrConfigs() {
      ArrayList configs = new ArrayList<>();

      try {
         Cursor cursor = this.database.query("keyvalue", null, "type = 'DVRCONFIG'", null, null, null, "value");

         try {
            int keyIndex = cursor.getColumnIndex("key");
            int valueIndex = cursor.getColumnIndex("value");
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
               ProfileEntry entry = new ProfileEntry();
               entry.path = cursor.getString(keyIndex);
               entry.label = cursor.getString(valueIndex);
               configs.add(entry);
               cursor.moveToNext();
            }
         } finally {
            cursor.close();
         }
      } catch (Exception ignored) {
      }

      return configs;
   }

    public static        DateFormatter    dateTimeFormatter        = null;
    public static        DateFormatter    timeFormatter            = null;

    public final void saveEpgSources(ArrayList<EpgSource> epgSources) {
        epgSources.size();
        database.beginTransactionNonExclusive();
        database.delete("iptv_epg", null, null);

        //Remove duplicates
        HashSet<String> urls = new HashSet<>();
        // Walking from the end keeps the last occurrence of each url and removes earlier ones from
        // the caller's list. Example: a, b, a becomes b, a.
        int index = epgSources.size();
        while (--index >= 0) {
            if (urls.contains(epgSources.get(index).url)) {
                AppController.log("Removed duplicate EPG url: " + epgSources.get(index).url, false, false, false);
                epgSources.remove(index);
            } else {
                urls.add(epgSources.get(index).url);
            }
        }

        ArrayList<ContentValues> contentValuesList = new ArrayList<>();
        for (EpgSource epgSource : epgSources) {

            ContentValues values = new ContentValues();
            values.put("name", escapeSqlString(epgSource.name));
            values.put("enabled", epgSource.enabled ? 1 : 0);
            values.put("url", escapeSqlString(epgSource.url));
            values.put("channelid", epgSource.channelId);
            values.put("timezone", (String) null);
            contentValuesList.add(values);
        }
        for (ContentValues contentValues : contentValuesList) {
            database.insert("iptv_epg", null, contentValues);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Replaces iptv_groups; a group without position takes its groupId as pos.
     */
    public final void saveIptvGroups(ArrayList<ChannelEntry> channelEntries) {
        channelEntries.size();
        database.beginTransactionNonExclusive();
        database.delete("iptv_groups", null, null);
        ArrayList<ContentValues> contentValuesList = new ArrayList<>();
        for (ChannelEntry channelEntry : channelEntries) {

            ContentValues values = new ContentValues();
            values.put("name", escapeSqlString(channelEntry.name));
            values.put("enabled", channelEntry.enabled);
            values.put("groupid", channelEntry.groupId);
            values.put("pos", channelEntry.position != null ? channelEntry.position : channelEntry.groupId);
            values.put("listid", channelEntry.listId);

            contentValuesList.add(values);
        }
        for (ContentValues contentValues : contentValuesList) {
            database.insert("iptv_groups", null, contentValues);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public final void deleteOldEpgData() {
        AppController.log("Deleting old EPG data start", false, false, false);
        // epg_data_days defaults to "1"; non-numeric text throws NumberFormatException before
        // anything is deleted.
        String epgDataDays = Preferences.init(context).getString2("epg_data_days", "1");
        int days = Integer.parseInt(epgDataDays);
        Date oldDate = DateParser.add(new Date(), 5, -days);

        //Delete all events that ended before the configured number of days ago, or have no end
        String dateString = getDateTimeParser().format(oldDate);
        String whereClause = "end < \"" + dateString + "\"" + " OR " + "end" + " IS NULL";
        database.beginTransactionNonExclusive();
        int affected = database.delete("events", whereClause, null);
        AppController.log("Deleted old EPG data " + affected, false, false, false);
        database.setTransactionSuccessful();
        database.endTransaction();
        AppController.log("Deleting old EPG data finished", false, false, false);
    }

    /**
     * Reads a profile's location paths ordered by title, optionally enabled ones only, turning
     * backslashes into "/" and adding a trailing slash. Without a database or without rows the
     * LocationList is returned without prepare and finishLoading.
     */
    public final LocationList loadLocations(int playlistId, boolean onlyEnabled) {

        String selectionId;
        if (playlistId != 0) {
            selectionId = "pid = " + playlistId;
        } else {
            selectionId = "pid IS NULL";
        }
        String selection = onlyEnabled ? selectionId + " AND " + "enabled" + " = 1" : selectionId;
        LocationList locationList = new LocationList();

        if (database == null) {
            return locationList;
        }

        Cursor   cursor = database.query("locations", null, selection, null, null, null, "title");
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String columnString = cursor.getString(cursor.getColumnIndex("title")).replace("\\", "/");
                if (!columnString.endsWith("/")) {
                    columnString = columnString + "/";
                }

                locationList.locations.add(columnString);
                cursor.moveToNext();
            }

            if (locationList.locations.size() > 0) {
                locationList.prepare(context);
                locationList.finishLoading(context);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return locationList;
    }

    public final void saveIptvLists(ArrayList<ChannelFlags> channelFlagsList) {
        channelFlagsList.size();
        int nextListId = queryMax("listid", "iptv_list") + 1;
        for (ChannelFlags channelFlags : channelFlagsList) {
            if (channelFlags.listId != null && channelFlags.listId >= nextListId) {
                nextListId = channelFlags.listId + 1;
            }
        }
        database.beginTransactionNonExclusive();
        database.delete("iptv_list", null, null);
        ArrayList<ContentValues> contentValuesList = new ArrayList<>();
        for (ChannelFlags channelFlags : channelFlagsList) {
            ContentValues contentValues = new ContentValues();
            // Lists without listId get consecutive ids above the highest one in iptv_list and in
            // the given lists. The id is written back into the caller's object.
            channelFlags.listId = (channelFlags.listId != null) ? channelFlags.listId : nextListId++;
            contentValues.put("listid", channelFlags.listId);
            contentValues.put("name", escapeSqlString(channelFlags.name));
            contentValues.put("url", escapeSqlString(channelFlags.url));
            contentValues.put("update_interval", channelFlags.updateInterval);
            contentValues.put("split_groups", channelFlags.splitGroups);
            contentValues.put("user", channelFlags.user);
            contentValues.put("combine", channelFlags.combine);

            try {
                // A password that cannot be encoded leaves the pass column unset.
                contentValues.put("pass", ConfigExporter.encodePassword(channelFlags.password));
            } catch (Exception ignored) {
            }
            contentValuesList.add(contentValues);
        }
        for (ContentValues contentValues : contentValuesList) {
            database.insert("iptv_list", null, contentValues);
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Returns the largest value of fieldName in tablename; both names are pasted into the SQL as
     * given.
     */
    public final int queryMax(String fieldName, String tablename) {
        String sql    = "SELECT MAX(" + fieldName + ") FROM " + tablename;
        Cursor cursor = database.rawQuery(sql, null);

        try {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds the locations of locationList that the profile does not have yet, comparing paths with
     * trailing slashes. New rows are enabled and numbered from 0 in each call. No database or an
     * empty list does nothing.
     */
    public final void saveLocations(LocationList locationList, int playlistId) {

        if (database == null || locationList.locations.size() <= 0) {
            return;
        } else {
            ArrayList<ContentValues> contentValuesList = new ArrayList<>();
            ArrayList<String>        allReadyInDb      = loadLocations(playlistId, false).locations;
            ArrayList<String>        locations         = new ArrayList<>();
            for (String location2 : locationList.locations) {
                if (!location2.endsWith("/")) {
                    location2 = location2 + "/";
                }
                locations.add(location2);
            }

            int index = locations.size();
            while (--index >= 0) {

                if (allReadyInDb.contains(locations.get(index))) {
                    locations.remove(index);
                }
            }

            database.beginTransactionNonExclusive();
            int count = 0;
            for (String location : locations) {

                ContentValues values = new ContentValues();
                if (location != null && !location.endsWith("/")) {
                    location = location + "/";
                }
                values.put("_id", count);
                values.put("title", location);
                values.put("name", "");
                values.put("enabled", 1);
                if (playlistId != 0) {
                    values.put("pid", playlistId);
                }
                contentValuesList.add(values);
                count++;
            }

            for (ContentValues contentValues : contentValuesList) {
                database.insert("locations", null, contentValues);
            }

            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    public final void clearDownloads() {
        database.beginTransactionNonExclusive();
        database.delete("downloads", null, null);
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Stores a location's movies for a profile. Rows are matched on servicereffile in two
     * controller modes and on file otherwise; with deleteOrig the location's rows not in the new
     * list are deleted first. Movies already present are updated by file and the rest inserted,
     * all in one transaction.
     */
    public final void saveMovies(List<Movie> movies, String location, int playlistId, boolean deleteOrig) {

        String columnServiceReference;
        AppController.getInstance(context).getClass();
        if (AppController.hdIconEnabled) {
            columnServiceReference = "servicereffile";
        } else {
            AppController.getInstance(context).getClass();
            if (AppController.isTvhPlayerAlt) {
                columnServiceReference = "servicereffile";
            } else {
                columnServiceReference = "file";
            }
        }

        //Get all existing files from DB
        ArrayList<String> allReadyInDbServiceFile = new ArrayList<String>();
        ArrayList<String> serviceRefFileText = new ArrayList<String>();

        for (Movie movie : movies) {
            serviceRefFileText.add(movie.file);
        }

        // The existing rows are read through queryMovies for the same location and profile.
        Cursor cursor = queryMovies(location, 0, null, playlistId, false, null);

        try {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String columnName = cursor.getString(cursor.getColumnIndex(columnServiceReference));
                if (serviceRefFileText.contains(columnName)) {
                    allReadyInDbServiceFile.add(columnName);
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        AppController.getInstance(context).getClass();
        boolean removeTrailingSlash = AppController.hdIconEnabled;
        if (!removeTrailingSlash) {
            AppController.getInstance(context).getClass();
            removeTrailingSlash = AppController.isTvhPlayerAlt;
        }

        //If movie is in subfolder, remove / at the end
        if (removeTrailingSlash && location != null && location.endsWith("/")) {
            // In those modes the location is compared without its trailing slash.
            location = location.substring(0, location.length() - 1);
        }

        // A location under /hdd/movie also matches the same path under /media/hdd/movie.
        String notFoundString = (location != null && location.startsWith("/hdd/movie"))
                                ? " OR location = \"" + escapeSqlString(location.replace("/hdd/movie", "/media/hdd/movie")) + "\""
                                : "";

        String locationString = "(location = \"" + escapeSqlString(location) + "\" OR " + "location" + " IS NULL "
                                + notFoundString + ")";

        String whereClause = locationString;
        if (allReadyInDbServiceFile.size() > 0) {
            StringBuilder alreadyInDb = new StringBuilder();

            for (String inDb : allReadyInDbServiceFile) {
                if (alreadyInDb.length() == 0) {
                    alreadyInDb.append("\"").append(escapeSqlString(inDb)).append("\"");
                } else {
                    alreadyInDb.append(",").append("\"").append(escapeSqlString(inDb)).append("\"");
                }
            }
            whereClause += " AND " + columnServiceReference + " NOT IN (" + alreadyInDb + ")";

            if (playlistId == 0) {
                whereClause += " AND " + "pid2" + " IS NULL";
            } else {
                whereClause = whereClause + " AND " + "pid2" + " = " + playlistId;
            }
        }

        database.beginTransactionNonExclusive();
        if (deleteOrig) {
            try {
                database.delete("movies", whereClause, null);
            } catch (Exception e) {
                AppController.log(e.getMessage(), false, false, false);
            }
        }

        ArrayList<ContentValues> contentValuesListInsert = new ArrayList<>();
        ArrayList<ContentValues> contentValuesListUpdate = new ArrayList<>();

        Date now = new Date();
        for (Movie movie : movies) {
            ContentValues contentValues = new ContentValues();

            contentValues.put("timestamp", getDateTimeParser().format(now));
            if (movie.getTime() != null) {
                contentValues.put("time", getDateTimeParser().format(movie.getTime()));
            }
            contentValues.put("start", (String) null);
            contentValues.put("end", (String) null);
            contentValues.put("description", movie.description);
            contentValues.put("descriptionext", movie.descriptionExt);
            contentValues.put("file", movie.file);
            long size = 0L;
            try {
                // Size is parsed as a long and made positive; unparsable text stores 0.
                size = Math.abs(Long.parseLong(movie.size));
            } catch (Exception ignored) {
            }
            contentValues.put("size", size);
            contentValues.put("length", movie.getLength());
            contentValues.put("location", movie.location);
            double tmp = (double) movie.getLength();
            double lastPos = 0;
            try {
                lastPos = (double) Integer.parseInt(movie.seenPercent);
            } catch (Exception ignored) {
            }
            // seen = seenPercent / 100 × length / 60, truncated. Example: length 3600 and "50"
            // give 30.
            contentValues.put("seen", (int) (0.01 * lastPos * tmp / 60.0D));
            contentValues.put("servicename", movie.serviceName);

            contentValues.put("serviceref", AppController.getInstance(context).findServiceRefByName(movie.serviceName));
            contentValues.put("servicereffile", movie.serviceRefFile);
            contentValues.put("title", movie.title);
            contentValues.put("pid", 0);
            // grouptitle comes from stripEpisodeInfo on the title, the same value
            // updateMovieGroups computes.
            contentValues.put("grouptitle", AppController.stripEpisodeInfo(movie.title));

            try {
                lastPos = (double) Integer.parseInt(movie.seenPercent);
            } catch (Exception ignored) {
                lastPos = 0;
            }
            // seenpercent is written only when positive, so an update otherwise keeps the stored
            // value.
            if (lastPos > 0) {
                try {
                    try {
                        lastPos = (double) Integer.parseInt(movie.seenPercent);
                    } catch (Exception exception) {
                        lastPos = 0;
                    }
                    contentValues.put("seenpercent", (int) lastPos);
                } catch (Exception ignored) {
                }
            }

            if (playlistId != 0) {
                contentValues.put("pid2", playlistId);
            }

            contentValues.put("tags", movie.tags);

            if (allReadyInDbServiceFile.contains(movie.file)) {
                contentValuesListUpdate.add(contentValues);
            } else {
                contentValuesListInsert.add(contentValues);
            }
        }

        AppController.log("Movies values to insert: " + contentValuesListInsert.size(), false, false, false);
        AppController.log("Movies values to update: " + contentValuesListUpdate.size(), false, false, false);
        for (ContentValues contentValues : contentValuesListInsert) {
            database.insert("movies", null, contentValues);
        }

        for (ContentValues contentValues : contentValuesListUpdate) {
            String updateWhere = "file = \"" + escapeSqlString(contentValues.get("file")) + "\"";
            database.update("movies", contentValues, updateWhere, null);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Creates the tables, indexes and views of schema 169 for a new file. A failing statement is
     * logged and the statements after it are skipped.
     */
    @Override
    public final void onCreate(SQLiteDatabase database) {

        try {

            database.execSQL(
                    "create table picons(_id integer primary key autoincrement, timestamp text, serviceid text," + "picon blob);");
            database.execSQL("CREATE INDEX picons_serviceref_idx ON picons(serviceid);");
            database.execSQL(
                    "create table timer(_id integer primary key autoincrement, timestamp text, start text," + "startprepare " +
                    "text," +
                    "end text," + "duration integer," + "eit text," + "title text," + "description text," + "description_extended text," +
                    "serviceref text," + "servicename text," + "location text," + "tags text," + "logentries text," + "filename text," +
                    "nextactivation text," + "firsttryprepare text," + "cancelled text," + "toggledisabledimg " +
                    "text," + "disabled integer," + "justplay integer," + "alwayszap integer," + "newmarker integer," +
                    "afterevent integer," + "backoff integer," + "state integer," + "repeated integer," +
                    "dontsave integer," + "toggledisabled integer, " + "vps integer," + "vpsoverwrite integer," +
                    "vpstime text," + "autotimer text," + "offset_start integer," + "offset_end integer," + "movie integer," +
                    "pid integer" + ");");

            database.execSQL(
                    "create table autotimer(_id integer primary key autoincrement, timestamp text, aid text," + "title text," +
                    "after text," + "afterevent text," + "before text," + "counter text," + "counterformat " +
                    "text," + "encoding text," + "timerfrom text," + "lastactivation text," + "lastbegin text," +
                    "left text," + "location text," + "offset text," + "searchcase text," + "searchtype text," +
                    "timerto text," + "avoidduplicate integer," + "justplay integer," + "maxduration integer," +
                    "overridealtern integer," + "searchduplicatedesc integer," + "endtime integer," +
                    "bouquets text," + "exclude text," + "enabled integer," + "series integer," + "vps integer," +
                    "include text," + "servicerefs text," + "tags text, " + "match text," + "link integer," + "pid " +
                    "integer" + ");");

            // bouquets has no primary key, so _id is chosen by the writers such as
            // saveBouquetsAndServices and moveBouquet.
            database.execSQL("create table bouquets(_id integer, bouquetid text, title text," + "pid integer, pos integer);");
            database.execSQL("create table provider(_id integer, ref text, title text," + "radio integer, pid integer);");
            database.execSQL(
                    "create table provider_services(_id integer, ref text, title text," + "prov_id integer, radio integer," + " pid integer);");

            database.execSQL(
                    "create table services(_id integer primary key autoincrement, serviceref text, servicename " +
                    "text, bqid integer, bouquet text, pid integer, altserviceref text, piconurl text, svcid text, epgurl text, pos integer);");

            database.execSQL(
                    "create table events(_id integer primary key autoincrement, timestamp text, start text," + "end text," +
                    "duration integer," + "currenttime text," + "title text," + "description text," + "serviceref text," +
                    "eventid text," + "servicename text," + "bouquet text," + "nextevent_title text," + "description_extended text," +
                    "nextevent integer, sortorder integer, movie integer, sr integer, genre integer, timer integer, pid integer);");

            database.execSQL("CREATE INDEX events_serviceref_idx ON events(serviceref);");
            database.execSQL("CREATE INDEX events_sort_idx ON events(sortorder);");
            database.execSQL("create table locations(_id integer, title text," + " pid integer, enabled integer, name text);");
            database.execSQL(
                    "create table search(_id integer primary key autoincrement, timestamp text, start text," + "end text," +
                    "duration integer," + "currenttime text," + "title text," + "description text," + "serviceref text," +
                    "eventid text," + "servicename text," + "nextevent_title text," + "bouquet text," + "description_extended text," +
                    "nextevent " + "integer);");

            // view_events_overview pairs each service with events of the same reference and
            // bouquet; services without events appear with a NULL start. queryEpgOverview and
            // queryEpgTimeline read it, and queryEpgOverview can rebuild it with the same text.
            database.execSQL("create view view_events_overview AS " +
                             "SELECT services.serviceref,services.pos,services.servicename," +
                             "services.bqid,services.pid,events.start,events.end," +
                             "events.duration,events.currenttime,events.title,events.description," +
                             "events.eventid,events.servicename,events.bouquet,events.nextevent_title," +
                             "events.description_extended,events.nextevent,events.sortorder,services._id," +
                             "events.serviceref,events.pid as pid_events,events" + ".movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON " +
                             "services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");

            database.execSQL("CREATE INDEX events_start_idx ON events(start);");
            database.execSQL("CREATE INDEX events_end_idx ON events(end);");
            database.execSQL("CREATE INDEX services_serviceref_idx ON services(serviceref);");

            database.execSQL(
                    "create table movies(_id integer primary key autoincrement, timestamp text, title text," + "serviceref text," +
                    "servicereffile text," + "servicename text," + "description text," + "tags text, descriptionext text," +
                    "newmarker " + "integer," + "seen integer," + "seenpercent integer," + "time text," +
                    "start text," + "end text," + "length integer," + "file text," + "location text," + "size integer," + "pid2 integer," +
                    "genre integer, grouptitle text, pid integer, cover blob);");

            database.execSQL("create table tags(_id integer primary key autoincrement, timestamp text, " + "tagname text);");
            database.execSQL(
                    "create table searchrequests(_id integer primary key autoincrement, timestamp text, " + "fulltext integer," +
                    "title text," + "dt_from text," + "lastbegin text," + "dt_to text," + "endtime integer," + "bouquets text," +
                    "exclude text," + "enabled integer," + "type integer," + "include text," + "servicerefs text," + "match " +
                    "text," + "pid integer);");
            database.execSQL(
                    "create table servicechannels(_id integer primary key autoincrement, serviceid text, servicename text," +
                    "channel text, bqid integer);");
            database.execSQL("CREATE INDEX servicechannels_idx ON servicechannels(servicename);");
            database.execSQL("CREATE INDEX movies_title_idx ON movies(title);");
            database.execSQL("CREATE INDEX movies_time_idx ON movies(time);");
            database.execSQL("CREATE INDEX movies_location_idx ON movies(location);");
            database.execSQL("CREATE INDEX timer_title_idx ON timer(title);");
            database.execSQL("CREATE INDEX timer_serviceref_idx ON timer(serviceref);");
            database.execSQL("CREATE INDEX epg_title_idx ON events(title);");
            database.execSQL(
                    "create table cover(_id integer primary key autoincrement, timestamp text, serviceref text," + "coverhq blob);");
            database.execSQL("CREATE INDEX cover_svcref_idx ON cover(serviceref);");

            database.execSQL("create table searchhistory(_id integer, title text);");
            database.execSQL(
                    "create table default_services(_id integer primary key autoincrement, serviceref text,player text,aspect integer,hw integer,audio integer,delay integer," + " subtitle integer);");
            database.execSQL("CREATE INDEX default_svcs_svcref_idx ON default_services(serviceref);");

            // Search suggestions combine distinct titles from events, movies, timers, provider
            // services and search history with service names.
            database.execSQL(
                    "create view view_search_suggestions AS SELECT DISTINCT(title) as _id, title FROM events WHERE title IS NOT NULL " + "UNION " + "SELECT DISTINCT(title) as _id, title FROM movies WHERE title IS NOT NULL " + "UNION " + "SELECT DISTINCT(title) as _id, title FROM timer WHERE title IS NOT NULL " + "UNION SELECT DISTINCT(title) as _id, title FROM provider_services WHERE title IS NOT NULL " + "UNION SELECT DISTINCT(title) as _id, title FROM searchhistory WHERE title IS NOT NULL " + "UNION SELECT DISTINCT(servicename) as _id, servicename as title FROM services WHERE servicename IS NOT NULL;");

            // view_services lists provider entries without prov_id under bqid 1000 next to the
            // bouquet services.
            database.execSQL(
                    "create view view_services AS SELECT _id,ref as serviceref, title,NULL AS bouquet,1000 AS bqid FROM" + " provider_services WHERE prov_id IS NULL " + "UNION " + "SELECT _id,serviceref, servicename as title,bouquet,bqid FROM services;");

            database.execSQL("CREATE INDEX evt_bq_idx ON events(bouquet);");

            database.execSQL("create table keyvalue(_id integer primary key autoincrement, type text, key" + " text, key2 text, value text);");
            database.execSQL(
                    "create table iptv_list(_id integer primary key autoincrement, name text, url text," + "user text," + "pass text," +
                    "split_groups integer, combine integer, listid integer, update_interval integer);");
            database.execSQL("create table iptv_groups(_id integer primary key autoincrement, name text, enabled integer," + "pos integer,listid integer,groupid integer);");
            database.execSQL(
                    "create table iptv_channels(_id integer primary key autoincrement, name text, tvg_name text, tvg_id text, url text," + " piconurl text, enabled integer," + "pos integer,fav_link integer,channel_id integer,group_id integer);");
            database.execSQL("create table iptv_epg(_id integer primary key autoincrement, name text, timezone " +
                             "text, url text, enabled integer," + "channelid integer);");
            database.execSQL("create table iptv_m3u(name text, tvg_name text, tvg_id text, group_name text, " + "svc_name text, url text, logo text,epg text);");
            database.execSQL("CREATE INDEX iptv_channel_grp_idx ON iptv_m3u(group_name);");
            database.execSQL(
                    "create table downloads(timestamp text, title text, uid text, url text, location text, serviceref text, " + "servicename text, timer_link integer,movie_orig_link integer,movie_link integer,status integer," + "statustext text,size integer,progress integer);");
            database.execSQL("create table hbbtv(hbbtv_id integer, url text, pos integer, title text, picon text, " + "html integer, exp integer, enabled integer);");
            database.execSQL("create table hbbtv_channels(hbbtv_id integer, name text);");

            // events_tmp has the same columns as events.
            database.execSQL(
                    "create table events_tmp(_id integer primary key autoincrement, timestamp text, start text," + "end text," +
                    "duration integer," + "currenttime text," + "title text," + "description text," + "serviceref" +
                    " text," + "eventid text," + "servicename text," + "bouquet text," + "nextevent_title text," +
                    "description_extended text," + "nextevent integer, sortorder integer, movie integer, sr integer, genre integer, timer integer, pid integer);");

        } catch (Exception e) {
            AppController.log("ERROR on creating database " + e.getMessage(), false, false, false);
        }
    }


	/**
	 * Applies each migration step whose threshold exceeds oldVersion, in ascending order, so an
	 * old file passes through every later step. Some ALTERs are wrapped because their columns may
	 * already exist, e.g. after the CREATE TABLE IF NOT EXISTS in the 152 step. Any other failure
	 * ends the upgrade; it is logged, saved under upgrade_error, and the method returns normally.
	 */
	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Upgrade old database versions

		AppLog.log("DatabaseHelper: Upgrading database from version " + oldVersion + " to " + newVersion, false, false, false);

		try {
			if (oldVersion < 63) {
				// Recreate tags table
				db.execSQL("DROP TABLE IF EXISTS tags");

				db.execSQL("create table tags(_id integer primary key autoincrement, timestamp text, tagname text);");
			}

			if (oldVersion < 73) {
				// locations table
				db.execSQL("DROP TABLE IF EXISTS locations");

				db.execSQL("create table locations(_id integer, title text, pid integer, enabled integer, name text);");
			}

			if (oldVersion < 74) {
				// alternative serviceref
				db.execSQL("ALTER TABLE services ADD altserviceref text");
			}

			if (oldVersion < 75) {
				// Autotimer table
				db.execSQL("DROP TABLE IF EXISTS autotimer");

				db.execSQL("create table autotimer(_id integer primary key autoincrement, timestamp text, aid text,title text,after text,afterevent text,before text,counter text,counterformat text,encoding text,timerfrom text,lastactivation text,lastbegin text,left text,location text,offset text,searchcase text,searchtype text,timerto text,avoidduplicate integer,justplay integer,maxduration integer,overridealtern integer,searchduplicatedesc integer,endtime integer,bouquets text,exclude text,enabled integer,series integer,vps integer,include text,servicerefs text,tags text, match text,link integer,pid integer);");
			}

			if (oldVersion < 76) {
				// movie tags
				db.execSQL("ALTER TABLE movies ADD tags text");
			}

			if (oldVersion < 77) {
				// events movie link
				db.execSQL("ALTER TABLE events ADD movie text");
			}

			if (oldVersion < 80) {
				// timer movie link
				db.execSQL("ALTER TABLE timer ADD movie text");
			}

			if (oldVersion < 81) {
				// title indices
				db.execSQL("CREATE INDEX timer_title_idx ON timer(title);");
				db.execSQL("CREATE INDEX epg_title_idx ON events(title);");
			}

			if (oldVersion < 83) {
				// Events timer link
				db.execSQL("ALTER TABLE events ADD timer text");
			}

			if (oldVersion < 84) {
				// Timer serviceref index
				db.execSQL("CREATE INDEX timer_serviceref_idx ON timer(serviceref);");
			}

			if (oldVersion < 86) {
				// Create cover table and index
				db.execSQL("create table cover(_id integer primary key autoincrement, timestamp text, serviceref text,coverhq blob);");
				db.execSQL("CREATE INDEX cover_svcref_idx ON cover(serviceref);");
			}

			if (oldVersion < 87) {
				// VPS support
				db.execSQL("ALTER TABLE timer ADD vps integer");
				db.execSQL("ALTER TABLE timer ADD vpsoverwrite integer");
				db.execSQL("ALTER TABLE timer ADD vpstime text");
			}

			if (oldVersion < 88) {
				// Services parent id
				db.execSQL("ALTER TABLE services ADD pid integer");
			}

			if (oldVersion < 92) {
				db.execSQL("ALTER TABLE movies ADD pid2 integer");
			}

			// The view is dropped before each rebuild, so several rebuild steps can run in one
			// upgrade.
			if (oldVersion < 93) {
				// Events overview view
				db.execSQL("DROP VIEW IF EXISTS view_events_overview");
				db.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
			}

			if (oldVersion < 94) {
				// Autotimer parent id
				db.execSQL("ALTER TABLE autotimer ADD pid integer");
			}

			if (oldVersion < 95) {
				// Search bouquets
				db.execSQL("ALTER TABLE search ADD bouquet text");
			}

			if (oldVersion < 98) {
				// Saved search requests
				db.execSQL("create table searchrequests(_id integer primary key autoincrement, timestamp text, fulltext integer,title text,dt_from text,lastbegin text,dt_to text,endtime integer,bouquets text,exclude text,enabled integer,type integer,include text,servicerefs text,match text,pid integer);");

				// Add sr link
				db.execSQL("ALTER TABLE events ADD sr integer");

				// Provider table
				db.execSQL("create table provider(_id integer, ref text, title text,radio integer, pid integer);");

				// Bouquets position
				db.execSQL("ALTER TABLE bouquets ADD pos integer");

				// Services position
				db.execSQL("ALTER TABLE services ADD pos integer");

				// Search history table
				db.execSQL("create table searchhistory(_id integer, title text);");

				// Provider service table
				db.execSQL("create table provider_services(_id integer, ref text, title text,prov_id integer, radio integer, pid integer);");

				// Search suggestions
				db.execSQL("create view view_search_suggestions AS SELECT DISTINCT(title) as _id, title FROM events WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM movies WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM timer WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM provider_services WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM searchhistory WHERE title IS NOT NULL UNION SELECT DISTINCT(servicename) as _id, servicename as title FROM services WHERE servicename IS NOT NULL;");

				// Services view
				db.execSQL("create view view_services AS SELECT _id,ref as serviceref, title,NULL AS bouquet,1000 AS bqid FROM provider_services WHERE prov_id IS NULL UNION SELECT _id,serviceref, servicename as title,bouquet,bqid FROM services;");
			}

			if (oldVersion < 114) {
				// "New" markers
				db.execSQL("ALTER TABLE timer ADD newmarker integer");
				db.execSQL("ALTER TABLE timer ADD alwayszap integer");
				db.execSQL("ALTER TABLE movies ADD newmarker integer");
				db.execSQL("ALTER TABLE movies ADD seen integer");
			}

			if (oldVersion < 115) {
				// Movie seen percentage
				db.execSQL("ALTER TABLE movies ADD seenpercent integer");
			}

			if (oldVersion < 116) {
				// Autotimer link
				db.execSQL("ALTER TABLE timer ADD autotimer text");
				db.execSQL("ALTER TABLE autotimer ADD link integer");
			}

			if (oldVersion < 118) {
				// Autotimer tags
				db.execSQL("ALTER TABLE autotimer ADD tags text");
			}

			if (oldVersion < 119) {
				// Service channels table
				db.execSQL("create table servicechannels(_id integer primary key autoincrement, serviceid text, servicename text,channel text, bqid integer);");
				db.execSQL("CREATE INDEX servicechannels_idx ON servicechannels(servicename);");
			}

			if (oldVersion < 120) {
				// Events overview view
				db.execSQL("DROP VIEW IF EXISTS view_events_overview");
				db.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
			}

			if (oldVersion < 121) {
				// Default services
				db.execSQL("create table default_services(_id integer primary key autoincrement, serviceref text,player text,aspect integer,hw integer,audio integer,delay integer, subtitle integer);");
				db.execSQL("CREATE INDEX default_svcs_svcref_idx ON default_services(serviceref);");
			}

			if (oldVersion < 123) {
				// Events overview view
				db.execSQL("DROP VIEW IF EXISTS view_events_overview");
				db.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
			}

			if (oldVersion < 124) {
				// Default services
				db.execSQL("ALTER TABLE default_services ADD player text");
			}

			if (oldVersion < 125) {
				// Index for bouquet
				db.execSQL("CREATE INDEX evt_bq_idx ON events(bouquet);");
			}

			if (oldVersion < 130) {
				// Key value table
				db.execSQL("create table keyvalue(_id integer primary key autoincrement, type text, key text, key2 text, value text);");
			}

			if (oldVersion < 132) {
				// Genre for events and movies
				db.execSQL("ALTER TABLE events ADD genre integer");
				db.execSQL("ALTER TABLE movies ADD genre integer");
			}

			if (oldVersion < 136) {
				// Events overview view
				db.execSQL("DROP VIEW IF EXISTS view_events_overview");
				db.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
			}

			if (oldVersion < 137) {
				// EPG and picon URL
				db.execSQL("ALTER TABLE services ADD epgurl text");
				db.execSQL("ALTER TABLE services ADD piconurl text");
			}

			if (oldVersion < 138) {
				// Service ID
				db.execSQL("ALTER TABLE services ADD svcid text");
			}

			if (oldVersion < 152) {
				// create additional IPT-V tables
				db.execSQL("create table iptv_list(_id integer primary key autoincrement, name text, url text,user text,pass text,split_groups integer, combine integer, listid integer, update_interval integer);"
						.replace("create table", "create table if not exists"));
				db.execSQL("create table iptv_groups(_id integer primary key autoincrement, name text, enabled integer,pos integer,listid integer,groupid integer);"
						.replace("create table", "create table if not exists"));
				db.execSQL("create table iptv_channels(_id integer primary key autoincrement, name text, tvg_name text, tvg_id text, url text, piconurl text, enabled integer,pos integer,fav_link integer,channel_id integer,group_id integer);"
						.replace("create table", "create table if not exists"));
				db.execSQL("create table iptv_epg(_id integer primary key autoincrement, name text, timezone text, url text, enabled integer,channelid integer);"
						.replace("create table", "create table if not exists"));
				db.execSQL("create table iptv_m3u(name text, tvg_name text, tvg_id text, group_name text, svc_name text, url text, logo text,epg text);"
						.replace("create table", "create table if not exists"));

				// IPT-V list id
				try {
					db.execSQL("ALTER TABLE iptv_list ADD listid integer");
				}
				catch (final Exception e) {}

				try {
					db.execSQL("ALTER TABLE iptv_list ADD listid integer");
				}
				catch (final Exception e) {}

				// IPT-V list id for groups
				try {
					db.execSQL("ALTER TABLE iptv_groups ADD listid integer");
				}
				catch (final Exception e) {}

				// IPT-V channel links
				try {
					db.execSQL("ALTER TABLE iptv_channels ADD fav_link integer");
				}
				catch (final Exception e) {}

				try {
					db.execSQL("ALTER TABLE iptv_channels ADD channel_id integer");
				}
				catch (final Exception e) {}

				// IPT-V list credentials
				try {
					db.execSQL("ALTER TABLE iptv_list ADD user text");
				}
				catch (final Exception e) {}

				try {
					db.execSQL("ALTER TABLE iptv_list ADD pass text");
				}
				catch (final Exception e) {}

				try {
					db.execSQL("ALTER TABLE keyvalue ADD key2 text");
				}
				catch (final Exception e) {}

				// IPT-V EPG timezone
				try {
					db.execSQL("ALTER TABLE iptv_epg ADD timezone text");
				}
				catch (final Exception e) {}

				// IPT-V tvg-name
				try {
					db.execSQL("ALTER TABLE iptv_channels ADD tvg_name text");
				}
				catch (final Exception e) {}

				try {
					db.execSQL("ALTER TABLE iptv_m3u ADD tvg_name text");
				}
				catch (final Exception e) {}

				// IPT-V tvg-id
				try {
					db.execSQL("ALTER TABLE iptv_channels ADD tvg_id text");
				}
				catch (final Exception e) {}

				try {
					db.execSQL("ALTER TABLE iptv_m3u ADD tvg_id text");
				}
				catch (final Exception e) {}
			}

			if (oldVersion < 153) {
				// Create column for grouptitle tag
				try {
					db.execSQL("ALTER TABLE movies ADD grouptitle text");
				}
				catch (final Exception e) {}
			}

			if (oldVersion < 154) {
				// Hardware decoding
				try {
					db.execSQL("ALTER TABLE default_services ADD hw integer");
				}
				catch (final Exception e) {}
			}

			if (oldVersion < 155) {
				// Timer offsets
				try {
					db.execSQL("ALTER TABLE timer ADD offset_start integer");
				}
				catch (final Exception e) {}
				try {
					db.execSQL("ALTER TABLE timer ADD offset_end integer");
				}
				catch (final Exception e) {}
			}

			if (oldVersion < 156) {
				// Delay
				try {
					db.execSQL("ALTER TABLE default_services ADD delay integer");
				}
				catch (final Exception e) {}
			}

			if (oldVersion < 158) {
				db.execSQL("CREATE INDEX iptv_channel_grp_idx ON iptv_m3u(group_name);");
			}

			if (oldVersion < 159) {
				// IPT-V combine flag
				try {
					db.execSQL("ALTER TABLE iptv_list ADD combine integer");
				}
				catch (final Exception e) {}
			}

			if (oldVersion < 160) {
				// Table for download management
				db.execSQL("create table downloads(timestamp text, title text, uid text, url text, location text, serviceref text, servicename text, timer_link integer,movie_orig_link integer,movie_link integer,status integer,statustext text,size integer,progress integer);");
			}

			if (oldVersion < 165) {
				try {
					db.execSQL("ALTER TABLE movies ADD start text");
				}
				catch (final Exception e) {}
				try {
					db.execSQL("ALTER TABLE movies ADD end text");
				}
				catch (final Exception e) {}
			}

			if (oldVersion < 168) {
				// HBBTV support
				db.execSQL("create table hbbtv(hbbtv_id integer, url text, pos integer, title text, picon text, html integer, exp integer, enabled integer);");
				db.execSQL("create table hbbtv_channels(hbbtv_id integer, name text);");
			}

			if (oldVersion < 169) {
				// Temporary events table
				db.execSQL("create table events_tmp(_id integer primary key autoincrement, timestamp text, start text,end text,duration integer,currenttime text,title text,description text,serviceref text,eventid text,servicename text,bouquet text,nextevent_title text,description_extended text,nextevent integer, sortorder integer, movie integer, sr integer, genre integer, timer integer, pid integer);");
			}
		}
		catch (final Exception ex) {
			AppLog.logException("Exception onUpgrade DB", ex);

			// Save information about the error
			final Preferences prefs = Preferences.getInstance();
			prefs.setString("upgrade_error", "169: " + ex.getMessage());
		}
		AppLog.log("DatabaseHelper: Upgrading database from version " + oldVersion + " to " + newVersion + " finished.", false, false, false);
	}

	/**
	 * For each movie of the current profile whose file starts with the other mount prefix, deletes
	 * it when the same path under mountPoint is also stored. Example: with mountPoint
	 * /media/hdd/movie, /hdd/movie/a.ts is deleted if /media/hdd/movie/a.ts exists. The second
	 * cursor is rescanned for each candidate.
	 */
	public final void removeDuplicateMovies(final String mountPoint) {
		String oldMountPoint = "/media/hdd/movie";
		if (mountPoint.equals("/media/hdd/movie")) {
			oldMountPoint = "/hdd/movie";
		}

		final ArrayList idsToDelete = new ArrayList();

		final Cursor cursor = queryMovies(0, null, null);
		final Cursor existingFilePaths = queryMovies(0, null, null);

		try {
			cursor.moveToFirst();
			final int fileIdx = cursor.getColumnIndexOrThrow("file");
			final int idIdx = cursor.getColumnIndexOrThrow("_id");

			for (; !cursor.isAfterLast(); cursor.moveToNext()) {
				boolean foundMatch = false;
				final String filePath = cursor.getString(fileIdx);
				if (!filePath.startsWith(oldMountPoint)) {
					continue;
				}
				final String checkForDuplicate = filePath.replace(oldMountPoint, mountPoint);

				for (existingFilePaths.moveToFirst(); !existingFilePaths.isAfterLast(); existingFilePaths.moveToNext()) {
					// Both cursors come from the same query, so fileIdx fits the second one too.
					final String existingFilePath = existingFilePaths.getString(fileIdx);
					if ((existingFilePath != null) && existingFilePath.equals(checkForDuplicate)) {
						foundMatch = true;
						break;
					}
				}
				if (foundMatch) {
					idsToDelete.add(cursor.getInt(idIdx));
				}
			}
		}
		finally {
			cursor.close();
			existingFilePaths.close();
		}

		try {
			// Each id is deleted with its own statement inside one transaction.
			if (idsToDelete.size() > 0) {
				AppLog.log("Movies: Deleting duplicate movies: " + idsToDelete.size(), false, false, false);

				// Delete the duplicate entries
				database.beginTransactionNonExclusive();
				for (final Iterator it = idsToDelete.iterator(); it.hasNext();) {
					final Integer id = (Integer) it.next();
					database.delete("movies", "_id=" + id, null);
				}

				database.setTransactionSuccessful();
				database.endTransaction();
			}
		}
		catch (final Exception ex) {
			AppLog.logException("Exception while deleting movies", ex);
		}
	}

	/**
	 * Empties IPTV lists, groups, EPG sources and channels in one transaction; iptv_m3u is not
	 * touched.
	 */
	public final void clearIptvTables() {
		database.beginTransactionNonExclusive();
		database.delete("iptv_list", null, null);
		database.delete("iptv_groups", null, null);
		database.delete("iptv_epg", null, null);
		database.delete("iptv_channels", null, null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Returns the first movie, by title then time, with exactly that title, optionally within one
	 * minute either side of ref read as epoch milliseconds. A non-numeric ref throws
	 * NumberFormatException. With no match a placeholder carrying only the title is returned.
	 */
	public final EpgEvent findMovie(final String title, final String ref) {
		final StringBuilder sb = new StringBuilder();
		sb.append("title = \"");
		sb.append(escapeSqlString(title));
		sb.append("\"");

		// Match recordings within one minute of the given time
		if ((ref != null) && (ref.trim().length() > 0)) {
			// Window: time from ref - 60000 up to, but not including, ref + 60000, formatted like
			// stored times.
			sb.append(" AND ").append("time").append(" >= \"").append(getDateTimeParserUtc().formatMillis(Long.parseLong(ref) - 60000));
			sb.append("\" AND ").append("time").append(" < \"").append(getDateTimeParserUtc().formatMillis(Long.parseLong(ref) + 60000));
			sb.append("\"");
		}

		final Cursor result = database.query("movies", null, sb.toString(), null, null, null, "title,time");

		try {
			EpgEvent movie = null;

			if (result.getCount() > 0) {
				result.moveToFirst();
				movie = new EpgEvent();

				try {
					movie.setStartTime(parseDate(result.getString(result.getColumnIndexOrThrow("time"))));
				}
				catch (final ParseException e1) {}
				movie.setTitle(result.getString(result.getColumnIndexOrThrow("title")));
				movie.setDescription(result.getString(result.getColumnIndexOrThrow("description")));
				movie.setDescriptionExtended(result.getString(result.getColumnIndexOrThrow("descriptionext")));
				movie.additionalInfo = null;
				movie.setServiceName(result.getString(result.getColumnIndexOrThrow("servicename")));
				movie.setServiceRef(result.getString(result.getColumnIndexOrThrow("serviceref")));
				movie.duration = result.getInt(result.getColumnIndexOrThrow("length"));
				movie.calculateEnd();
				movie.setLocation(result.getString(result.getColumnIndexOrThrow("location")));
				movie.filePath = result.getString(result.getColumnIndexOrThrow("file"));

				movie.serviceRefFile = result.getString(result.getColumnIndexOrThrow("servicereffile"));

				movie.size = result.getLong(result.getColumnIndexOrThrow("size"));

				movie.setSeen(result.getInt(result.getColumnIndexOrThrow("seen")));
			}
			else {
				movie = new EpgEvent();
				movie.setServiceRef(null);
				movie.setServiceName(null);
				movie.setTitle(title);
			}

			return movie;
		}
		finally {
			result.close();
		}
	}

	/**
	 * Inserts a picons row for the id with the bitmap as PNG, an empty blob for a recycled bitmap
	 * or null for none, and returns the bitmap's width, 0 without one. Earlier rows for the id are
	 * kept. doRecycle recycles the bitmap afterwards.
	 */
	public final int savePicon(final String bouquetId, final Bitmap bmp, final boolean doRecycle) {
		database.beginTransaction();

		final ContentValues values = new ContentValues();
		int icon_len = 0;
		byte[] imageInByte = null;

		if (bmp != null) {
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
			if (!bmp.isRecycled()) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
			imageInByte = stream.toByteArray();
			icon_len = bmp.getWidth();
		}

		// Add the new data
		values.put("timestamp", getDateTimeParser().formatDate(new Date()));
		values.put("picon", imageInByte);
		values.put("serviceid", bouquetId);
		database.insert("picons", null, values);
		database.setTransactionSuccessful();
		database.endTransaction();

		if (bmp != null) {
			if (!bmp.isRecycled() && doRecycle) {
				bmp.recycle();
			}
		}

		bouquetIds.remove(bouquetId);

		return icon_len;
	}

	public final void clearLocations() {
		database.beginTransactionNonExclusive();
		database.delete("locations", null, null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}


	/**
	 * Decoded picons by key, the reference plus "_DARK" for the radio variant, capped at 20
	 * entries by loadPicon.
	 */
	public final HashMap<String, Bitmap>										bouquetsCache					= new HashMap<String, Bitmap>();
	/**
	 * Keys known to have no picon; loadPicon returns null for them without querying.
	 */
	public final HashSet<String>												noBouquetsCache					= new HashSet<String>();

	/**
	 * Returns the event running now on the service, grouped by eventid and taken in _id order,
	 * skipping rows without a title or whose title equals nextEvent. Without a match it returns a
	 * placeholder with the reference, the given title as service name and the no_details text; an
	 * exception gives null.
	 */
	public final EpgEvent getNowPlayingEvent(String reference, String title, String nextEvent) {
		EpgEvent result = null;
		try {

			DateFormatter formatter = getDateTimeParserUtc();
			Date d = new Date();
			String dateString = formatter.format(d);

			String whereString = "serviceref IN (?) AND ((start <= ? AND end > ?) OR start IS NULL) AND title !=\"*****\" ";
			String[] whereArgs = new String[] { DatabaseHelper.stripBouquetSuffix(reference), dateString, dateString };

			Cursor cursor = database.query("events", null, whereString, whereArgs, "eventid", null, "_id");

			try {
				AppController.log("SQL Count: " + cursor.getCount(), false, false, false);

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					// Skip events without a title or with the title to be ignored
					String eventTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					while ((eventTitle == null || eventTitle.equals(nextEvent)) && !cursor.isAfterLast()) {
						cursor.moveToNext();
						if (!cursor.isAfterLast())
							eventTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					}

					if (!cursor.isAfterLast()) {
						result = new EpgEvent();
						result.currentTime = cursor.getString(cursor.getColumnIndexOrThrow("currenttime"));
						result.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
						result.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
						result.setDescriptionExtended(cursor.getString(cursor.getColumnIndexOrThrow("description_extended")));
						result.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventid"));
						EpgEvent next = new EpgEvent();
						next.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("nextevent_title")));
						result.nextEvent = next;
						result.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
						result.setServiceRef(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
						result.bouquet = cursor.getString(cursor.getColumnIndexOrThrow("bouquet"));
						try {
							result.setStart(parseDate(cursor.getString(cursor.getColumnIndexOrThrow("start"))));
						} catch (ParseException e) {
						}
						result.setDuration(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
					}
				}

				if (result == null) {
					AppController.log("No event found for query: " + whereString, false, false, false);

					result = new EpgEvent();
					result.setServiceRef(reference);
					result.setServiceName(title);
					result.setTitle(context.getString(R.string.no_details));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			AppController.logException("Exception in getNowPlayingServiceEvent", e);
			result = null;
		}
		return result;
	}

	/**
	 * Replaces a profile's providers and provider services. Hidden items become providers,
	 * numbered by first appearance of their reference; the others become services whose prov_id is
	 * the number of the provider their provider field names, or null. radio comes from locked. The
	 * delete commits before the inserts.
	 */
	public final void saveProviders(int pid, ArrayList<ServiceItem> providers2) {

		if (providers2.size() > 0) {
			HashMap<String, Integer> providers = new HashMap<String, Integer>();
			database.beginTransactionNonExclusive();
			String whereString = null;
			if (pid != 0) {
				whereString = "pid = " + pid;
			} else {
				whereString = "pid IS NULL";
			}
			database.delete("provider", whereString, null);
			database.delete("provider_services", whereString, null);
			database.setTransactionSuccessful();
			database.endTransaction();

			ArrayList<ContentValues> entries = new ArrayList<ContentValues>();
			int x = 0;

			// Rows are inserted in batches of about 100
			int y = 0;
			for (ServiceItem s : providers2) {
				if (s.hidden) {
					ContentValues values2 = new ContentValues();
					values2.put("title", s.serviceName.trim());
					values2.put("ref", s.getReference());
					values2.put("radio", s.locked ? 1 : 0);

					if (pid != 0) {
						values2.put("pid", pid);
					}

					Integer id = providers.get(s.getReference());
					if (id == null) {
						id = x;
						providers.put(s.getReference(), x);
						x++;
					}
					values2.put("_id", id);

					entries.add(values2);

					// y is raised before the test, so a batch is flushed at 101 rows.
					if (++y > 100) {
						insertRows("provider", entries);
						entries.clear();
						y = 0;
					}
				}
			}

			insertRows("provider", entries);
			entries.clear();

			y = 0;
			for (ServiceItem s : providers2) {
				if (!s.hidden) {
					ContentValues values2 = new ContentValues();
					values2.put("title", s.serviceName);
					values2.put("ref", s.getReference());
					values2.put("radio", s.locked ? 1 : 0);

					if (pid != 0) {
						values2.put("pid", pid);
					}

					values2.put("prov_id", providers.get(s.provider));

					entries.add(values2);

					if (++y > 100) {
						insertRows("provider_services", entries);
						entries.clear();
						y = 0;
					}
				}
			}

			insertRows("provider_services", entries);
		}
	}

	/**
	 * Returns a picon bitmap from the cache or the picons table. For the radio variant it queries
	 * both ref_DARK and ref; ordering serviceid descending puts the _DARK row first, since a
	 * longer string with the same prefix sorts higher. A miss, a null blob or an error is
	 * remembered in noBouquetsCache so the table is not asked again.
	 */
	public final Bitmap loadPicon(String serviceref, boolean isRadio) {
		String cacheKey = serviceref;
		if (isRadio) {
			cacheKey += "_DARK";
		}

		if (noBouquetsCache.contains(cacheKey)) {
			return null;
		}

		if (bouquetsCache.containsKey(cacheKey)) {
			return bouquetsCache.get(cacheKey);
		}

		Cursor cursor = null;
		try {
			String[] selectionArgs = isRadio ? new String[] { stripBouquetSuffix(cacheKey), stripBouquetSuffix(serviceref) }
					: new String[] { stripBouquetSuffix(cacheKey) };
			cursor = database.query("picons", new String[] { "serviceid", "picon" }, "serviceid = ?" + (isRadio ? " OR serviceid = ?" : ""), selectionArgs, null,
					null, "serviceid DESC");
			cursor.moveToFirst();

			if (!cursor.isAfterLast()) {
				byte[] blob = cursor.getBlob(cursor.getColumnIndex("picon"));
				if (blob != null) {
					// Keep at most 20 cached picons, dropping the oldest first
					if ((pendingEntries.size() > 0) && (bouquetsCache.size() >= 20)) {
						bouquetsCache.remove(pendingEntries.get(0));
						pendingEntries.remove(0);
					}

					bouquetsCache.put(cacheKey, BitmapFactory.decodeStream(new ByteArrayInputStream(blob)));
					pendingEntries.add(cacheKey);
					return bouquetsCache.get(cacheKey);
				}
			}
		} catch (Exception e) {
			// Treated like a missing picon below
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Remember missing picons so they are not queried again
		noBouquetsCache.add(cacheKey);
		return null;
	}

	public final void addSearchHistory(String title) {
		database.beginTransactionNonExclusive();
		ContentValues values = new ContentValues();
		values.put("title", title);
		database.insert("searchhistory", null, values);
		database.setTransactionSuccessful();
		database.endTransaction();

	}

	/**
	 * Deletes each path as given and with a trailing backslash.
	 */
	public final void deleteLocations(ArrayList<String> result) {

		database.beginTransactionNonExclusive();
		for (String t : result) {
			database.delete("locations", "title = ? OR title = ?", new String[] { t, t + "\\" });
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Stores search requests in columns shared with other uses: match holds serviceName, dt_from
	 * eventId, dt_to serviceFilter, fulltext caseSensitive, type sortMode and bouquets the genres;
	 * getSearchRequests reads them back the same way. Unless doNotCleanUp, the whole table is
	 * emptied first.
	 */
	public final void saveSearchRequests(int pid, List<EpgSearchQuery> result, boolean doNotCleanUp) {
		database.beginTransactionNonExclusive();
		if (!doNotCleanUp)
			database.delete("searchrequests", null, null);

		ArrayList<ContentValues> searchssave = new ArrayList<ContentValues>();

		for (EpgSearchQuery s : result) {

			ContentValues values = new ContentValues();

			DateFormatter formatter = getDateTimeParser();
			Date date = new Date();
			values.put("timestamp", formatter.format(date));

			values.put("title", s.title);
			values.put("match", s.serviceName != null ? s.serviceName : "");
			values.put("dt_from", s.eventId);
			values.put("dt_to", s.serviceFilter);
			values.put("fulltext", s.caseSensitive);
			values.put("bouquets", s.getGenreString());
			values.put("exclude", s.getExcludedTagsString());
			values.put("include", s.getIncludedTagsString());
			values.put("type", s.sortMode);
			values.put("servicerefs", s.getServiceRefsString());
			if (pid != 0) {
				values.put("pid", pid);
			}

			if (s.enabled) {
				values.put("enabled", 1);
			} else {
				values.put("enabled", 0);
			}
			values.put("lastbegin", s.startTime);
			values.put("endtime", s.endTime);
			searchssave.add(values);
		}

		for (ContentValues values : searchssave) {
			database.insert("searchrequests", null, values);
		}

		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Deletes every request with that title, whatever its profile.
	 */
	public final void deleteSearchRequest(String title) {
		AppController.log("Deleting search request: " + title, false, false, false);
		database.beginTransactionNonExclusive();
		database.delete("searchrequests", "title = \"" + DatabaseHelper.escapeSqlString(title) + "\"", null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Replaces timers. Unless doNotCleanUp, it deletes timers that end in the future or are
	 * disabled, except state -100, or every timer with clearTimers; enabled past timers are left
	 * for deleteOldTimers. Then it inserts result with the pairing readTimers reads back and
	 * refreshes the autotimer links.
	 */
	public final void saveTimers(int pid, List<TimerEntry> result, boolean doNotCleanUp, boolean clearTimers) {

		database.beginTransactionNonExclusive();

		if (!doNotCleanUp) {
			String whereString = "(end > \"" + getDateTimeParser().format(new Date()) + "\"" + " OR (disabled = 1)" + ") AND state != -100";
			if (clearTimers) {
				whereString = null;
			}

			int result2 = database.delete("timer", whereString, null);
			AppController.log("Deleted old timer data: " + result2, false, false, false);
		}

		ArrayList<ContentValues> timersave = new ArrayList<ContentValues>();
		Date btinit = new Date();

		for (TimerEntry t : result) {
			ContentValues values = new ContentValues();

			values.put("timestamp", getDateTimeParser().format(btinit));
			if (t.begin != null) {
				values.put("start", getDateTimeParser().format(t.begin));
			}
			if (t.lastUpdate != null) {
				values.put("startprepare", getDateTimeParser().format(t.lastUpdate));
			}
			if (t.end != null) {
				values.put("end", getDateTimeParser().format(t.end));
			}
			values.put("afterevent", t.repeatFlags);
			values.put("backoff", 0);
			values.put("cancelled", t.extra);
			values.put("description", t.description);
			values.put("description_extended", t.location);
			values.put("disabled", t.timerId);
			values.put("dontsave", t.serviceType);
			values.put("duration", t.durationHours);
			values.put("eit", t.eit);
			values.put("filename", t.fileName);
			values.put("firsttryprepare", t.group);
			values.put("justplay", t.duration);
			values.put("alwayszap", t.status);
			values.put("location", t.bouquet);
			values.put("logentries", t.category);
			values.put("nextactivation", t.tagLine);
			values.put("repeated", t.index);
			values.put("servicename", t.serviceName);
			values.put("serviceref", t.getChannel());
			values.put("state", t.typeCode);
			values.put("tags", t.sourceName);
			values.put("title", t.title);
			values.put("toggledisabled", t.priorityCode);
			values.put("toggledisabledimg", t.tag);
			values.put("vps", t.active ? 1 : 0);
			values.put("vpsoverwrite", t.disabled ? 1 : 0);
			values.put("autotimer", t.autoTimerName);
			values.put("offset_start", t.priority);
			values.put("offset_end", t.retries);

			if (t.lastRun != null) {
				values.put("vpstime", getDateTimeParser().format(t.lastRun));
			}
			if (pid != 0) {
				values.put("pid", pid);
			}
			timersave.add(values);
		}

		for (ContentValues values : timersave) {
			database.insert("timer", null, values);
		}

		database.setTransactionSuccessful();
		database.endTransaction();
		updateAutotimerLinks();
	}

	/**
	 * Inserts the rows in one transaction; an empty list does nothing. The finally block marks the
	 * transaction successful, so rows inserted before a failing insert are committed and the
	 * exception then propagates.
	 */
	public final void insertRows(String tableName, ArrayList<ContentValues> entries) {
		if (entries.size() > 0) {
			database.beginTransactionNonExclusive();

			try {
				for (ContentValues values : entries) {
					database.insert(tableName, null, values);
				}
			} finally {
				database.setTransactionSuccessful();
				database.endTransaction();
			}
		}
	}

	/**
	 * Deletes the current profile's timers with the event's title, start and service name.
	 */
	public final void deleteTimer(EpgEvent s) {
		String sql = "title IN(\"" + DatabaseHelper.escapeSqlString(s.getTitle()) + "\") AND start IN (\"" + getDateTimeParser().format(s.start) + "\")"
				+ " AND servicename = \"" + DatabaseHelper.escapeSqlString(s.getServiceName()) + "\"" + getOrderSuffix(false);

		database.beginTransactionNonExclusive();

		try {
			database.delete("timer", sql, null);
		} catch (Exception e) {
			AppController.log(e.getMessage(), false, false, false);
		}

		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Recomputes autotimer.link: cleared, then set to 1 for autotimers whose title appears in the
	 * autotimer column of an enabled timer that has not ended. Skipped when any of four controller
	 * flags is set; the two steps run in separate transactions.
	 */
	public final void updateAutotimerLinks() {
		if (AppController.instance != null && (AppController.getInstanceWithoutContext().alarmsDisabled || AppController.getInstanceWithoutContext().advancedMode
				|| AppController.getInstanceWithoutContext().dvbFlag || AppController.getInstanceWithoutContext().dvbSecondFlag)) {
			return;
		}

		AppController.log("DB Update Autotimer Timer Link - Start", false, false, false);
		try {
			database.beginTransactionNonExclusive();
			database.execSQL("UPDATE autotimer SET link = NULL ");
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
			AppController.log(e.getMessage(), false, false, false);
		}

		database.beginTransactionNonExclusive();
		StringBuilder sb = new StringBuilder();
		String dateString = getDateTimeParser().format(new Date());

		sb.append("UPDATE ").append("autotimer").append(" SET ").append("link").append(" = 1 ").append(" WHERE ").append("title").append(" IN (SELECT DISTINCT(autotimer) FROM ")
				.append("timer").append(" WHERE ").append("disabled = 0 ").append(" AND end > \"").append(dateString).append("\" )");

		try {
			database.execSQL(sb.toString());
		} catch (Exception e) {
			AppController.log(e.getMessage(), false, false, false);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		AppController.log("DB Update Autotimer Timer Link End", false, false, false);
	}

	/**
	 * Deletes enabled timers that have ended, for every profile.
	 */
	public final void deleteOldTimers() {
		String whereString = "disabled = 0  AND end < \"" + getDateTimeParser().format(new Date()) + "\"";
		database.beginTransactionNonExclusive();
		database.delete("timer", whereString, null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Reloads the stored requests and returns the first with exactly that title, or null.
	 */
	public final EpgSearchQuery getSearchRequestByTitle(String title) {
		List<EpgSearchQuery> query = getSearchRequests();
		for (EpgSearchQuery search : query) {
			if (search.title.equals(title)) {
				return search;
			}
		}

		return null;
	}

	/**
	 * Recomputes events.movie in two statements: clears it, then sets 1 where a movie has the
	 * event's title. A serviceRef limits both to that service through the bound argument;
	 * otherwise eventTitle, if given, limits them. bindArgs stays empty unless serviceRef is used,
	 * matching the single "?" only that branch adds.
	 */
	public final void clearMovieFlags(String serviceRef, String eventTitle) {
		AppController.log("DB Update EPG Movie - Start", false, false, false);

		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append("events").append(" SET ").append("movie").append(" = NULL ");

		Object[] bindArgs = new Object[0];
		if (serviceRef != null && serviceRef.length() > 0) {
			bindArgs = new Object[] { DatabaseHelper.stripBouquetSuffix(serviceRef) };
			sb.append(" WHERE ").append("events.movie IS NOT NULL ").append(" AND ").append("serviceref").append(" = ?");
		} else if (eventTitle != null) {
			sb.append(" WHERE ").append("events.movie IS NOT NULL ").append(" AND ").append("title").append(" = \"").append(DatabaseHelper.escapeSqlString(eventTitle)).append("\"");
		} else {
			sb.append(" WHERE ").append("events.movie IS NOT NULL ");
		}

		database.beginTransactionNonExclusive();
		try {
			database.execSQL(sb.toString(), bindArgs);
		} catch (Exception e) {
			AppController.log(e.getMessage(), false, false, false);
		}

		StringBuilder sb2 = new StringBuilder();
		sb2.append("UPDATE ").append("events").append(" SET ").append("movie").append(" = 1 ").append("WHERE ");

		if (serviceRef != null && serviceRef.length() > 0) {
			sb2.append("serviceref").append(" = ? AND ");
		} else if (eventTitle != null) {
			sb2.append("title").append(" = \"").append(DatabaseHelper.escapeSqlString(eventTitle)).append("\" AND ");
		}

		sb2.append("EXISTS (SELECT * FROM ").append("movies").append(" WHERE ").append("events.title").append(" = ").append("movies.title")
				.append(")");

		try {
			database.execSQL(sb2.toString(), bindArgs);
		} catch (Exception e) {
			AppController.log(e.getMessage(), false, false, false);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		AppController.log("DB Update EPG Movie - End", false, false, false);
	}

	/**
	 * Sets pid 1 on the movie with that servicereffile; null does nothing.
	 */
	public final void resetMoviePid(String locationPid) {
		if (locationPid != null) {
			locationPid = DatabaseHelper.escapeSqlString(locationPid);

			ContentValues values = new ContentValues();
			values.put("pid", 1);
			String whereString = "servicereffile IN(\"" + DatabaseHelper.escapeSqlString(locationPid) + "\")";

			database.beginTransactionNonExclusive();
			database.update("movies", values, whereString, null);
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}

	/**
	 * Reads the profile's saved requests; the bouquets column is split on commas into genres, and
	 * an empty value clears them.
	 */
	public final ArrayList<EpgSearchQuery> getSearchRequests() {

		ArrayList<EpgSearchQuery> result = new ArrayList<EpgSearchQuery>();

		Cursor cursor = querySearchRequests();

		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				EpgSearchQuery request = new EpgSearchQuery();
				request.title = cursor.getString(cursor.getColumnIndex("title"));
				request.serviceName = cursor.getString(cursor.getColumnIndex("match"));
				String genreString = cursor.getString(cursor.getColumnIndex("bouquets"));
				if (genreString == null || genreString.length() == 0) {
					request.genres.clear();
				} else {
					String[] genres = genreString.split(",");
					Collections.addAll(request.genres, genres);
				}
				request.addServiceRefs(cursor.getString(cursor.getColumnIndex("servicerefs")));
				request.setExcludedTags(cursor.getString(cursor.getColumnIndex("exclude")));
				request.setIncludedTags(cursor.getString(cursor.getColumnIndex("include")));
				request.setEnabled(cursor.getString(cursor.getColumnIndex("enabled")));
				request.eventId = cursor.getString(cursor.getColumnIndex("dt_from"));
				request.serviceFilter = cursor.getString(cursor.getColumnIndex("dt_to"));

				request.sortMode = cursor.getInt(cursor.getColumnIndex("type"));

				int ft = cursor.getInt(cursor.getColumnIndex("fulltext"));
				request.caseSensitive = ft == 1;

				request.startTime = cursor.getString(cursor.getColumnIndex("lastbegin"));
				request.endTime = cursor.getString(cursor.getColumnIndex("endtime"));
				// buildWhereClause reads the search text, its type and the full text flag under
				// their AutoTimer names.
				request.setMatch(request.serviceName);
				request.matchMode = request.sortMode;
				request.searchDescription = request.caseSensitive;

				result.add(request);

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}

		return result;
	}

   public static DateFormatter utcDateTimeFormatter = null;
   public final HashSet hashSet = new HashSet<>();

   /*
    *
    *  Database operations
    *
    */

   public final synchronized void updateChannels(ArrayList groupIds) {
      // Rebuilds IPTV bouquets for the group ids. A group whose list does not split groups joins
      // its list's collection; otherwise an enabled group becomes a bouquet named after it. Each
      // collection then becomes one bouquet named after the list, with id and position from its
      // first group. Bouquets are saved for profile 0 with clearTables, then the EPG is reset and
      // bouquets reloaded.
      AppController.getInstance(this.context).saveLocations(groupIds.size(), "IPTV_GROUP_STARTED");
      AppController.log("IPTV updateIPTVChannels for Ids " + joinIds(groupIds, false), false, false, false);
      ArrayList bouquetNames = new ArrayList();
      HashMap listGroups = new HashMap();
      Iterator groupIdIterator = groupIds.iterator();
      int progress = 0;

      while(groupIdIterator.hasNext()) {
         Integer groupId = (Integer)groupIdIterator.next();
         AppController controller = AppController.getInstance(this.context);
         progress = progress + 1;
         controller.saveLocations(progress - 1, "IPTV_GROUP_PROGRESS");
         ArrayList entries = this.getGroups(groupId);
         // A group id is expected to match one group; other counts are logged and every match is
         // still processed.
         if (entries.size() != 1) {
            AppController.logWarning("IPTV groupId " + groupId + " resulted in different size " + entries.size());
         }

         Iterator entryIterator = entries.iterator();

         while(entryIterator.hasNext()) {
            ChannelEntry entry = (ChannelEntry)entryIterator.next();
            // Lists that do not split their groups collect all groups into one bouquet
            if (this.getLists(entry.listId).size() > 0 && !((ChannelFlags)this.getLists(entry.listId).get(0)).splitGroups) {
               if (!listGroups.containsKey(entry.listId)) {
                  listGroups.put(entry.listId, new ArrayList());
               }

               ((List)listGroups.get(entry.listId)).add(entry);
            } else if (entry.enabled) {
               ServiceList serviceList = new ServiceList(10000);
               serviceList.setBouquetName(entry.name);
               serviceList.id = String.valueOf(entry.groupId);
               serviceList.position = entry.position;
               ArrayList lists = this.getLists(entry.listId);
               boolean channelOption;
               if (lists.size() == 1) {
                  channelOption = ((ChannelFlags)lists.get(0)).channelOption;
               } else {
                  channelOption = false;
               }

               // The list's channelOption is passed as removeDuplicate to getChannels.
               serviceList.replaceServices(this.getChannels(groupId, entry, channelOption));
               this.saveBouquetsAndServices(0, Collections.singletonList(serviceList), true, true);
               bouquetNames.add(serviceList.bouquetName);
            }
         }
      }

      listGroups.size();
      Iterator groupIterator = listGroups.entrySet().iterator();

      Integer firstGroupId;
      // Lists come in HashMap order, so their save order is not fixed.
      while(groupIterator.hasNext()) {
         Entry mapEntry = (Entry)groupIterator.next();
         ArrayList services = new ArrayList();
         ChannelFlags listFlags = (ChannelFlags)this.getLists((Integer)mapEntry.getKey()).get(0);
         firstGroupId = null;
         Integer position = firstGroupId;
         Iterator channelIterator = ((List)mapEntry.getValue()).iterator();

         while(channelIterator.hasNext()) {
            ChannelEntry channel = (ChannelEntry)channelIterator.next();
            if (firstGroupId == null) {
               firstGroupId = channel.groupId;
               position = channel.position;
            }

            Integer channelGroupId = channel.groupId;
            ArrayList channelLists = this.getLists(channel.listId);
            boolean channelOption;
            if (channelLists.size() == 1) {
               channelOption = ((ChannelFlags)channelLists.get(0)).channelOption;
            } else {
               channelOption = false;
            }

            services.addAll(this.getChannels(channelGroupId, channel, channelOption));
         }

         ServiceList bouquet = new ServiceList(10000);
         bouquet.setBouquetName(listFlags.name);
         bouquet.id = String.valueOf(firstGroupId);
         bouquet.position = position;
         bouquet.replaceServices(services);
         this.saveBouquetsAndServices(0, Collections.singletonList(bouquet), true, true);
         bouquetNames.add(bouquet.bouquetName);
      }

      AppController.log("IPTV updateIPTV save finished", false, false, false);
      AppController.getInstance(this.context).resetEpg();
      ArrayList matchingBouquets = new ArrayList();
      Iterator bouquetIterator = AppController.getInstance(this.context).loadBouquets(0, false, true).iterator();

      while(bouquetIterator.hasNext()) {
         ServiceList savedBouquet = (ServiceList)bouquetIterator.next();
         if (bouquetNames.contains(savedBouquet.bouquetName)) {
            matchingBouquets.add(savedBouquet);
         }
      }

      AppController.log("IPTV updateIPTV save finished with bqs " + bouquetNames.size(), false, false, false);
   }

   /**
    * Builds the events where clause for a search: text match, not ended, optional time span and
    * date range, services, bouquets, include and exclude filters, start after now, optionally no
    * sr flag, and the current profile. matchMode 3 ORs comma-separated terms matched anywhere; 0
    * matches anywhere, 1 at the start, 2 exactly. Example for mode 1 and "News": (title LIKE
    * "News%") AND end >= "<now>" AND start > "<now>" AND pid IS NULL.
    */
   public final String buildWhereClause(EpgSearchQuery query, boolean excludeScheduled) {
      StringBuilder builder = new StringBuilder();
      String searchText = escapeSqlString(query.searchText);
      int index = 0;
      String value;
      if (query.matchMode == 3) {
         builder.append("(");

         for(String term : searchText.split(",")) {
            if (index > 0) {
               builder.append(" OR ");
            }

            builder.append("(");
            if (query.searchDescription) {
               builder.append("(");
               builder.append("description");
               builder.append(" LIKE \"%");
               builder.append(escapeSqlString(term));
               builder.append("%\" OR ");
               builder.append("description_extended");
               builder.append(" LIKE \"%");
               builder.append(escapeSqlString(term));
               builder.append("%\") OR ");
            }

            builder.append("title");
            builder.append(" LIKE \"%");
            builder.append(escapeSqlString(term));
            builder.append("%\"");
            builder.append(") ");
            ++index;
         }

         builder.append(") AND ");
      } else {
         builder.append("(");
         if (query.searchDescription) {
            builder.append("(");
            builder.append("description");
            builder.append(" LIKE \"%");
            builder.append(escapeSqlString(searchText));
            builder.append("%\" OR ");
            builder.append("description_extended");
            builder.append(" LIKE \"%");
            builder.append(escapeSqlString(searchText));
            builder.append("%\") OR ");
         }

         index = query.matchMode;
         if (index == 0) {
            builder.append("title");
            builder.append(" LIKE \"%");
            builder.append(escapeSqlString(searchText));
            builder.append("%\"");
         } else if (index == 1) {
            builder.append("title");
            builder.append(" LIKE \"");
            builder.append(escapeSqlString(searchText));
            builder.append("%\"");
         } else if (index == 2) {
            builder.append("title");
            builder.append(" = \"");
            builder.append(escapeSqlString(searchText));
            builder.append("\"");
         }

         builder.append(") AND ");
      }

      builder.append("end");
      builder.append(" >= \"");
      builder.append(getDateTimeParser().format(new Date()));
      builder.append("\"");
      if (query.isTimeSpanEnabled()) {
         try {
            String timeFrom = getTimeFormat().format(DateParser.parseDate(query.timeFrom, new String[]{getTimeFormat().printer.pattern}));
            String timeTo = getTimeFormat().format(DateParser.parseDate(query.timeTo, new String[]{getTimeFormat().printer.pattern}));
            // When from is before to, starts between them, inclusive, pass. Otherwise the span
            // wraps midnight: from 22:00 to 02:00 excludes starts strictly between 02:00 and
            // 22:00.
            if (timeFrom.compareTo(timeTo) < 0) {
               builder.append(" AND TIME(");
               builder.append("start");
               builder.append(") >= \"");
               builder.append(timeFrom);
               builder.append("\" AND TIME(");
               builder.append("start");
               builder.append(") <= \"");
               builder.append(timeTo);
               builder.append("\"");
            } else {
               // Time span wraps around midnight
               builder.append(" AND NOT (TIME(");
               builder.append("start");
               builder.append(") > \"");
               builder.append(timeTo);
               builder.append("\" AND TIME(");
               builder.append("start");
               builder.append(") < \"");
               builder.append(timeFrom);
               builder.append("\")");
            }
         } catch (Exception exception) {
            StringBuilder message = new StringBuilder("Time formatting problem TIME: ");
            message.append(exception.getMessage());
            message.append("Values: ");
            message.append(query.timeFrom);
            message.append(" / ");
            AppController.log(message.append(query.timeTo).toString(), false, false, false);
         }
      }

      boolean hasDate;
      if (query.dateFrom != null && query.dateFrom.length() > 0) {
         hasDate = true;
      } else {
         hasDate = false;
      }

      if (hasDate) {
         try {
            value = getDateTimeParser().format(query.getStartDate());
            builder.append(" AND ");
            builder.append("start");
            builder.append(" >= \"");
            builder.append(value);
            builder.append("\"");
            if (query.getEndDate() != null) {
               value = getDateTimeParser().format(query.getEndDate());
               builder.append(" AND ");
               builder.append("start");
               builder.append(" <= \"");
               builder.append(value);
               builder.append("\"");
            }
         } catch (Exception exception) {
            AppController.log(new StringBuilder("Time formatting problem DATE: ").append(exception.getMessage()).append("Values: ").append(query.getEndDate()).append(" / ").append(query.getStartDate()).toString(), false, false, false);
         }
      }

      if (query.serviceRefs.size() > 0) {
         builder.append(" AND ").append("serviceref").append(" IN (");
         builder.append(joinQuotedStrings(query.serviceRefs));
         builder.append(")");
      }

      if (query.bouquetIds.size() > 0) {
         ArrayList bouquetNames = new ArrayList();

         for(String bouquetId : query.bouquetIds) {
            // Bouquet ids become names because events store bouquet names; unknown ids are
            // dropped, and with none left no condition is added.
            ServiceList bouquet = AppController.getInstance(this.context).findBouquetById(bouquetId);
            if (bouquet != null) {
               bouquetNames.add(bouquet.bouquetName);
            }
         }

         if (bouquetNames.size() > 0) {
            builder.append(" AND ");
            builder.append("bouquet");
            builder.append(" IN (");
            builder.append(joinQuotedStrings(bouquetNames));
            builder.append(")");
         }
      }

      if (query.includeFilters.size() > 0) {
         builder.append(" AND (");
         ArrayList<AutoTimerFilter> dayFilters = new ArrayList<>();
         index = 0;

         // Title and description filters are ANDed; day filters are collected, ORed together and
         // ANDed with the rest in parentheses when other filters came first.
         for(AutoTimerFilter filter : query.includeFilters) {
            if (index > 0 && filter.getType() != 3) {
               builder.append(" AND ");
            }

            if (filter.getType() == 0) {
               builder.append("title");
               builder.append(" LIKE \"%");
               builder.append(escapeSqlString(filter.getValue()));
               builder.append("%\"");
               ++index;
            } else if (filter.getType() == 1) {
               builder.append("description_extended");
               builder.append(" LIKE \"%");
               builder.append(escapeSqlString(filter.getValue()));
               builder.append("%\"");
               ++index;
            } else if (filter.getType() == 2) {
               builder.append("description");
               builder.append(" LIKE \"%");
               builder.append(escapeSqlString(filter.getValue()));
               builder.append("%\"");
               ++index;
            } else if (filter.getType() == 3) {
               dayFilters.add(filter);
            }
         }

         if (dayFilters.size() > 0) {
            if (index > 0) {
               builder.append(" AND (");
            }

            int dayIndex = 0;

            for(AutoTimerFilter dayFilter : dayFilters) {
               if (dayIndex > 0) {
                  builder.append(" OR ");
               }

               value = buildDayFilter(dayFilter.getValue());
               if (value != null && value.trim().length() > 0) {
                  builder.append(value);
               } else {
                  // An empty day clause becomes 1==1, which lets every row through.
                  builder.append("1==1 ");
               }

               ++dayIndex;
            }

            if (index > 0) {
               builder.append(")");
            }
         }

         builder.append(" )");
      }

      if (query.excludeFilters.size() > 0) {
         builder.append(" AND (");
         index = 0;

         for(AutoTimerFilter filter : query.excludeFilters) {
            if (index > 0) {
               builder.append(" AND ");
            }

            if (filter.getType() == 0) {
               builder.append("title");
               builder.append(" NOT LIKE \"%");
               builder.append(escapeSqlString(filter.getValue()));
               builder.append("%\"");
            } else if (filter.getType() == 1) {
               builder.append("description_extended");
               builder.append(" NOT LIKE \"%");
               builder.append(escapeSqlString(filter.getValue()));
               builder.append("%\"");
            } else if (filter.getType() == 2) {
               builder.append("description");
               builder.append(" NOT LIKE \"%");
               builder.append(escapeSqlString(filter.getValue()));
               builder.append("%\"");
            } else if (filter.getType() == 3) {
               // An excluded day puts NOT before its day clause.
               String dayClause = buildDayFilter(filter.getValue());
               if (dayClause != null && dayClause.trim().length() > 0) {
                  builder.append(" NOT ");
                  builder.append(dayClause);
               } else {
                  builder.append("1==1 ");
               }
            }

            ++index;
         }

         builder.append(" )");
      }

      // Only events that start after now pass, even though the end test above also admits running
      // ones.
      value = getDateTimeParserUtc().format(new Date());
      builder.append(" AND start > \"");
      builder.append(value);
      builder.append("\" ");
      if (excludeScheduled) {
         builder.append(" AND sr IS NULL ");
      }

      builder.append(this.getOrderSuffix(false));
      return builder.toString();
   }

   /**
    * Display locale from language_id, "de" by default; a new Locale is created on each call.
    */
   public static Locale getLocale() {
      return new Locale(Preferences.getInstance().getString("language_id", "de"));
   }

   /**
    * Passes its arguments to queryMovies with the current profile: serviceRef as location, mode as
    * sortBy, title as the tags filter, flag as restrictEnabled and orderBy as groupTitle.
    */
   public final Cursor queryByService(int mode, String serviceRef, String title, String orderBy, boolean flag) {
      return this.queryMovies(serviceRef, mode, title, Preferences.init(this.context).getOtherProfileId(), flag, orderBy);
   }

   public final Cursor queryEvents(Date date, ServiceList bouquet) {
      return this.queryEpgOverview(date, bouquet, false);
   }

   /**
    * Runs buildWhereClause over events grouped by eventid; sortMode 1 to 5 picks the order, any
    * other value sorts by start then title. A null query gives null.
    */
   public final Cursor queryEventsSorted(EpgSearchQuery query, int sortMode, boolean excludeScheduled) {
      if (query == null) {
         return null;
      } else {
         String orderBy = "start,title";
         if (sortMode == 1) {
            orderBy = "start DESC,title";
         } else if (sortMode == 2) {
            orderBy = "title";
         } else if (sortMode == 3) {
            orderBy = "title DESC";
         } else if (sortMode == 4) {
            orderBy = "servicename,title";
         } else if (sortMode == 5) {
            orderBy = "servicename DESC,title";
         }

         return this.database.query("events", null, this.buildWhereClause(query, excludeScheduled), null, "eventid", null, orderBy);
      }
   }

   /**
    * Unfiltered cursor over IPTV channels ordered by pos; the caller closes it.
    */
   public final Cursor queryChannels() {
      return this.database.query("iptv_channels", null, null, null, null, null, "pos");
   }

   public final Cursor queryEpg() {
      return this.database.query("iptv_epg", null, null, null, null, null, null);
   }

   public final Cursor queryGroups() {
      return this.database.query("iptv_groups", null, null, null, null, null, null);
   }

   public final Cursor queryLists() {
      return this.database.query("iptv_list", null, null, null, null, null, null);
   }

   public final Cursor queryServices() {
      return this.database.query("services", null, null, null, null, null, null);
   }

   /**
    * Profile fragment " AND pid ...", or pid2 with includeExtra, for the current profile through
    * buildPidWhereClause.
    */
   public final String getOrderSuffix(boolean includeExtra) {
      return buildPidWhereClause(Preferences.init(this.context).getOtherProfileId(), true, includeExtra);
   }
   public final ArrayList getAllLists() {
      return this.getLists(null);
   }

   /**
    * Delegates to findMovie without a time window, so it returns the first movie with that exact
    * title or a placeholder.
    */
   public final EpgEvent getBouquet(String key) {
      return this.findMovie(key, null);
   }

   /**
    * savePicon with recycling, returning the bitmap width.
    */
   public final int updateBitmap(String name, Bitmap bitmap) {
      return this.savePicon(name, bitmap, true);
   }

   /**
    * Doubles single quotes for a single-quoted literal; null becomes "".
    */
   private static String escapeSingleQuoted(String value) {
      return value == null ? "" : value.replace("'", "''");
   }

   /**
    * Recomputes grouptitle for each movie of the current profile from its title via
    * stripEpisodeInfo, identifying rows by servicereffile, title and timestamp. All updates share
    * one transaction; a failing statement is logged and the loop continues.
    */
   public final void updateMovieGroups() {
      this.database.beginTransactionNonExclusive();

      try {
         Cursor cursor = this.queryMoviesFiltered(0, null, null);
         int fileColumn = cursor.getColumnIndex("servicereffile");
         int titleColumn = cursor.getColumnIndex("title");
         int timestampColumn = cursor.getColumnIndex("timestamp");
         cursor.moveToFirst();

         while(!cursor.isAfterLast()) {
            String serviceRefFile = cursor.getString(fileColumn);
            String title = cursor.getString(titleColumn);
            String timestamp = cursor.getString(timestampColumn);
            StringBuilder builder = new StringBuilder();
            builder.append("UPDATE ");
            builder.append("movies");
            builder.append(" SET ");
            builder.append("grouptitle");
            builder.append(" = '");
            builder.append(escapeSingleQuoted(AppController.stripEpisodeInfo(title)));
            builder.append("' ");
            builder.append("WHERE servicereffile = '");
            builder.append(escapeSingleQuoted(serviceRefFile));
            builder.append("' ");
            builder.append("AND title = '");
            builder.append(escapeSingleQuoted(title));
            builder.append("' ");
            builder.append("AND timestamp = '");
            builder.append(escapeSingleQuoted(timestamp));
            builder.append("' ");

            try {
               this.database.execSQL(builder.toString());
            } catch (Exception exception) {
               AppController.logWarning(exception.getMessage());
            }

            cursor.moveToNext();
         }

         if (!cursor.isClosed()) {
            cursor.close();
         }
      } finally {
         this.database.setTransactionSuccessful();
         this.database.endTransaction();
      }

      AppController.log("updateMovieGroups finished", false, false, false);
   }

   // ---- Callers' names for members above (kept as small delegates) ----


   /** Quote-free value for a double-quoted where clause (see stripBouquetSuffix). */
   public static String escape(String value) {
      return stripBouquetSuffix(value);
   }

   /** The event running now on a service, or a placeholder event (see getNowPlayingEvent). */
   public final EpgEvent findCurrentEvent(String reference, String title, String nextEvent) {
      return getNowPlayingEvent(reference, title, nextEvent);
   }

   public static String getProfileWhereClause(int pid, boolean z, boolean z2) {
      // Same fragment as buildPidWhereClause for the given pid and flags.
      return buildPidWhereClause(pid, z, z2);
   }

   public static double getTotalSize(Cursor c) {
      // Same sum in gibibytes as totalSizeGb.
      return totalSizeGb(c);
   }

   public final Cursor queryMovies(int sortBy, String location, String tags) {
      // Same as queryMoviesFiltered: current profile, no grouping.
      return queryMoviesFiltered(sortBy, location, tags);
   }
}
