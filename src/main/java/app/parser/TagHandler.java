/*
 * Produces a TimerName for each e2tag element, with the element's text as the name. The item
 * element and its text share one tag name, so the text is taken before the base handler sees the
 * tag.
 */
package app.parser;

import app.model.TimerName;

public final class TagHandler extends BaseXmlHandler {
    public TagHandler() {
        super("e2tag");
    }

    @Override
    public final void createItem() {
        this.current = new TimerName();
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        TimerName timerName = (TimerName) this.current;
        if (timerName != null && "e2tag".equals(localName)) {
            timerName.name = readText();
        }
        super.endElement(uri, localName, qName);
    }
}
