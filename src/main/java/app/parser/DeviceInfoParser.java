/*
 * Fills one NetworkInfo2 from the receiver's device info. Two pieces of state steer endElement.
 * inFrontend is true between e2frontend tags, so each e2name there becomes a tuner name.
 * networkInterface is open between e2interface tags and takes e2mac and the gateway. Outside both
 * sections, e2webifversion is stored in ipAddress. createItem resets both so that a new record
 * starts outside any section.
 */
package app.parser;

import app.model.NetworkInfo2;
import app.model.NetworkInterface2;

import org.xml.sax.Attributes;

/**
 * Reads /web/deviceinfo into one NetworkInfo2: ipAddress holds the web interface version
 * (e2webifversion), items the tuner names (e2frontend), the reachable interfaces one
 * NetworkInterface2 per e2interface with its MAC address, and gateway the first interface's
 * gateway.
 */
public final class DeviceInfoParser extends BaseXmlHandler {
    public boolean inFrontend;
    public NetworkInterface2 networkInterface;

    public DeviceInfoParser() {
        super("e2deviceinfo");
    }

    @Override
    public final void createItem() {
        this.current = new NetworkInfo2();
        // Clears state that a record ending inside a section could leave behind.
        this.inFrontend = false;
        this.networkInterface = null;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
        if ("e2frontend".equals(localName)) {
            this.inFrontend = true;
        } else if ("e2interface".equals(localName)) {
            this.networkInterface = new NetworkInterface2();
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        NetworkInfo2 info = (NetworkInfo2) this.current;
        if (info != null) {
            // The frontend branch is checked first, so an e2name under a tuner never reaches the
            // interface branch.
            if (this.inFrontend) {
                if ("e2name".equals(localName)) {
                    info.items.add(readText());
                } else if ("e2frontend".equals(localName)) {
                    this.inFrontend = false;
                }
            } else if (this.networkInterface != null) {
                if ("e2mac".equals(localName)) {
                    this.networkInterface.macAddress = readText();
                } else if ("e2gateway".equals(localName)) {
                    // Only the first non-empty gateway is kept. Gateways A then B leave A; an
                    // empty first gateway lets B in.
                    if (info.gateway == null || info.gateway.length() == 0) {
                        info.gateway = readText();
                    }
                } else if ("e2interface".equals(localName)) {
                    // The interface is added only at its end tag, once its MAC has been read.
                    info.getReachableInterfaces().add(this.networkInterface);
                    this.networkInterface = null;
                }
            } else if ("e2webifversion".equals(localName)) {
                info.ipAddress = readText();
            }
        }
        super.endElement(uri, localName, qName);
    }
}
