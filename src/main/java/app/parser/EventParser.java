package app.parser;

import app.model.EpgEvent;

import java.util.Date;

/**
 * Reads the receiver's EPG lists (/web/epgservice, /web/epgnownext, /web/epgnow, /web/epgsearch)
 * into one EpgEvent per record element. With nowNext, an event that follows one of the same
 * service becomes that event's nextEvent instead of a record of its own, so the list holds the
 * current events with their successors linked. Texts lose the DVB control codes (cleanText).
 */
public final class EventParser extends BaseXmlHandler {
    public final boolean nowNext;

    public EventParser(String startElement, boolean nowNext) {
        super(startElement);
        this.nowNext = nowNext;
    }

    @Override
    public final void createItem() {
        this.current = new EpgEvent();
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        EpgEvent event = (EpgEvent) this.current;
        if (event != null) {
            if ("e2eventid".equals(localName)) {
                event.eventId = readText();
            } else if ("e2eventstart".equals(localName)) {
                try {
                    event.setStart(new Date(Long.parseLong(readText()) * 1000));
                } catch (Exception e) {
                    // "None" and other text leave the event without a start.
                }
            } else if ("e2eventduration".equals(localName)) {
                try {
                    // The end follows once both start and duration are known.
                    event.duration = Integer.parseInt(readText());
                    event.calculateEnd();
                } catch (Exception e) {
                }
            } else if ("e2eventcurrenttime".equals(localName)) {
                event.currentTime = readText();
            } else if ("e2eventtitle".equals(localName)) {
                event.setTitle(EpgEvent.cleanText(readText()));
            } else if ("e2eventdescription".equals(localName)) {
                event.setDescription(EpgEvent.cleanText(readText()));
            } else if ("e2eventdescriptionextended".equals(localName)) {
                event.setDescriptionExtended(EpgEvent.cleanText(readText()));
            } else if ("e2eventservicereference".equals(localName)) {
                event.setServiceReference(readText());
            } else if ("e2eventservicename".equals(localName)) {
                event.setServiceName(EpgEvent.cleanText(readText()));
            } else if ("e2eventgenreid".equals(localName) || "e2eventgenre".equals(localName)) {
                try {
                    event.genre = Integer.parseInt(readText());
                } catch (Exception e) {
                    // A genre given only as a name leaves the genre unset.
                }
            } else if (this.nowNext && this.elementName.equals(localName) && this.items.size() > 0) {
                EpgEvent previous = (EpgEvent) this.items.get(this.items.size() - 1);
                if (previous.nextEvent == null && event.getReference() != null && event.getReference().equals(previous.getReference())) {
                    previous.nextEvent = event;
                    this.current = null;
                }
            }
        }
        super.endElement(uri, localName, qName);
    }
}
