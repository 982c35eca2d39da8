package app.text.translate;

import java.io.IOException;
import java.io.Writer;

/** Translates text one match at a time: writes the replacement for what starts at an index and tells how much it consumed. */
public abstract class CharTranslator {
    /**
     * Translates the sequence starting at index, writing the result to out.
     *
     * @return the number of code points consumed, 0 when nothing at index is translated
     */
    public abstract int translate(CharSequence input, int index, Writer out) throws IOException;
}
