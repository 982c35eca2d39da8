/*
 * Builds one AutoTimer per timer element of the AutoTimer plugin's XML. readAttributes reads the
 * record's attributes once, at its start tag; through value and number, a missing attribute
 * becomes "" or 0. Child elements then fill the timer's lists at their end tags. Two fields carry
 * state from a start tag to a later end tag. filterWhere is set at an include or exclude start and
 * used at its end. serviceRef is reset at each e2service or e2bouquet start, filled by the nested
 * e2servicereference, and filed at the enclosing end tag.
 */
package app.parser;

import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerFilter;

import org.xml.sax.Attributes;

/**
 * Reads the AutoTimer plugin's list (GET /autotimer): one AutoTimer per timer element, from its
 * attributes and its e2service/e2bouquet, include, exclude, tag and afterevent children.
 */
public final class AutotimerParser extends BaseXmlHandler {
    public String filterWhere;
    public String serviceRef;

    public AutotimerParser() {
        super("timer");
    }

    @Override
    public final void createItem() {
        this.current = new AutoTimer();
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
        AutoTimer timer = (AutoTimer) this.current;
        if (timer == null) {
            return;
        }
        // The record's own start tag: super.startElement has just run createItem, so current is
        // the fresh timer.
        if (this.elementName.equals(localName)) {
            readAttributes(timer, attributes);
        } else if ("include".equals(localName) || "exclude".equals(localName)) {
            // Kept for the matching end tag, where the filter text is known; it is null when the
            // element has no where attribute.
            this.filterWhere = attributes.getValue("where");
        } else if ("e2service".equals(localName) || "e2bouquet".equals(localName)) {
            this.serviceRef = null;
        }
    }

    public static void readAttributes(AutoTimer timer, Attributes attributes) {
        timer.setTitle(value(attributes, "name"));
        timer.setMatch(value(attributes, "match"));
        timer.setEnabled(value(attributes, "enabled"));
        timer.setId(value(attributes, "id"));
        timer.timeFrom = value(attributes, "from");
        timer.timeTo = value(attributes, "to");
        timer.dateFrom = value(attributes, "after");
        timer.endTime = value(attributes, "before");
        timer.offset = value(attributes, "offset");
        // encoding, searchType and searchCase are overwritten only when the attribute is present,
        // so without it the AutoTimer keeps its own initial value. Fields read through value
        // become "" instead.
        if (attributes.getValue("encoding") != null) {
            timer.encoding = attributes.getValue("encoding");
        }
        if (attributes.getValue("searchType") != null) {
            timer.searchType = attributes.getValue("searchType");
        }
        if (attributes.getValue("searchCase") != null) {
            timer.searchCase = attributes.getValue("searchCase");
        }
        timer.setOverrideAlternatives(number(attributes, "overrideAlternatives"));
        timer.setLocation(value(attributes, "location"));
        timer.maxDuration = number(attributes, "maxduration");
        // Any number other than 1 leaves justPlay false, including 0 from a missing or unparseable
        // attribute.
        timer.justPlay = number(attributes, "justplay") == 1;
        timer.setAvoidDuplicateDescription(number(attributes, "avoidDuplicateDescription"));
        timer.searchDuplicateDesc = number(attributes, "searchForDuplicateDescription");
        timer.counter = number(attributes, "counter");
        timer.left = number(attributes, "left");
        timer.counterFormat = value(attributes, "counterFormat");
        timer.lastBegin = value(attributes, "lastBegin");
        timer.lastActivation = value(attributes, "lastActivation");
        // Both "yes" and "1" turn VPS on; any other text, or no attribute, gives false.
        timer.setVps("yes".equals(attributes.getValue("vps_enabled")) || "1".equals(attributes.getValue("vps_enabled")));
        timer.setSeries("yes".equals(attributes.getValue("series_labeling")) || "1".equals(attributes.getValue("series_labeling")));
        if (attributes.getValue("afterevent") != null) {
            timer.afterEvent = attributes.getValue("afterevent");
        }
    }

    /** An attribute's text; "" when it is missing. */
    public static String value(Attributes attributes, String name) {
        String value = attributes.getValue(name);
        return value != null ? value : "";
    }

    /** An attribute's number; 0 when it is missing or not a whole number. */
    public static int number(Attributes attributes, String name) {
        try {
            // A missing attribute gives null, whose trim() throws; that case and a
            // NumberFormatException both end in the catch. For example, " 42 " gives 42 and "4.5"
            // gives 0.
            return Integer.parseInt(attributes.getValue(name).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        AutoTimer timer = (AutoTimer) this.current;
        if (timer != null) {
            if ("e2servicereference".equals(localName)) {
                this.serviceRef = readText();
            } else if ("e2service".equals(localName) || "e2bouquet".equals(localName)) {
                // The plugin lists bouquets as services too; a 1:7: reference is a bouquet.
                if (this.serviceRef != null && this.serviceRef.length() > 0) {
                    // An e2bouquet always counts as a bouquet. An e2service counts as one only by
                    // the 1:7: prefix: a reference starting "1:7:" goes to bouquets, one starting
                    // "1:0:" to services.
                    if ("e2bouquet".equals(localName) || this.serviceRef.startsWith("1:7:")) {
                        timer.bouquets.add(this.serviceRef);
                    } else {
                        timer.services.add(this.serviceRef);
                    }
                }
                // Cleared so that a later e2service without a reference of its own cannot reuse
                // this one.
                this.serviceRef = null;
            } else if ("include".equals(localName)) {
                // filterWhere holds whatever the last include or exclude start tag gave. The base
                // class cleared the buffer at this element's start, so readText is only the
                // filter's text.
                timer.includeFilters.add(new AutoTimerFilter(this.filterWhere, readText()));
            } else if ("exclude".equals(localName)) {
                timer.excludeFilters.add(new AutoTimerFilter(this.filterWhere, readText()));
            } else if ("tag".equals(localName)) {
                timer.tagList.add(readText());
            } else if ("afterevent".equals(localName)) {
                timer.afterEvent = readText();
            }
        }
        super.endElement(uri, localName, qName);
    }
}
