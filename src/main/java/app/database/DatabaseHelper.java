package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.media.g_2;

import app.epg.AppController;
import app.format.DateFormatter;
import app.model.Counter;
import app.model.EpgEvent;
import app.model.ServiceList;

import app.time.DateParser;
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

public final class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Fixed locale for the machine formats, so stored timestamps parse the same on every device
	 * locale.
	 */
	public static final Locale germanLocale = new Locale("de");
	public final Context context;
	public SQLiteDatabase database;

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
	
	public ArrayList<ServiceList> bouquets = null;
	public HashSet itemSet;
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
	public final HashSet bouquetIds = new HashSet<>();
	public final ArrayList pendingEntries = new ArrayList<>();

	public DatabaseHelper(Context context) {
		// SQLiteOpenHelper compares 169 with the version stored in database.db to choose onCreate
		// or onUpgrade.
		super(context, "database.db", null, 169);
		// A null context is only logged; the helper is still built with it.
		if (context == null) {
			AppController.logWarning("!!!!!!!!!! Context for database is NULL !!!!!!!");
		}
		this.context = context;
	}

	/**
	 * Built once and cached statically, so firstDay only counts on the first call until
	 * resetFormats clears the list. The list has 20 entries: 7 two letter weekday labels starting
	 * at firstDay, then 13 day of month labels for the days that follow.
	 */
	public static List<String> getDayLabels(int firstDay) {
		if (cachedBouquets == null) {
			cachedBouquets = new ArrayList();
			Calendar today = Calendar.getInstance();
			// Field 7 is Calendar.DAY_OF_WEEK (1 Sunday to 7 Saturday); firstDay must lie in that
			// range or this loop never ends.
			while (today.get(7) != firstDay) {
				today.add(7, 1);
			}
			
			for (int i = 0; i < 7; i++) {
				// Each weekday label must format to at least two characters or substring throws.
				cachedBouquets.add(getWeekdayShortFormat().format(today).substring(0,2));
				today.add(7, 1);
			}
			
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
	 * Joins Integer ids with commas, e.g. [3, 7] gives 3,7 or "3","7" when quoted. An empty list
	 * gives an empty string; any element that is not an Integer throws ClassCastException.
	 */
	public static String joinIds(ArrayList list, boolean quoted) {
		StringBuilder builder = new StringBuilder();
		Iterator ids = list.iterator();
		while (true) {
			if (!ids.hasNext()) {
				return builder.toString();
			}
			Integer id = (Integer) ids.next();
			// The first id starts the builder, so no leading comma is written.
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
	 * Uses the configured time zone at first call and stays cached until resetFormats.
	 */
	public static DateFormatter getDateTimeParser() {
		if (cachedFormat == null) {
			cachedFormat = DateFormatter.getZonedInstance(AppController.getConfiguredTimeZone(), germanLocale, "yyyy-MM-dd HH:mm:ss");
		}
		return cachedFormat;
	}

	/**
	 * Each value goes through stripBouquetSuffix before quoting, e.g. a and b give "a","b". An
	 * empty list gives an empty string.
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
				builder = new StringBuilder(g_2.b("\"", value, "\""));
			} else {
				androidx.room.a_2.b(builder, ",", "\"", value, "\"");
			}
		}
	}

	/**
	 * Same pattern and zone as getDateTimeParser, cached separately.
	 */
	public static DateFormatter getDateTimeParserUtc() {
        if (dateTimeParserUtc == null) {
            dateTimeParserUtc = DateFormatter.getZonedInstance(AppController.getConfiguredTimeZone(), germanLocale, "yyyy-MM-dd HH:mm:ss");
        }
        return dateTimeParserUtc;
    }

	public static DateFormatter getPlainDateTimeFormat() {
        if (plainDateTimeFormat == null) {
            plainDateTimeFormat = DateFormatter.getInstance("yyyy-MM-dd HH:mm:ss", germanLocale);
        }
        return plainDateTimeFormat;
    }
	
	public static DateFormatter getDateFormat() {
		if (dateFormat == null) {
			dateFormat = DateFormatter.getInstance(getTimePattern(2), DatabaseHelper.getLocale());
		}
		return dateFormat;
	}
	
	public static DateFormatter getDateTimeShortFormat() {
        if (dateTimeShortFormat == null) {
            dateTimeShortFormat = DateFormatter.getInstance(getTimePattern(6), DatabaseHelper.getLocale());
        }
        return dateTimeShortFormat;
    }
	
	public static DateFormatter getDateTimeWeekdayFormat() {
		if (dateTimeWeekdayFormat == null) {
			dateTimeWeekdayFormat = DateFormatter.getInstance(getTimePattern(5), DatabaseHelper.getLocale());
		}
		return dateTimeWeekdayFormat;
	}

	public static DateFormatter getWeekdayDateFormat() {
		if (timeFormat2 == null) {
			timeFormat2 = DateFormatter.getInstance(getTimePattern(3), DatabaseHelper.getLocale());
		}
		return timeFormat2;
	}

	public static DateFormatter getWeekdayLongDateFormat() {
		if (shortDateFormat == null) {
			shortDateFormat = DateFormatter.getInstance(getTimePattern(4), DatabaseHelper.getLocale());
		}
		return shortDateFormat;
	}

	public static DateFormatter getWeekdayShortFormat() {
		if (eventDateFormat == null) {
			eventDateFormat = DateFormatter.getInstance(getTimePattern(10), DatabaseHelper.getLocale());
		}
		return eventDateFormat;
	}

	public static DateFormatter getDayMonthFormat() {
		if (dayMonthFormat == null) {
			dayMonthFormat = DateFormatter.getInstance(getTimePattern(11), DatabaseHelper.getLocale());
		}
		return dayMonthFormat;
	}

	public static DateFormatter getTimeFormat() {
        if (dateFormatter == null) {
            dateFormatter = DateFormatter.getInstance(getTimePattern(1), DatabaseHelper.getLocale());
        }
        return dateFormatter;
    }

	/**
	 * Fixed "HH:mm" independent of the time_format preference.
	 */
	public static DateFormatter getTimeOnlyFormat() {
		if (timeOnlyFormat == null) {
			timeOnlyFormat = DateFormatter.getInstance("HH:mm", germanLocale);
		}
		return timeOnlyFormat;
	}
	
	/**
	 * Sums the size column in bytes as binary gigabytes, e.g. 1610612736 gives 1.5. Moves the
	 * cursor but leaves it open; an empty cursor gives 0.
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
	 * Always closes the cursor. An error outside a single row stops reading and returns the timers
	 * read so far.
	 */
	public static ArrayList readTimers(Cursor cursor) {
		ArrayList timerEntries = new ArrayList();
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TimerEntry timer = new TimerEntry();

				try {
					// Each parse in this group depends on the previous one, so a bad start leaves
					// end and prepare time unset, but the row is still read below.
					timer.startTime = DateParser.parse(cursor.getString(cursor.getColumnIndex("start")), getDateTimeParser().parser.timeZone);
					timer.startValue = TimerEntry.convert(timer.startTime);
					timer.endTime = DateParser.parse(cursor.getString(cursor.getColumnIndex("end")), getDateTimeParser().parser.timeZone);
					timer.endValue = TimerEntry.convert(timer.endTime);
					timer.prepareTime = DateParser.parse(cursor.getString(cursor.getColumnIndex("startprepare")), getDateTimeParser().parser.timeZone);
				}catch (Exception e) {}

				try {
					String value = cursor.getString(cursor.getColumnIndex("afterevent"));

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
						// The duration column is converted with integer division, so 90 becomes 1
						// and 59 becomes 0.
						timer.durationHours = Integer.parseInt(value) / 60;
					}catch (Exception ignored) {}

					timer.serviceRef = cursor.getString(cursor.getColumnIndex("eit"));
					timer.fileName = cursor.getString(cursor.getColumnIndex("filename"));
					timer.group = cursor.getString(cursor.getColumnIndex("firsttryprepare"));
					value = cursor.getString(cursor.getColumnIndex("justplay"));

					// Only justplay and alwayszap fall back to 0 explicitly; the other numeric
					// fields keep the TimerEntry default when the text is not a number.
					try {
						timer.duration = Integer.parseInt(value);
					}catch (Exception ignored) {
						timer.duration = 0;
					}

					String location = cursor.getString(cursor.getColumnIndex("location"));
					// The literal "None", in any case, is stored as an empty location.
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
					// The timer is added before vpstime is parsed, so a bad vpstime never drops
					// the row; any failure above this line skips the row and is only logged.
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
            if (cursor != null) {
                cursor.close();
            }
        }
		return timerEntries;
	}

	/**
	 * Matches bouquetName ignoring case and always appends to the original name, e.g. "News" with
	 * "News" and "News (2)" present gives "News (3)". No match returns name unchanged.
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

	public static String buildDayFilter(String base) {
		StringBuilder builder = new StringBuilder();
		String result1;
		try {
			ArrayList dayList = new ArrayList();
			if ("weekend".equals(base)) {
				dayList.add(7);
				dayList.add(1);
			} else if ("weekday".equals(base)) {
				dayList.add(2);
				dayList.add(3);
				dayList.add(4);
				dayList.add(5);
				dayList.add(6);
			} else {
				// Numeric input counts from Monday: 0 to 4 become Monday to Friday (2 to 6), 5
				// becomes Saturday (7), 6 becomes Sunday (1). Text that is not a number throws and
				// yields an empty filter.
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

			// Scans the next 30 days from today and adds one date clause per matching day, e.g.
			// "weekend" gives eight or nine clauses.
			for (int i = 0; i < 30; i++) {
				if (dayList.contains(calendar.get(7))) {
					if (count > 0) {
						builder.append(" OR ");
					}
					// The first 10 characters of "yyyy-MM-dd HH:mm:ss" are the date, so the clause
					// matches every start time on that day.
					builder.append("start").append(" LIKE \"").append(getDateTimeParser().format(calendar).substring(0, 10)).append("%\"");
					++count;
				}
				// Field 6 is DAY_OF_YEAR; adding 1 moves to the next day across month and year
				// ends.
				calendar.add(6, 1);
			}
		} catch (Exception ignored) {	}

		String result = builder.toString();
		// Wrapped in parentheses so the OR chain can be combined with other conditions; no match
		// gives an empty string.
		if (result.length() > 0) {
			result1 = "(" + builder + ")";
		} else {
			result1 = "";
		}
		return result1;
	}
	
	/**
	 * Every cached formatter keeps the pattern, locale and time zone of its first use; clearing
	 * them here makes the next getter rebuild from current settings. Also drops the cached day
	 * labels and cachedCount.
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
	 * Null or empty text throws ParseException at offset 0 instead of reaching DateParser.
	 */
	public static Date parseDate(String dateStr) throws ParseException {
		if (dateStr != null && dateStr.length() > 0) {
			return DateParser.parse(dateStr, getDateTimeParser().parser.timeZone);
		} else {
			throw new ParseException("Null value", 0);
		}
	}
	
	/**
	 * Index 0 always gives "dd" and skips the preference. The time_format preference picks one of
	 * styles "0" to "6"; any other style or index is logged and returns null.
	 */
	public static String getTimePattern(int index) {
		String format;
        if (index == 0) {
        	return "dd";
        }
        
		Preferences preferences = Preferences.getInstance();
		format = preferences.getString2("time_format", "0");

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
				return "MM-dd hh:mm a";
			} else if (index == 4) {
				return "EEE yyyy-MM-dd";
			} else if (index == 5) {
				return "EEEE yyyy-MM-dd";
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
	 * Writes explicit nulls so every column is present in the insert. A null status is set to 0 on
	 * the counter itself before it is stored.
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

}
