// Plain stand-in for the smartcard provider's certificate info of a card key (the card is not available; the stand-in card is backed by a software key).
package de.dalrefen.gov2.jca_provider;

import java.security.cert.X509Certificate;

public class OCFCertificatInfo {

    private final X509Certificate x509Certificate;

    public OCFCertificatInfo(X509Certificate x509Certificate) {
        this.x509Certificate = x509Certificate;
    }

    public X509Certificate getX509Certificate() {
        return x509Certificate;
    }
}
