/*
 * Builds a ServiceItem for each e2service element, filling its service name from e2servicename and
 * its reference from e2servicereference.
 */
package app.parser;

import app.model.ServiceItem;

import org.xml.sax.Attributes;

public final class ServiceXmlHandler extends BaseXmlHandler {
    public ServiceXmlHandler() {
        super("e2service");
    }

    @Override
    public final void createItem() {
        this.current = new ServiceItem();
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        ServiceItem serviceItem = (ServiceItem) this.current;
        // Fields are filled only while an item exists; the base handler then gets every closing
        // tag, including the e2service tag itself.
        if (serviceItem != null) {
            if ("e2servicename".equals(localName)) {
                serviceItem.setServiceName(readText());
            } else if ("e2servicereference".equals(localName)) {
                serviceItem.setReference(readText());
            }
        }
        super.endElement(uri, localName, qName);
    }
}
