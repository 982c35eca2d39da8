package app.parser;

import java.util.ArrayList;

import app.model.ResultParser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX base of the receiver's XML parsers: every element named elementName opens a record through
 * createItem(), its end tag adds the record to the result. Subclasses read each field's text with
 * readText() at the field's end tag.
 */
public abstract class BaseXmlHandler extends DefaultHandler implements ResultParser {
    public final String elementName;
    public Object current;
    public final ArrayList items = new ArrayList();
    /** Text of the element being read; cleared at every start and end tag. */
    public String buffer = "";

    public BaseXmlHandler(String elementName) {
        this.elementName = elementName;
    }

    public abstract void createItem();

    public final String readText() {
        return this.buffer.trim();
    }

    public final ArrayList getResult() {
        return this.items;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        this.buffer = "";
        if (this.elementName.equals(localName)) {
            createItem();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        this.buffer = this.buffer.concat(new String(ch, start, length));
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (this.elementName.equals(localName) && this.current != null) {
            this.items.add(this.current);
            this.current = null;
        }
        this.buffer = "";
    }
}
