/*
 * Provides platform-default TLS checks in two forms. The X509TrustManager methods forward each
 * call to the system's default trust manager, which defaultTrustManager builds once and caches in
 * a static field. installDefaultSslSocketFactory replaces the process-wide HttpsURLConnection
 * socket factory with one from a fresh TLS context using default trust, and the request methods
 * call it before each request.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Custom {@link X509TrustManager} that checks certificates with the platform's default trust manager.
 * {@link #installDefaultSslSocketFactory()} sets up the default HTTPS socket factory with the platform's certificate and
 * {@link HostnameVerifier} checks.
 */
public class TrustAllManager implements X509TrustManager {

    private static final X509Certificate[] emptyCertificates = new X509Certificate[0];

    private static TrustManager[] trustManagers;

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager().getAcceptedIssuers();
    }

    private static X509TrustManager defaultTrustManager() {
        // Built on first use; init with a null KeyStore loads the system CA store, and the first
        // manager the factory returns is taken as the X509 one. Setup errors become an unchecked
        // IllegalStateException because the interface methods may only throw CertificateException.
        if (trustManagers == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                trustManagers = factory.getTrustManagers();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return (X509TrustManager) trustManagers[0];
    }

    public static void installDefaultSslSocketFactory() {

        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults, so servers
            // are checked against the system CA store.
            sslContext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }
}
