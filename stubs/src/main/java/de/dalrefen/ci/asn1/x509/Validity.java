// Stand-in for the ci library's certificate validity (outside library, not served): the notAfter time of a TBSCertificate.
package de.dalrefen.ci.asn1.x509;

public class Validity
{
    private final org.bouncycastle.asn1.x509.Time notAfter;

    Validity(org.bouncycastle.asn1.x509.Time notAfter)
    {
        this.notAfter = notAfter;
    }

    public Time getNotAfterTime()
    {
        return new Time(notAfter);
    }
}
