/*
 * Chooses a forced hardware decoder from Android system properties. It returns OMX for one
 * specific board, or for one brand unless the model matches either excluded substring, and
 * otherwise null. Properties are read by reflection and cached per key.
 */
package app.hwdecoder;

import android.os.Build;

import java.util.HashMap;

import org.videolan.libvlc.util.HWDecoderUtil;

public final class DeviceHwDecoder {
    // Android system properties already read, by key
    public static final HashMap<String, String> propertyCache = new HashMap<>();

    public static HWDecoderUtil.Decoder getHwDecoder() {
        // The board check runs first, so a matching board returns OMX whatever the brand or model.
        String board = getSystemProperty("ro.product.board");
        if (board != null && "UNIVERSAL8895".equalsIgnoreCase(board)) {
            return HWDecoderUtil.Decoder.OMX;
        }
        String brand = getSystemProperty("ro.product.brand");
        String model = Build.MODEL;
        // Google devices use OMX, except the Pixel 6 and Pixel 7
        if ("GOOGLE".equalsIgnoreCase(brand)
                && (model == null || !model.toLowerCase().contains("pixel 6") && !model.toLowerCase().contains("pixel 7"))) {
            return HWDecoderUtil.Decoder.OMX;
        }
        return null;
    }

    public static String getSystemProperty(String key) {
        String value = propertyCache.get(key);
        if (value == null) {
            // This default is used when the reflective lookup throws. It is cached as well, so a
            // failed key is never retried.
            value = "none";
            try {
                Class loadClass = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
                value = (String) loadClass.getMethod("get", new Class[]{String.class, String.class}).invoke(loadClass, new Object[]{key, "none"});
            } catch (Exception e) {
            }
            propertyCache.put(key, value);
        }
        return value;
    }
}
