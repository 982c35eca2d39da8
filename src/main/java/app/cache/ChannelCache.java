/*
 * Trust manager for TLS that falls back to trust on first use. The constructor loads the keystore
 * file, or starts an empty store, and takes the platform's default X509TrustManager. Each
 * server-check variant works out a peer host: the handshake host or socket IP, the engine's host,
 * or none. checkServer first asks the system, and on refusal compares the leaf certificate with
 * the one stored for that host. It stores the leaf and writes the file when the host has no entry
 * yet. Client checks and accepted issuers go straight to the system manager.
 * MemorizingHostnameVerifier shares the same store, and every keyStore access locks this instance.
 */
package app.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * TLS trust for the receiver's web interface: trusts what the system trusts and, for a server the
 * system does not trust (such as a receiver's self-signed certificate), remembers that host's
 * certificate on first use in a keystore file under KEYSTORE_DIR/KEYSTORE_FILE and refuses a
 * different one from the same host later.
 */
public class ChannelCache extends X509ExtendedTrustManager {
    /**
     * The two names are read only in the constructor, so changing them later leaves existing
     * instances as they are.
     */
    public static String KEYSTORE_DIR = "KeyStore";
    public static String KEYSTORE_FILE = "KeyStore.bks";
    /**
     * Both loading and storing use this password; KeyStore.load fails with an IOException on a
     * file stored under another one.
     */
    private static final char[] KEYSTORE_PASSWORD = "certificates".toCharArray();

    private final File keyStoreFile;
    private final KeyStore keyStore;
    private final X509TrustManager systemTrustManager;

    public ChannelCache(Context context) throws GeneralSecurityException, IOException {
        // getDir creates the private directory when it is missing.
        keyStoreFile = new File(context.getDir(KEYSTORE_DIR, Context.MODE_PRIVATE), KEYSTORE_FILE);
        keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        if (keyStoreFile.exists()) {
            InputStream in = new FileInputStream(keyStoreFile);
            try {
                keyStore.load(in, KEYSTORE_PASSWORD);
            } finally {
                in.close();
            }
        } else {
            // A KeyStore must be loaded before use, so the first run loads an empty store.
            keyStore.load(null, KEYSTORE_PASSWORD);
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's own CA certificates.
        factory.init((KeyStore) null);
        X509TrustManager system = null;
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                system = (X509TrustManager) manager;
                break;
            }
        }
        if (system == null) {
            // Without a system manager, construction fails instead of trusting only remembered
            // certificates.
            throw new KeyStoreException("No system trust manager");
        }
        systemTrustManager = system;
    }

    private static String aliasFor(String host) {
        // Keeps per-host entries apart from other aliases; host box gives "host:box".
        return "host:" + host;
    }

    private synchronized Certificate knownCertificate(String host) {
        try {
            return keyStore.getCertificate(aliasFor(host));
        } catch (KeyStoreException e) {
            // A missing alias already gives null; an uninitialized store also reads as unknown.
            return null;
        }
    }

    /**
     * The entry is added in memory first, and then the whole store is rewritten to the file.
     */
    private synchronized void remember(String host, X509Certificate certificate) throws CertificateException {
        try {
            keyStore.setCertificateEntry(aliasFor(host), certificate);
            OutputStream out = new FileOutputStream(keyStoreFile);
            try {
                keyStore.store(out, KEYSTORE_PASSWORD);
            } finally {
                out.close();
            }
        } catch (GeneralSecurityException | IOException e) {
            throw new CertificateException("Could not store certificate of " + host, e);
        }
    }

    /** System trust first; otherwise the host's remembered certificate, or remember it when the host has none yet. */
    private void checkServer(X509Certificate[] chain, String authType, String host) throws CertificateException {
        try {
            systemTrustManager.checkServerTrusted(chain, authType);
            // A chain the system accepts is never stored.
            return;
        } catch (CertificateException e) {
            // An empty chain has no leaf to compare, so the system's error is passed on.
            if (chain == null || chain.length == 0) {
                throw e;
            }
            // Without a host, only a leaf that is already stored under some alias is accepted, and
            // nothing new is stored.
            if (host == null) {
                try {
                    synchronized (this) {
                        if (keyStore.getCertificateAlias(chain[0]) != null) {
                            return;
                        }
                    }
                } catch (KeyStoreException ignored) {
                }
                throw e;
            }
            Certificate known = knownCertificate(host);
            // Example: a host first shows certificate A, which is stored; a later B fails, with
            // the system's error as its cause, while A keeps passing.
            if (known == null) {
                remember(host, chain[0]);
            } else if (!known.equals(chain[0])) {
                throw new CertificateException("Certificate of " + host + " differs from the remembered one", e);
            }
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // No host can be derived here, so only certificates already stored are accepted.
        checkServer(chain, authType, null);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        String host = null;
        // The host the client connected with comes first; the IP literal is the fallback. A
        // receiver reached once by name and once by IP therefore gets two entries.
        if (socket instanceof SSLSocket && ((SSLSocket) socket).getHandshakeSession() != null) {
            host = ((SSLSocket) socket).getHandshakeSession().getPeerHost();
        }
        if (host == null && socket != null && socket.getInetAddress() != null) {
            host = socket.getInetAddress().getHostAddress();
        }
        checkServer(chain, authType, host);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        // A null engine takes the no-host path.
        checkServer(chain, authType, engine != null ? engine.getPeerHost() : null);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        systemTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        systemTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        systemTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return systemTrustManager.getAcceptedIssuers();
    }

    /** Accepts what the wrapped verifier accepts, or a host whose certificate is the one remembered for it. */
    public class MemorizingHostnameVerifier implements HostnameVerifier {
        private final HostnameVerifier defaultVerifier;

        public MemorizingHostnameVerifier(HostnameVerifier defaultVerifier) {
            this.defaultVerifier = defaultVerifier;
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The remembered certificate is consulted only for names the wrapped verifier rejects.
            if (defaultVerifier.verify(hostname, session)) {
                return true;
            }
            try {
                Certificate known = knownCertificate(hostname);
                Certificate[] peer = session.getPeerCertificates();
                // The lookup uses the name given to verify, so a certificate stored under an IP
                // does not match a name for the same receiver.
                return known != null && peer.length > 0 && known.equals(peer[0]);
            } catch (SSLPeerUnverifiedException e) {
                // A session without peer certificates is refused.
                return false;
            }
        }
    }
}
