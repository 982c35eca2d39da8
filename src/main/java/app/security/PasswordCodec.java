package app.security;

import config.ConfigExporter;

/** Reads back passwords stored with ConfigExporter.encodePassword. */
public final class PasswordCodec {
    private PasswordCodec() {
    }

    /** Null stays null; a value not written by encodePassword throws IllegalArgumentException. */
    public static String decode(String encoded) {
        return ConfigExporter.decrypt(encoded);
    }
}
