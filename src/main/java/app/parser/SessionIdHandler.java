/*
 * Reads the session id from an e2sessionid reply into a SessionId object.
 */
package app.parser;

import org.xml.sax.Attributes;

public final class SessionIdHandler extends BaseXmlHandler {
    public SessionIdHandler() {
        super("e2sessionid");
    }

    @Override
    public final void createItem() {
        this.current = new SessionId();
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        SessionId sessionId = (SessionId) this.current;
        // The item element and the text element share the name e2sessionid, so the text is
        // captured on that closing tag before the base handler sees it.
        if (sessionId != null && "e2sessionid".equals(localName)) {
            sessionId.sessionId = readText();
        }
        super.endElement(uri, localName, qName);
    }
}
