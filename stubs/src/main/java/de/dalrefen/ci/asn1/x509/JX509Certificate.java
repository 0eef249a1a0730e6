// Stand-in for the ci library's JCA certificate adapter (outside library, not served): the java.security.cert form of a ci Certificate.
package de.dalrefen.ci.asn1.x509;

import java.security.cert.X509Certificate;

public class JX509Certificate
{
    private final X509Certificate certificate;

    public JX509Certificate(Certificate certificate)
    {
        this.certificate = certificate.getX509();
    }
}
