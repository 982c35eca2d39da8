/*
 * Parses a frontend status reply into a TimerSettings object, storing e2snr in begin, e2ber in end
 * and e2acg in weekday. Each value has any percent sign removed and is trimmed before integer
 * parsing.
 */
package app.parser;

import app.model.TimerSettings;

import org.xml.sax.Attributes;

public final class FrontendStatusHandler extends BaseXmlHandler {
    public FrontendStatusHandler() {
        super("e2frontendstatus");
    }

    @Override
    public final void createItem() {
        this.current = new TimerSettings();
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        TimerSettings settings = (TimerSettings) this.current;
        if (settings != null) {
            if ("e2snr".equals(localName)) {
                String str = readText();
                try {
                    // " 87 %" becomes 87; text that still fails to parse, such as "12.5", sets the
                    // field to 0 instead of stopping the parse.
                    settings.begin = Integer.parseInt(str.replace("%", "").trim());
                } catch (Exception e) {
                    settings.begin = 0;
                }
            } else if ("e2ber".equals(localName)) {
                String str = readText();
                try {
                    settings.end = Integer.parseInt(str.replace("%", "").trim());
                } catch (Exception e) {
                    settings.end = 0;
                }
            } else if ("e2acg".equals(localName)) {
                String str = readText();
                try {
                    settings.weekday = Integer.parseInt(str.replace("%", "").trim());
                } catch (Exception e) {
                    settings.weekday = 0;
                }
            }
        }
        // Every closing tag reaches the base handler, after any field has been filled.
        super.endElement(uri, localName, qName);
    }
}
