package epg;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A multipart/form-data POST to the TV app's HTTP port: open (or begin), add fields and at most a
 * file part, send (or finish), then read the reply text with getResponse.
 */
public class HttpRequest {
    private static final String LINE_END = "\r\n";

    private final String address;
    private final String boundary = "----FormBoundary" + Long.toHexString(System.nanoTime());
    private HttpURLConnection connection;
    private DataOutputStream out;
    private String response;

    public int connectTimeout = 5000;
    public int readTimeout = 30000;

    public HttpRequest(String address) {
        this.address = address;
    }

    /** Opens the connection and starts the request body. */
    public void open() throws IOException {
        connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        out = new DataOutputStream(connection.getOutputStream());
    }

    public void begin() throws IOException {
        open();
    }

    /** Adds a text field. */
    public void addField(String name, String value) throws IOException {
        out.write(("--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END
                + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END).getBytes(StandardCharsets.UTF_8));
        out.write((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
        out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
    }

    public void addParameter(String name, String value) throws IOException {
        addField(name, value);
    }

    /** Adds the settings backup as the file part "data". */
    public void addData(byte[] data) throws IOException {
        out.write(("--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"data\"; filename=\"settings.bkp\"" + LINE_END
                + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
    }

    /** Ends the body, sends the request and reads the reply; a reply other than 2xx throws. */
    public void send() throws IOException {
        try {
            out.write(("--" + boundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + address);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while ((read = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, read);
                }
                response = new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    public void finish() throws IOException {
        send();
    }

    /** The reply text of the sent request, null before send. */
    public String getResponse() {
        return response;
    }

    public String readResponse() {
        return response;
    }
}
