/*
 * Parses receiver timer replies and, with kind 0, the standby-state reply, in one class. The
 * constructor's start element names the item tag, and kind chooses the item type: 0 creates
 * PowerState objects and reads e2instandby; any other value creates TimerEntry objects and maps
 * each known closing tag onto a field. Numeric fields are parsed leniently: most keep their
 * previous value when parsing fails, while duration and status fall back to 0. Every closing tag
 * is passed to the base handler after its field is set.
 */
package app.parser;

import app.model.EpgEvent;
import app.model.PowerState;
import app.timers.TimerEntry;

import java.util.Date;

import org.xml.sax.Attributes;

public final class TimerXmlHandler extends BaseXmlHandler {
    /**
     * Selects the item type; createItem and endElement both switch on it, treating 0 one way and
     * every other value the other.
     */
    public final int kind;

    public TimerXmlHandler(String startElement, int kind) {
        super(startElement);
        this.kind = kind;
    }

    @Override
    public final void createItem() {
        switch (this.kind) {
            case 0:
                this.current = new PowerState();
                return;
            default:
                this.current = new TimerEntry();
                return;
        }
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        switch (this.kind) {
            case 0:
                PowerState powerState = (PowerState) this.current;
                if (powerState != null && "e2instandby".equals(localName)) {
                    powerState.state = readText();
                }
                super.endElement(uri, localName, qName);
                return;
            default:
                TimerEntry timerEntry = (TimerEntry) this.current;
                if (timerEntry != null) {
                    // Tags map onto TimerEntry fields as they stand, for example e2disabled into
                    // timerId and e2justplay into duration; changing a target field is done here.
                    if ("e2eit".equals(localName)) {
                        timerEntry.eit = readText();
                    } else if ("e2disabled".equals(localName)) {
                        String value = readText();
                        try {
                            // Unparsable text leaves timerId as it was.
                            timerEntry.timerId = Integer.parseInt(value);
                        } catch (Exception e) {
                        }
                    } else if ("e2timebegin".equals(localName)) {
                        String value = readText();
                        try {
                            // Times arrive in seconds and are multiplied by 1000 for Date: 3600
                            // becomes 3,600,000 ms. The minute-based timestamp is derived from
                            // that Date, and a parse failure leaves both fields unchanged.
                            timerEntry.begin = new Date(Long.parseLong(value) * 1000);
                            timerEntry.startTimestamp = TimerEntry.toMinuteMillis(timerEntry.begin);
                        } catch (Exception e) {
                        }
                    } else if ("e2timeend".equals(localName)) {
                        String value = readText();
                        try {
                            // Parsing happens before any assignment, so bad text leaves end and
                            // endTimestamp untouched.
                            long time = Long.parseLong(value) * 1000;
                            timerEntry.end = new Date(time);
                            timerEntry.endTimestamp = TimerEntry.toMinuteMillis(timerEntry.end);
                        } catch (Exception e) {
                        }
                    } else if ("e2startprepare".equals(localName)) {
                        String value = readText();
                        try {
                            timerEntry.lastUpdate = new Date(Long.parseLong(value) * 1000);
                        } catch (Exception e) {
                        }
                    } else if ("e2justplay".equals(localName)) {
                        String value = readText();
                        try {
                            // Unlike most fields here, a parse failure resets duration to 0.
                            timerEntry.duration = Integer.parseInt(value);
                        } catch (Exception e) {
                            timerEntry.duration = 0;
                        }
                    } else if ("e2alwayszap".equals(localName)) {
                        String value = readText();
                        try {
                            // A parse failure resets status to 0, as with duration.
                            timerEntry.status = Integer.parseInt(value);
                        } catch (Exception e) {
                            timerEntry.status = 0;
                        }
                    } else if ("e2afterevent".equals(localName)) {
                        String value = readText();
                        try {
                            timerEntry.repeatFlags = Integer.parseInt(value);
                        } catch (Exception e) {
                        }
                    } else if ("e2duration".equals(localName)) {
                        String value = readText();
                        try {
                            // Integer division by 60 drops the remainder: 150 gives 2 and 59 gives
                            // 0.
                            timerEntry.durationHours = Integer.parseInt(value) / 60;
                        } catch (Exception e) {
                        }
                    } else if ("e2name".equals(localName)) {
                        // Only the title and the service name pass through EpgEvent.cleanText;
                        // other text fields are stored as read.
                        timerEntry.title = EpgEvent.cleanText(readText());
                    } else if ("e2description".equals(localName)) {
                        timerEntry.setDescription(readText());
                    } else if ("e2descriptionextended".equals(localName)) {
                        timerEntry.setLocation(readText());
                    } else if ("e2servicename".equals(localName)) {
                        timerEntry.serviceName = EpgEvent.cleanText(readText());
                    } else if ("e2servicereference".equals(localName)) {
                        timerEntry.channel = readText();
                    } else if ("e2location".equals(localName)) {
                        String location = readText();
                        // A location of "None", in any case, is stored as an empty string; any
                        // other value is kept unchanged.
                        if ("None".equalsIgnoreCase(location)) {
                            timerEntry.bouquet = "";
                        } else {
                            timerEntry.bouquet = location;
                        }
                    } else if ("e2tags".equals(localName)) {
                        timerEntry.sourceName = readText();
                    } else if ("e2logentries".equals(localName)) {
                        timerEntry.setAutoTimerName(readText());
                    } else if ("e2filename".equals(localName)) {
                        timerEntry.fileName = readText();
                    } else if ("e2nextactivation".equals(localName)) {
                        timerEntry.tagLine = readText();
                    } else if ("e2firsttryprepare".equals(localName)) {
                        timerEntry.group = readText();
                    } else if ("e2state".equals(localName)) {
                        String value = readText();
                        try {
                            timerEntry.typeCode = Integer.parseInt(value);
                        } catch (Exception e) {
                        }
                    } else if ("e2repeated".equals(localName)) {
                        String value = readText();
                        try {
                            timerEntry.index = Integer.parseInt(value);
                        } catch (Exception e) {
                        }
                    } else if ("e2dontsave".equals(localName)) {
                        String value = readText();
                        try {
                            timerEntry.serviceType = Integer.parseInt(value);
                        } catch (Exception e) {
                        }
                    } else if ("e2cancled".equals(localName)) {
                        timerEntry.extra = readText();
                    } else if ("e2toggledisabled".equals(localName)) {
                        String value = readText();
                        try {
                            timerEntry.priorityCode = Integer.parseInt(value);
                        } catch (Exception e) {
                        }
                    } else if ("e2toggledisabledimg".equals(localName)) {
                        timerEntry.tag = readText();
                    } else if ("e2vpsplugin_enabled".equals(localName)) {
                        timerEntry.setActive(readText());
                    } else if ("e2vpsplugin_overwrite".equals(localName)) {
                        timerEntry.setDisabled(readText());
                    } else if ("e2vpsplugin_time".equals(localName)) {
                        String value = readText();
                        try {
                            // Only positive values set lastRun, so 0 or a negative value leaves it
                            // unchanged; the text is parsed once for the test and again for the
                            // Date.
                            if (Long.parseLong(value) > 0) {
                                timerEntry.lastRun = new Date(Long.parseLong(value) * 1000);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // Every closing tag, matched or not, reaches the base handler, as in the kind 0
                // branch.
                super.endElement(uri, localName, qName);
                return;
        }
    }
}
