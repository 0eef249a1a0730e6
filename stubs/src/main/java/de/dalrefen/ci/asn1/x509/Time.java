// Stand-in for the ci library's ASN.1 time (outside library, not served): wraps BouncyCastle's Time.
package de.dalrefen.ci.asn1.x509;

public class Time
{
    private final org.bouncycastle.asn1.x509.Time time;

    Time(org.bouncycastle.asn1.x509.Time time)
    {
        this.time = time;
    }

    public String getValueAsString()
    {
        return time.getTime();
    }
}
