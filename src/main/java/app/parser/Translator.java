package app.parser;

/**
 * A text held in several languages; translate gives its wording for a language code such as "en".
 */
public interface Translator {
    String translate(String language);
}
