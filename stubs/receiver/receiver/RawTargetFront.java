package receiver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Front of the receiver stand-in's web port (for tests and the start command). The app writes
 * service references and folder names into its URLs unencoded (spaces, quotes, "||"), as a box
 * accepts them; the JDK's HttpServer cannot read such a request line. The front percent-encodes
 * the request target, asks for "Connection: close" and relays the connection to the HttpServer
 * behind it on loopback.
 */
final class RawTargetFront implements Closeable {
    private static final String ALLOWED = "-_.!~*'()" + ";/?:@&=+$,%";
    private final ServerSocket server;
    private final int backendPort;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "receiver-front");
        t.setDaemon(true);
        return t;
    });

    RawTargetFront(int port, int backendPort) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.backendPort = backendPort;
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    pool.execute(() -> relay(client));
                } catch (IOException | RuntimeException e) {
                    // closed (a connection arriving while closing is refused by the pool)
                }
            }
        });
    }

    int port() {
        return server.getLocalPort();
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket(InetAddress.getByName("127.0.0.1"), backendPort)) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0 && head.size() < 65536) {
                head.write(b);
                if (head.size() >= 4 && new String(head.toByteArray(), head.size() - 4, 4, StandardCharsets.ISO_8859_1).equals("\r\n\r\n"))
                    break;
            }
            String[] lines = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n");
            StringBuilder fixed = new StringBuilder(fixRequestLine(lines[0])).append("\r\n");
            for (int i = 1; i < lines.length; i++)
                if (!lines[i].isEmpty() && !lines[i].toLowerCase().startsWith("connection:"))
                    fixed.append(lines[i]).append("\r\n");
            fixed.append("Connection: close\r\n\r\n");
            OutputStream toBack = back.getOutputStream();
            toBack.write(fixed.toString().getBytes(StandardCharsets.ISO_8859_1));
            toBack.flush();
            pool.execute(() -> copy(in, toBack));
            copy(back.getInputStream(), c.getOutputStream());
        } catch (IOException | RuntimeException e) {
            // the client or the server went away, or the front is closing
        }
    }

    /** "GET /web/x?sRef=1:7:1:... FROM BOUQUET "a.tv" HTTP/1.1" with the target percent-encoded. */
    static String fixRequestLine(String line) {
        int first = line.indexOf(' ');
        int last = line.lastIndexOf(' ');
        if (first < 0 || last <= first || !line.substring(last + 1).startsWith("HTTP/"))
            return line;
        StringBuilder target = new StringBuilder();
        String raw = line.substring(first + 1, last);
        for (int i = 0; i < raw.length(); i++) {
            char ch = raw.charAt(i);
            boolean escape = ch == '%' && !(i + 2 < raw.length() && Character.digit(raw.charAt(i + 1), 16) >= 0
                    && Character.digit(raw.charAt(i + 2), 16) >= 0);
            if (ch < 128 && Character.isLetterOrDigit(ch) || ALLOWED.indexOf(ch) >= 0 && !escape)
                target.append(ch);
            else
                target.append(String.format("%%%02X", ch & 0xff));
        }
        return line.substring(0, first + 1) + target + line.substring(last);
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        pool.shutdownNow();
    }
}
