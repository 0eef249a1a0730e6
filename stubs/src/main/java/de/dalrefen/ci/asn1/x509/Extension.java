// Stand-in for the ci library's certificate extension (outside library, not served): wraps BouncyCastle's Extension.
package de.dalrefen.ci.asn1.x509;

public class Extension
{
    protected final org.bouncycastle.asn1.x509.Extension extension;

    public Extension(org.bouncycastle.asn1.x509.Extension extension)
    {
        this.extension = extension;
    }
}
