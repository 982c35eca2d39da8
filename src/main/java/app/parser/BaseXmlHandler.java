package app.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX base of the receiver's XML parsers: every element named elementName opens a record through
 * createItem(), its end tag adds the record to the result. Subclasses read each field's text with
 * readText() at the field's end tag.
 */
public abstract class BaseXmlHandler extends DefaultHandler {
    public final String elementName;
    public Object current;
    public final ArrayList<Object> items = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();

    public BaseXmlHandler(String elementName) {
        this.elementName = elementName;
    }

    public abstract void createItem();

    public final String readText() {
        return this.text.toString().trim();
    }

    public final ArrayList getResult() {
        return this.items;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        this.text.setLength(0);
        if (this.elementName.equals(localName)) {
            createItem();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        this.text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (this.elementName.equals(localName) && this.current != null) {
            this.items.add(this.current);
            this.current = null;
        }
        this.text.setLength(0);
    }
}
