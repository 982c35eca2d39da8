package app.remote;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A download stream (such as a picon or cover read over FTP) that can be closed more than once without throwing. */
public class ImageSource extends FilterInputStream {
    private boolean closed;

    public ImageSource(InputStream in) {
        super(in);
    }

    public boolean isClosed() {
        return closed;
    }

    /** Closes the underlying stream once; later calls and close errors are ignored. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            super.close();
        } catch (IOException ignored) {
        }
    }
}
