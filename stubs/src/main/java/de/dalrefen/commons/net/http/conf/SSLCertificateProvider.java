// Stand-in for the HTTP transport library's TLS trust settings (outside library, not served): a trust store KeyStore behind an SSLContext.
package de.dalrefen.commons.net.http.conf;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLCertificateProvider {

    private final KeyStore sslTrustStore;

    /** The trust store starts with the JDK's default trust anchors. */
    SSLCertificateProvider() {
        try {
            sslTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            sslTrustStore.load(null, null);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    for (X509Certificate cert : ((X509TrustManager) tm).getAcceptedIssuers()) {
                        addSSLServerCertificate(cert);
                    }
                }
            }
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("cannot create the SSL trust store", e);
        }
    }

    public KeyStore getSslTrustStore() {
        return sslTrustStore;
    }

    public void addSSLServerCertificate(X509Certificate cert) {
        try {
            sslTrustStore.setCertificateEntry(cert.getSubjectX500Principal().getName() + "#" + cert.getSerialNumber(), cert);
        } catch (KeyStoreException e) {
            throw new IllegalStateException("cannot add the certificate to the SSL trust store", e);
        }
    }

    /** Socket factory trusting exactly the certificates now in the trust store. */
    public SSLSocketFactory getSslSocketFactory() throws IOException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(sslTrustStore);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            return ctx.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot create the SSL context from the trust store", e);
        }
    }
}
