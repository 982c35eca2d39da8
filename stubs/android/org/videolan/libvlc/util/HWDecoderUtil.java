package org.videolan.libvlc.util;

/** Stand-in of libVLC's hardware decoder names (org.videolan.libvlc.util.HWDecoderUtil). */
public final class HWDecoderUtil {
    public enum Decoder {
        OMX
    }
}
