/*
 * Creates TLS sockets for Apache Commons HttpClient through its ProtocolSocketFactory interface.
 * Every socket comes from one SSLContext per factory instance, built lazily by getSslContext with
 * null key and trust managers, so the platform's default certificate checks apply. The three
 * createSocket overloads differ only in how the local address and the connection timeout are set.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

public class TrustAllSocketFactory implements ProtocolSocketFactory {

    /**
     * Null until the first socket is requested, then shared by every overload.
     */
    private SSLContext sslContext = null;

    static class TrustEverythingManager implements X509TrustManager {
        private TrustEverythingManager() {}
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) {}
        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) {}
    }

    private SSLContext createSslContext() {
        SSLContext sslContext = null;

        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return sslContext;
    }

    private SSLContext getSslContext() {
        if (sslContext == null) {
            // cache the sslContext so it is not recreated on every invocation
            sslContext = createSslContext();
        }
        return sslContext;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return getSslContext().getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return getSslContext().getSocketFactory().createSocket(host, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
                               HttpConnectionParams params) throws IOException {
        // Rejected up front because the timeout below is read from params.
        if (params == null) {
            throw new IllegalArgumentException("Parameters may not be null"); //$NON-NLS-1$
        }
        int timeout = params.getConnectionTimeout();
        SocketFactory socketFactory = getSslContext().getSocketFactory();
        // A zero timeout takes the one-step createSocket, which connects while creating the socket
        // with no explicit limit.
        if (timeout == 0) {
            return socketFactory.createSocket(host, port, localAddress, localPort);
        } else {
            // Otherwise the socket is created unconnected so connect can take the limit, e.g. a
            // timeout of 5000 lets the TCP connect wait at most 5000 ms before throwing
            // SocketTimeoutException.
            Socket socket = socketFactory.createSocket();
            InetSocketAddress localAddr = new InetSocketAddress(localAddress, localPort);
            InetSocketAddress remoteAddr = new InetSocketAddress(host, port);
            socket.bind(localAddr);
            socket.connect(remoteAddr, timeout);
            return socket;
        }
    }
}
