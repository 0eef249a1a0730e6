// Stand-in for the verification server's connection data (outside library, not served): plain holder of the server certificate and URI.
package de.dalrefen.observable_server;

import de.dalrefen.ci.asn1.x509.JX509Certificate;

import java.net.URI;

public class SimpleServiceData
{
    private JX509Certificate certificate;
    private URI uri;

    public void setCertificate(JX509Certificate certificate)
    {
        this.certificate = certificate;
    }

    public void setURI(URI uri)
    {
        this.uri = uri;
    }
}
