package app.model;

/**
 * A reader of one receiver answer: the XML handlers (app.parser.BaseXmlHandler) and the JSON
 * requests (app.api.JsonApiRequest). The receiver client picks the transport by the parser's kind.
 */
public interface ResultParser {
}
