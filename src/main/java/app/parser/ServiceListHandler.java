package app.parser;

import app.model.ServiceList;

/**
 * Reads a bouquet list (/web/getservices without a bouquet, or with the radio bouquets' query):
 * one ServiceList per e2service, named by e2servicename and referenced by e2servicereference,
 * holding at most max services once they are filled in.
 */
public final class ServiceListHandler extends BaseXmlHandler {
    public final int max;

    public ServiceListHandler(int max) {
        super("e2service");
        this.max = max;
    }

    @Override
    public final void createItem() {
        this.current = new ServiceList(this.max);
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        ServiceList list = (ServiceList) this.current;
        if (list != null) {
            if ("e2servicereference".equals(localName)) {
                list.reference = readText();
                list.bouquetRef = list.reference;
            } else if ("e2servicename".equals(localName)) {
                list.setBouquetName(readText());
            }
        }
        super.endElement(uri, localName, qName);
    }
}
