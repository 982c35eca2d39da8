package digest;

/**
 * Per-credential state of a Digest response: user, password, the cached hash of
 * user:realm:password (cleared whenever user or password change), the client nonce and the
 * count of requests made with the server nonce.
 */
public class DigestParams {
    public String username;
    public String password;
    public String cachedResponse;
    public final String clientNonce;
    public int nonceCount;

    public DigestParams(String username, String password, String clientNonce) {
        this.username = username;
        this.password = password;
        this.clientNonce = clientNonce;
    }
}
