/*
 * Turns the receiver's all-services XML into one ServiceList per e2bouquet, holding the bouquet's
 * own reference and name and the services it contains. createItem resets the per-bouquet state.
 * startElement opens a ServiceItem for each e2service inside a bouquet. endElement sends each
 * field's text to that open item or, when none is open, to the bouquet itself. At the bouquet's
 * end tag the collected services go into the list, before the base class files the record.
 */
package app.parser;

import app.model.ServiceItem;
import app.model.ServiceList;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Reads /web/getallservices: one ServiceList (at most max services) per e2bouquet, with the
 * bouquet's own e2servicereference and e2servicename and a ServiceItem for each e2service of its
 * e2servicelist.
 */
public final class AllServicesParser extends BaseXmlHandler {
    public final int max;
    public ServiceItem service;
    /**
     * Services of the bouquet being read. The same list serves every bouquet, so createItem clears
     * it.
     */
    public final ArrayList<ServiceItem> services = new ArrayList<>();

    public AllServicesParser(int max) {
        super("e2bouquet");
        this.max = max;
    }

    @Override
    public final void createItem() {
        this.current = new ServiceList(this.max);
        this.services.clear();
        this.service = null;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
        // The current check keeps an e2service outside any bouquet from opening an item.
        if (this.current != null && "e2service".equals(localName)) {
            this.service = new ServiceItem();
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        ServiceList list = (ServiceList) this.current;
        if (list != null) {
            // While a service is open, e2servicereference and e2servicename belong to it; the same
            // tags after it has closed describe the bouquet.
            if (this.service != null) {
                if ("e2servicereference".equals(localName)) {
                    this.service.setReference(readText());
                } else if ("e2servicename".equals(localName)) {
                    this.service.setServiceName(readText());
                } else if ("e2service".equals(localName)) {
                    this.services.add(this.service);
                    this.service = null;
                }
            } else if ("e2servicereference".equals(localName)) {
                list.reference = readText();
                list.bouquetRef = list.reference;
            } else if ("e2servicename".equals(localName)) {
                list.setBouquetName(readText());
            } else if (this.elementName.equals(localName)) {
                // The list is copied because services is cleared and refilled for the next
                // bouquet.
                list.replaceServices(new ArrayList<>(this.services));
            }
        }
        super.endElement(uri, localName, qName);
    }
}
