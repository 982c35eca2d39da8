/*
 * A SAX reader is built the way the receiver client builds it, one literal document at a time is
 * fed to it, and what the handler collected is checked. Each test casts entries of the result list
 * to the handler's model type.
 */
package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** Reads receiver documents the way the receiver client does: a namespace-aware SAX reader. */
public class ReceiverXmlParserTest {
    /**
     * Namespace awareness is set before newSAXParser, because the factory applies its settings
     * when it builds the parser. A new handler object is passed for each document.
     */
    private static List<?> parse(String xml, BaseXmlHandler handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
        return handler.getResult();
    }

    @Test
    public void sessionIdIsReadFromItsOwnElement() throws Exception {
        List<?> result = parse("<?xml version=\"1.0\"?>\n<e2sessionid>a1b2c3</e2sessionid>", new SessionIdHandler());
        assertEquals(1, result.size());
        assertEquals("a1b2c3", ((SessionId) result.get(0)).getSessionId());
    }

    @Test
    public void remoteControlResultOnlyTrueTextCountsAsSuccess() throws Exception {
        // The document has whitespace between its elements. The assertions check that result and
        // resultText are not changed by it.
        List<?> result = parse("<e2remotecontrol>\n <e2result>True</e2result>\n"
                + " <e2resulttext>RC command '352' has been issued</e2resulttext>\n</e2remotecontrol>",
                new RemoteControlResultHandler());
        RemoteControlResult ok = (RemoteControlResult) result.get(0);
        assertTrue(ok.result);
        assertEquals("RC command '352' has been issued", ok.resultText);

        // A second document, without whitespace, whose result text is False gives false.
        result = parse("<e2remotecontrol><e2result>False</e2result><e2resulttext>no</e2resulttext></e2remotecontrol>",
                new RemoteControlResultHandler());
        assertFalse(((RemoteControlResult) result.get(0)).result);
    }
}
