package app.epg;

import java.util.HashMap;
import java.util.Locale;

/**
 * An SSDP (HTTP over UDP) answer: its status line and its headers, looked up by name in any case.
 */
public final class SsdpResponse {
    public final String statusLine;
    public final HashMap<String, String> headers = new HashMap<>();

    public SsdpResponse(String data) {
        String[] lines = data.split("\r?\n");
        statusLine = lines.length > 0 ? lines[0].trim() : null;
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.US), lines[i].substring(colon + 1).trim());
            }
        }
    }

    /** The header's value, or "" when the answer has no such header. */
    public String getHeader(String name) {
        String value = headers.get(name.toLowerCase(Locale.US));
        return value != null ? value : "";
    }
}
