/*
 * Holds one receiver timer as public fields and converts it to and from the EpgEvent model used by
 * the lists. The EpgEvent constructor copies the event and parses its string fields into numbers,
 * and toTimer goes the other way, writing numbers as text and the disabled flag as "1" or "0".
 * Duration travels through the event's justPlay field in both directions. Setters clean
 * descriptions and locations, read boolean flags from text, and pull an auto-timer name out of an
 * XML-escaped log line. matches and keyHash give two ways to tell entries apart by title, channel
 * and start.
 */
package app.timers;

import app.model.EpgEvent;
import app.text.XmlEscaping;
import app.text.translate.CharTranslator;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;

public final class TimerEntry {
    public Date begin;
    public String bouquet;
    public String category;
    public String channel;
    public String description;
    public int duration;
    public long endTimestamp;
    public String fileName;
    public String group;
    public String location;
    public String serviceName;
    public String eit;
    public String sourceName;
    public long startTimestamp;
    public String title;
    public String tagLine;
    public String tag;
    public String extra;

    public int timerId;
    public int repeatFlags;
    public int status;
    public int index;
    public int typeCode;
    public int priorityCode;
    public int serviceType;
    public boolean active = false;
    public boolean disabled = false;
    public Date lastRun = null;
    public Integer priority;
    public Integer retries;
    public Date end;
    public Date lastUpdate;
    public String autoTimerName = null;
    public int durationHours;

    /**
     * Hashes title, start timestamp and channel joined as text; a null title or channel adds the
     * text "null", so such entries still hash. E.g. title "News", startTimestamp 1000, channel
     * "C1" hashes "News1000C1".
     */
    public final int keyHash()
    {
        return (title + startTimestamp + channel).hashCode();
    }

    public final boolean isUnset()
    {
        // -100 marks an entry without a timer type
        return typeCode == -100;
    }

    /**
     * Truncates a date to the start of its minute: the first step drops the millisecond part (the
     * double modulo keeps it non-negative, so dates before 1970 also round down), then
     * setSeconds(0) clears the seconds in the local time zone; e.g. 12:34:56.789 becomes
     * 12:34:00.000. A null date gives 0.
     */
    public static long toMinuteMillis(Date d)
    {
        if (d != null)
        {
            Date date = new Date(d.getTime() - ((d.getTime() % 1000) + 1000) % 1000);
            date.setSeconds(0);
            return date.getTime();
        }
        return 0;
    }

    public TimerEntry()
    {
    }

    /**
     * Equal when the titles match exactly, the channels match through getChannel (a null channel
     * reads as empty), and either the other entry has no begin or both begins hold the same
     * instant; a null argument or argument title never matches.
     */
    public final boolean matches(TimerEntry timerObj)
    {
        if (timerObj != null)
        {
            if (timerObj.title == null)
                return false;

            if (timerObj.title.equals(title))
            {
                if ((timerObj.getChannel() == null) || (timerObj.getChannel().equals(getChannel())))
                {
                    if (timerObj.begin != null)
                    {
                        if ((begin != null) && (timerObj.begin.getTime() == begin.getTime()))
                            return true;
                    } else
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Only the fields set here reach the event; startTimestamp, endTimestamp, durationHours,
     * category and the other text fields are not copied.
     */
    public final EpgEvent toTimer()
    {
        EpgEvent epgEvent = new EpgEvent();
        epgEvent.setTitle(title);
        epgEvent.setDescription(description);
        epgEvent.setLocation(location);
        epgEvent.setBegin(begin);
        epgEvent.setEnd(end);
        epgEvent.setServiceName(serviceName);
        epgEvent.setChannel(channel);
        epgEvent.repeatFlags = repeatFlags + "";
        epgEvent.timerId = timerId + "";
        epgEvent.eit = eit;
        // duration is stored in justPlay, and the EpgEvent constructor reads justPlay back into
        // duration, so the two must stay paired.
        epgEvent.justPlay = duration + "";
        epgEvent.status = status + "";
        epgEvent.setBouquet(bouquet);
        epgEvent.index = index + "";
        epgEvent.sourceName = sourceName;
        epgEvent.isTimer = true;
        epgEvent.active = active;
        epgEvent.disabled = disabled ? "1" : "0";
        epgEvent.lastRun = lastRun;
        epgEvent.fileName = fileName;
        epgEvent.priority = priority;
        epgEvent.retries = retries;

        return epgEvent;
    }

    /**
     * Cleans the text with EpgEvent.cleanText, then deletes every "N/A" occurrence, e.g. "N/A"
     * becomes "" and "Film N/A" becomes "Film ".
     */
    public final void setDescription(String description2)
    {
        description = EpgEvent.cleanText(description2);
        if (description != null)
            description = description.replace("N/A", "");
    }

    public final void setLocation(String location2)
    {
        location = EpgEvent.cleanText(location2);
        if (location != null)
            location = location.replace("N/A", "");
    }

    /**
     * Unescapes the text through XmlEscaping.UNESCAPER, then, when it holds the auto-timer log
     * phrase, takes the name that follows it. A null argument clears the name; text without the
     * phrase leaves the previous name unchanged.
     */
    public final void setAutoTimerName(String unescapeXml)
    {
        if (unescapeXml != null)
        {
            CharTranslator translator = XmlEscaping.UNESCAPER;
            try
            {
                StringWriter writer = new StringWriter(unescapeXml.length() * 2);
                int length = unescapeXml.length();
                int pos = 0;
                while (pos < length)
                {
                    int consumed = translator.translate(unescapeXml, pos, writer);
                    if (consumed == 0)
                    {
                        // Nothing translated: copy the character, keeping surrogate pairs together
                        char current = unescapeXml.charAt(pos);
                        writer.write(current);
                        pos++;
                        if (Character.isHighSurrogate(current) && pos < length)
                        {
                            char next = unescapeXml.charAt(pos);
                            if (Character.isLowSurrogate(next))
                            {
                                writer.write(next);
                                pos++;
                            }
                        }
                        continue;
                    }
                    // Skip the code points the translator consumed
                    for (int i = 0; i < consumed; i++)
                        pos += Character.charCount(Character.codePointAt(unescapeXml, pos));
                }
                unescapeXml = writer.toString();
            } catch (IOException e)
            {
                throw new RuntimeException(e);
            }
            if ((unescapeXml != null) && (unescapeXml.contains("[AutoTimer] Try to add new timer based on AutoTimer")))
            {
                // Skips the phrase plus one separator character, trims, and keeps the part before
                // the first "."; e.g. the phrase followed by " Movies. Timer added" yields
                // "Movies". A dot at position 0 is kept, because the cut needs an index above
                // zero.
                autoTimerName = unescapeXml.substring(unescapeXml.indexOf("[AutoTimer] Try to add new timer based on AutoTimer") + "[AutoTimer] Try to add new timer based on AutoTimer".length() + 1).trim();
                if (autoTimerName.indexOf(".") > 0)
                    autoTimerName = autoTimerName.substring(0, autoTimerName.indexOf("."));
            }
        } else
        {
            autoTimerName = null;
        }
    }

    /**
     * Builds an entry from an event; timerId falls back to 0 when the event's id is not a number.
     */
    public TimerEntry(EpgEvent event)
    {
        eit = event.eit;

        try
        {
            timerId = Integer.parseInt(event.timerId);
        } catch (Exception e)
        {
            timerId = 0;
        }

        // A value that cannot be read stops the copy; the entry keeps what was set so far
        try
        {
            begin = event.begin;
            startTimestamp = event.startTimestamp;
            end = event.end;
            // An event without an end gets end equal to begin, so end is null only when begin is
            // too.
            if (end == null)
                end = begin;

            endTimestamp = event.endTimestamp;

            try
            {
                duration = Integer.parseInt(event.getJustPlay());
            } catch (Exception e)
            {
                duration = 0;
            }

            try
            {
                repeatFlags = Integer.parseInt(event.getRepeatFlags());
            } catch (Exception e)
            {
                repeatFlags = 0;
            }

            // Integer division truncates, e.g. an event duration of 150 gives 2.
            durationHours = (event.duration / 60);

            title = event.getTitle();

            description = event.description;

            location = event.location;

            serviceName = event.getServiceName();

            channel = event.getChannel();

            bouquet = event.bouquet;

            sourceName = event.getSourceName();

            active = event.isActive();

            disabled = event.isDisabled();

            lastRun = event.lastRun;

            // status is the only parse here without its own fallback, so a non-numeric status ends
            // the copy before priority and retries are set, leaving them null.
            status = Integer.parseInt(event.status);

            priority = event.priority;
            retries = event.retries;
        } catch (Exception e)
        {
        }
    }

    public final String getChannel()
    {
        if (channel == null)
            return "";
        return channel;
    }

    /**
     * Only "True", "true" and "1" set the flag; null, "TRUE" or any other text clears it.
     */
    public final void setActive(String activeStr)
    {
        active = ("True".equals(activeStr) || "true".equals(activeStr) || "1".equals(activeStr));
    }

    public final void setDisabled(String disabledStr)
    {
        disabled = ("True".equals(disabledStr) || "true".equals(disabledStr) || "1".equals(disabledStr));
    }
}
