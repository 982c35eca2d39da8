package app.parser;

import app.model.BouquetEntry;

import org.xml.sax.Attributes;

/**
 * Reads /web/about into one BouquetEntry: name is the web interface version (e2webifversion),
 * reference the receiver model (e2model), description the name of the service playing
 * (e2servicename) and entries the names of the tuners (e2nim).
 */
public final class AboutParser extends BaseXmlHandler {
    public boolean inTuner;

    public AboutParser() {
        super("e2about");
    }

    @Override
    public final void createItem() {
        this.current = new BouquetEntry();
        this.inTuner = false;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
        if ("e2nim".equals(localName)) {
            this.inTuner = true;
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        BouquetEntry about = (BouquetEntry) this.current;
        if (about != null) {
            if (this.inTuner) {
                if ("name".equals(localName)) {
                    about.entries.add(readText());
                } else if ("e2nim".equals(localName)) {
                    this.inTuner = false;
                }
            } else if ("e2webifversion".equals(localName)) {
                about.name = readText();
            } else if ("e2model".equals(localName)) {
                about.reference = readText();
            } else if ("e2servicename".equals(localName)) {
                about.description = readText();
            }
        }
        super.endElement(uri, localName, qName);
    }
}
