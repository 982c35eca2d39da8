/*
 * Reads an e2remotecontrol reply into a RemoteControlResult, taking the success flag from e2result
 * and the message from e2resulttext.
 */
package app.parser;

import org.xml.sax.Attributes;

public final class RemoteControlResultHandler extends BaseXmlHandler {
    public RemoteControlResultHandler() {
        super("e2remotecontrol");
    }

    @Override
    public final void createItem() {
        this.current = new RemoteControlResult();
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        RemoteControlResult result = (RemoteControlResult) this.current;
        if (result != null) {
            if ("e2result".equals(localName)) {
                // Case is ignored, so "True" counts as success; any other text, including null,
                // gives false.
                result.result = "true".equalsIgnoreCase(readText());
            } else if ("e2resulttext".equals(localName)) {
                result.resultText = readText();
            }
        }
        super.endElement(uri, localName, qName);
    }
}
