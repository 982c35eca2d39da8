/*
 * Builds a ServiceItem for each e2service element and keeps only its e2servicereference text. Any
 * other child element is passed to the base handler without filling a field, so e2servicename is
 * not read here, unlike in ServiceXmlHandler.
 */
package app.parser;

import app.model.ServiceItem;

public final class ServiceReferenceHandler extends BaseXmlHandler {
    public ServiceReferenceHandler() {
        super("e2service");
    }

    @Override
    public final void createItem() {
        this.current = new ServiceItem();
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        ServiceItem serviceItem = (ServiceItem) this.current;
        if (serviceItem != null && "e2servicereference".equals(localName)) {
            serviceItem.setReference(readText());
        }
        super.endElement(uri, localName, qName);
    }
}
