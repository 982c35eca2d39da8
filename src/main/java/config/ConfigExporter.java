package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Backup and restore of the app's settings as a text file, and the app's own reversible encoding
 * (encrypt/decrypt, AES with a random IV, Base64) for passwords it stores and data it sends.
 */
public final class ConfigExporter {
    private static final String HEADER = "#settings-backup 1";
    private static final byte[] KEY = keyFrom("settings-backup/password-store/v1");

    /**
     * Licence, purchase, device-identity and crash state: never written to a backup nor read back
     * from one, so a restore carries no licence or purchase over.
     */
    private static final List<String> EXCLUDED_KEYS = Arrays.asList("TRUSTED", "BLKD", "REASON",
            "INVALID_VERSION", "PURCHASE_TOKEN", "ORDER_ID", "ALREADY_OWNED", "USED_ANON_ID",
            "USED_MAC_ID", "gpa_override", "LAST_CRASH");

    private ConfigExporter() {
    }

    private static byte[] keyFrom(String seed) {
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8)), 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Encodes text with the app's key; the result is Base64 of IV and cipher text. Null stays null. */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Inverse of encrypt. Text that encrypt did not produce throws IllegalArgumentException. */
    public static String decrypt(String encoded) {
        if (encoded == null) {
            return null;
        }
        byte[] data = Base64.decode(encoded, Base64.DEFAULT);
        if (data.length < 32 || data.length % 16 != 0) {
            throw new IllegalArgumentException("Not an encoded value");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Not an encoded value", e);
        }
    }

    /** Encodes a password for storage (database, backup file); PasswordCodec.decode reads it back. */
    public static String encodePassword(String password) {
        return encrypt(password);
    }

    private static boolean isExcluded(String key) {
        // Preference keys written as long hex strings are internal state; they are skipped unread.
        return EXCLUDED_KEYS.contains(key) || key.matches("[0-9A-F]{32,}");
    }

    private static boolean isPassword(String key) {
        return key.toLowerCase().contains("password");
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Writes the app's settings (all profiles) as lines "type TAB key TAB value"; passwords are
     * written encoded.
     */
    public static void exportSettings(Context context, BufferedWriter writer) throws IOException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        writer.write(HEADER);
        writer.newLine();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key == null || value == null || isExcluded(key)) {
                continue;
            }
            StringBuilder line = new StringBuilder();
            if (value instanceof String) {
                boolean password = isPassword(key);
                line.append(password ? "p" : "s").append('\t').append(escape(key)).append('\t')
                        .append(escape(password ? encodePassword((String) value) : (String) value));
            } else if (value instanceof Boolean) {
                line.append("b\t").append(escape(key)).append('\t').append(value);
            } else if (value instanceof Integer) {
                line.append("i\t").append(escape(key)).append('\t').append(value);
            } else if (value instanceof Long) {
                line.append("l\t").append(escape(key)).append('\t').append(value);
            } else if (value instanceof Float) {
                line.append("f\t").append(escape(key)).append('\t').append(value);
            } else if (value instanceof Set) {
                line.append("set\t").append(escape(key));
                for (Object item : (Set<?>) value) {
                    line.append('\t').append(escape(String.valueOf(item)));
                }
            } else {
                continue;
            }
            writer.write(line.toString());
            writer.newLine();
        }
        writer.flush();
    }

    /**
     * Reads a backup written by exportSettings into the app's settings, over the present values.
     * Returns the number of settings read; a file without the backup header throws.
     */
    public static int importSettings(Context context, BufferedReader reader) throws IOException {
        String header = reader.readLine();
        if (header == null || !header.trim().equals(HEADER)) {
            throw new IOException("Not a settings backup");
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        int count = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            String[] fields = line.split("\t", -1);
            if (fields.length < 2) {
                continue;
            }
            String type = fields[0];
            String key = unescape(fields[1]);
            if (isExcluded(key)) {
                continue;
            }
            String value = fields.length > 2 ? unescape(fields[2]) : "";
            try {
                switch (type) {
                    case "s":
                        editor.putString(key, value);
                        break;
                    case "p":
                        editor.putString(key, decrypt(value));
                        break;
                    case "b":
                        editor.putBoolean(key, Boolean.parseBoolean(value));
                        break;
                    case "i":
                        editor.putInt(key, Integer.parseInt(value));
                        break;
                    case "l":
                        editor.putLong(key, Long.parseLong(value));
                        break;
                    case "f":
                        editor.putFloat(key, Float.parseFloat(value));
                        break;
                    case "set":
                        Set<String> set = new HashSet<>();
                        for (int i = 2; i < fields.length; i++) {
                            set.add(unescape(fields[i]));
                        }
                        editor.putStringSet(key, set);
                        break;
                    default:
                        continue;
                }
                count++;
            } catch (IllegalArgumentException e) {
                // A damaged value is skipped; the other settings are still restored.
            }
        }
        editor.commit();
        return count;
    }
}
