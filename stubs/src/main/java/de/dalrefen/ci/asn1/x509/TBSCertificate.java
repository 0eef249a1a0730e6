// Stand-in for the ci library's to-be-signed certificate part (outside library, not served): wraps BouncyCastle's TBSCertificate.
package de.dalrefen.ci.asn1.x509;

public class TBSCertificate
{
    private final org.bouncycastle.asn1.x509.TBSCertificate tbs;

    TBSCertificate(org.bouncycastle.asn1.x509.TBSCertificate tbs)
    {
        this.tbs = tbs;
    }

    public Validity getValidity()
    {
        return new Validity(tbs.getEndDate());
    }
}
