// Stand-in for the ci library's attribute certificate info (outside library, not served): the holder of a BouncyCastle attribute certificate.
package de.dalrefen.ci.asn1.x509;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.Holder;

public class AttributeCertificateInfo
{
    private final Holder holder;

    AttributeCertificateInfo(Holder holder)
    {
        this.holder = holder;
    }

    /** The base certificate reference, else the first directory name of the holder, else null. */
    public Subject getSubject()
    {
        if (holder.getBaseCertificateID() != null)
        {
            return new IssuerSerial(holder.getBaseCertificateID());
        }
        if (holder.getEntityName() != null)
        {
            for (GeneralName gn : holder.getEntityName().getNames())
            {
                if (gn.getTagNo() == GeneralName.directoryName)
                {
                    return new Name(X500Name.getInstance(gn.getName()));
                }
            }
        }
        return null;
    }
}
