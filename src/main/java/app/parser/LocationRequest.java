package app.parser;

import app.model.LocationList;

/**
 * Builds one record per start element, chosen once by kind: kind 0 a LocationList of the
 * e2location paths of /web/getlocations, any other kind a RemoteControlResult of an
 * e2simplexmlresult (e2state, e2statetext), the answer of the receiver's commands.
 */
public final class LocationRequest extends BaseXmlHandler {
    public final int kind;

    public LocationRequest(String startElement, int kind) {
        super(startElement);
        this.kind = kind;
    }

    @Override
    public final void createItem() {
        if (this.kind == 0) {
            this.current = new LocationList();
        } else {
            this.current = new RemoteControlResult();
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        if (this.current instanceof LocationList) {
            if ("e2location".equals(localName)) {
                ((LocationList) this.current).paths.add(readText());
            }
        } else if (this.current instanceof RemoteControlResult) {
            RemoteControlResult result = (RemoteControlResult) this.current;
            if ("e2state".equals(localName)) {
                // Only "true", in any letter case, yields true.
                result.result = "true".equalsIgnoreCase(readText());
            } else if ("e2statetext".equals(localName)) {
                result.resultText = readText();
            }
        }
        super.endElement(uri, localName, qName);
    }
}
