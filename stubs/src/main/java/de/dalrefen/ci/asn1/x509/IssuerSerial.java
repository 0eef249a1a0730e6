// Stand-in for the ci library's issuer/serial reference (outside library, not served): wraps BouncyCastle's IssuerSerial.
package de.dalrefen.ci.asn1.x509;

import de.dalrefen.ci.asn1.INTEGER;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;

public class IssuerSerial extends Subject
{
    private final org.bouncycastle.asn1.x509.IssuerSerial issuerSerial;

    public IssuerSerial(org.bouncycastle.asn1.x509.IssuerSerial issuerSerial)
    {
        this.issuerSerial = issuerSerial;
    }

    public INTEGER getSerialnumber()
    {
        return new INTEGER(issuerSerial.getSerial().getValue());
    }

    /** The issuer's display name (first directory name of the issuer). */
    @Override
    public String getDisplayName()
    {
        for (GeneralName gn : issuerSerial.getIssuer().getNames())
        {
            if (gn.getTagNo() == GeneralName.directoryName)
            {
                return new Name(X500Name.getInstance(gn.getName())).getDisplayName();
            }
        }
        return issuerSerial.getIssuer().toString();
    }
}
