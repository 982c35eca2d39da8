/*
 * forConnection scans the WWW-Authenticate headers, parses the first Digest challenge that has
 * realm and nonce, and keeps its values with the request method in final fields.
 * computeAuthorization creates params on first use with a 16-hex-digit random client nonce. It
 * then builds HA1, HA2 and the response under a lock on params, so requests sharing params also
 * share one nonce count. HA1 is cached in params, and the username and password fields are read
 * only at the moment params is created.
 */
package digest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * HTTP Digest authentication (RFC 2617 / RFC 7616, MD5 and SHA-256, qop auth and auth-int) built
 * from the Digest challenge of a 401 response. Set username and password (kept in params once it
 * exists), then computeAuthorization gives the Authorization header for a request.
 */
public class DigestAuth {
    /**
     * Copied into params on the first computeAuthorization; later changes have no effect while
     * params is set.
     */
    public String username;
    public String password;
    public DigestParams params;

    private final String method;
    private final String realm;
    private final String nonce;
    private final String opaque;
    private final String algorithm;
    private final String qop;

    private DigestAuth(String method, Map<String, String> challenge) {
        // A null method is signed as GET.
        this.method = method == null ? "GET" : method;
        this.realm = challenge.get("realm");
        this.nonce = challenge.get("nonce");
        this.opaque = challenge.get("opaque");
        // A challenge without algorithm is treated as MD5.
        this.algorithm = challenge.containsKey("algorithm") ? challenge.get("algorithm") : "MD5";
        String offered = challenge.get("qop");
        if (offered == null) {
            this.qop = null;
        } else {
            List<String> options = Arrays.asList(offered.toLowerCase(Locale.ROOT).replace(" ", "").split(","));
            // auth wins when both are offered, e.g. "auth-int, auth" gives auth; any other list
            // leaves qop null and the response omits qop, nc and cnonce.
            this.qop = options.contains("auth") ? "auth" : options.contains("auth-int") ? "auth-int" : null;
        }
    }

    /**
     * Reads the Digest challenge from the WWW-Authenticate headers of a connection that was
     * answered with 401. Throws when there is none or it lacks realm or nonce.
     */
    public static DigestAuth forConnection(HttpURLConnection connection) throws IOException {
        if (connection == null) {
            throw new IOException("No challenged connection");
        }
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The status line appears in the header map under a null key, so that entry is
            // skipped; names are compared case-insensitively.
            if (header.getKey() == null || !header.getKey().equalsIgnoreCase("WWW-Authenticate")) {
                continue;
            }
            for (String value : header.getValue()) {
                // Skips the seven characters "digest " so parsing starts at the first parameter.
                int start = value.toLowerCase(Locale.ROOT).indexOf("digest ");
                if (start < 0) {
                    continue;
                }
                Map<String, String> challenge = parseParameters(value.substring(start + 7));
                // A Digest value lacking realm or nonce is passed over and the next value is
                // tried.
                if (challenge.get("realm") != null && challenge.get("nonce") != null) {
                    return new DigestAuth(connection.getRequestMethod(), challenge);
                }
            }
        }
        throw new IOException("No Digest challenge in response");
    }

    /** Parses name=value and name="quoted value" pairs separated by commas. */
    private static Map<String, String> parseParameters(String text) {
        Map<String, String> result = new HashMap<>();
        int i = 0;
        int length = text.length();
        while (i < length) {
            // Skips the separators between pairs.
            while (i < length && (text.charAt(i) == ',' || text.charAt(i) == ' ')) {
                i++;
            }
            int equals = text.indexOf('=', i);
            if (equals < 0) {
                break;
            }
            // Lowercased, so a challenge's Realm or NONCE still matches the lookups.
            String name = text.substring(i, equals).trim().toLowerCase(Locale.ROOT);
            i = equals + 1;
            StringBuilder value = new StringBuilder();
            if (i < length && text.charAt(i) == '"') {
                i++;
                while (i < length && text.charAt(i) != '"') {
                    // A backslash takes the next character literally, e.g. \" stays inside the
                    // value.
                    if (text.charAt(i) == '\\' && i + 1 < length) {
                        i++;
                    }
                    value.append(text.charAt(i++));
                }
                // Steps past the closing quote.
                i++;
            } else {
                while (i < length && text.charAt(i) != ',') {
                    value.append(text.charAt(i++));
                }
            }
            // A second scheme after this one ends the Digest parameters.
            if (name.contains(" ")) {
                break;
            }
            result.put(name, value.toString().trim());
        }
        return result;
    }

    /** The Authorization header value for a request to uri with the given body. */
    public String computeAuthorization(String uri, byte[] body) {
        if (params == null) {
            // 8 random bytes give a 16-character hex client nonce.
            byte[] random = new byte[8];
            new SecureRandom().nextBytes(random);
            params = new DigestParams(username, password, toHex(random));
        }
        String baseAlgorithm = algorithm.toUpperCase(Locale.ROOT);
        // "MD5-sess" becomes session mode with base MD5; any name other than SHA-256 is hashed
        // with MD5 but still sent as given.
        boolean session = baseAlgorithm.endsWith("-SESS");
        if (session) {
            baseAlgorithm = baseAlgorithm.substring(0, baseAlgorithm.length() - 5);
        }
        String hashName = baseAlgorithm.equals("SHA-256") ? "SHA-256" : "MD5";

        // The lock keeps the cache fill and the nonce-count increment consistent between threads
        // sharing params.
        synchronized (params) {
            String user = params.username == null ? "" : params.username;
            // HA1 = H(user:realm:password), computed once per params object.
            if (params.cachedResponse == null) {
                params.cachedResponse = hash(hashName, user + ":" + realm + ":" + (params.password == null ? "" : params.password));
            }
            String ha1 = params.cachedResponse;
            if (session) {
                // Session variants rehash HA1 with the server and client nonces on every call.
                ha1 = hash(hashName, ha1 + ":" + nonce + ":" + params.clientNonce);
            }
            // auth-int also covers the hash of the body, with a null body hashed as empty.
            String ha2 = "auth-int".equals(qop)
                    ? hash(hashName, method + ":" + uri + ":" + hash(hashName, body == null ? new byte[0] : body))
                    : hash(hashName, method + ":" + uri);
            StringBuilder header = new StringBuilder("Digest ");
            header.append("username=\"").append(user).append("\", realm=\"").append(realm)
                    .append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri)
                    .append("\", algorithm=").append(algorithm);
            String response;
            if (qop != null) {
                // Incremented before use, so the first request sends nc=00000001, and the 26th
                // sends 0000001a.
                params.nonceCount++;
                String nc = String.format(Locale.ROOT, "%08x", params.nonceCount);
                response = hash(hashName, ha1 + ":" + nonce + ":" + nc + ":" + params.clientNonce + ":" + qop + ":" + ha2);
                header.append(", qop=").append(qop).append(", nc=").append(nc)
                        .append(", cnonce=\"").append(params.clientNonce).append('"');
            } else {
                // Without qop the response is H(HA1:nonce:HA2).
                response = hash(hashName, ha1 + ":" + nonce + ":" + ha2);
            }
            header.append(", response=\"").append(response).append('"');
            // The opaque value is echoed only when the challenge had one.
            if (opaque != null) {
                header.append(", opaque=\"").append(opaque).append('"');
            }
            return header.toString();
        }
    }

    private static String hash(String algorithm, String text) {
        return hash(algorithm, text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hash(String algorithm, byte[] data) {
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and SHA-256, so this is not expected for the
            // two names used here.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Two lowercase hex digits per byte, high nibble first; masking with 0xF drops sign
            // extension, so byte −1 gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
