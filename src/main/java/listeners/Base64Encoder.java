package listeners;

import android.util.Base64;

/** Base64 encoding without line breaks, as used in HTTP Basic authorization headers. */
public final class Base64Encoder {
    private Base64Encoder() {
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
