/*
 * Turns XML escapes back into text one position at a time. UNESCAPER tries the five named entities
 * at an '&' and, failing those, a decimal or hex numeric reference. It returns how many chars it
 * consumed, or 0 so the caller keeps the input as it is.
 */
package app.text;

import java.io.IOException;
import java.io.Writer;

import app.text.translate.CharTranslator;

/** XML entity handling: UNESCAPER turns &amp;lt; &amp;gt; &amp;amp; &amp;quot; &amp;apos; and numeric references (&amp;#233; &amp;#xE9;) back into characters. */
public final class XmlEscaping {
    private static final String[][] NAMED = {
            {"&quot;", "\""}, {"&amp;", "&"}, {"&lt;", "<"}, {"&gt;", ">"}, {"&apos;", "'"}};

    public static final CharTranslator UNESCAPER = new CharTranslator() {
        @Override
        public int translate(CharSequence input, int index, Writer out) throws IOException {
            if (input.charAt(index) != '&') {
                return 0;
            }
            for (String[] entity : NAMED) {
                String name = entity[0];
                // The length check comes first so that a truncated entity at the end, such as
                // "&am", fails cleanly instead of making subSequence throw.
                if (index + name.length() <= input.length()
                        && name.contentEquals(input.subSequence(index, index + name.length()))) {
                    out.write(entity[1]);
                    return name.length();
                }
            }
            return translateNumeric(input, index, out);
        }
    };

    private XmlEscaping() {
    }

    /** &#NNN; or &#xHH; ; a malformed or out-of-range reference is left as it is. */
    private static int translateNumeric(CharSequence input, int index, Writer out) throws IOException {
        int length = input.length();
        int start = index + 2;
        // At least two chars must follow the '&' to check for '#', so "&" or "&#" at the end
        // yields 0.
        if (start >= length || input.charAt(index + 1) != '#') {
            return 0;
        }
        boolean hex = input.charAt(start) == 'x' || input.charAt(start) == 'X';
        if (hex) {
            start++;
        }
        int end = start;
        while (end < length && Character.digit(input.charAt(end), hex ? 16 : 10) >= 0) {
            end++;
        }
        // This rejects the reference when there are no digits ("&#x;"), when the text ends without
        // a ';', when the digits end on any other char, or when there are more than 8 digits.
        if (end == start || end >= length || input.charAt(end) != ';' || end - start > 8) {
            return 0;
        }
        // Eight digits always fit in a long, and the result is clamped to Integer.MAX_VALUE so the
        // cast cannot wrap. Anything above U+10FFFF is then rejected by isValidCodePoint.
        int codePoint = (int) Math.min(Long.parseLong(input.subSequence(start, end).toString(), hex ? 16 : 10), Integer.MAX_VALUE);
        if (!Character.isValidCodePoint(codePoint)) {
            return 0;
        }
        out.write(Character.toChars(codePoint));
        // For "&#xE9;" at index 0, start moves from 2 to 3 and end stops at 5 on ';'. It writes
        // U+00E9 and returns 6, the whole reference.
        return end + 1 - index;
    }
}
