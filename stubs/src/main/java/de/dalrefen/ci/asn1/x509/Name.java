// Stand-in for the ci library's distinguished name (outside library, not served): wraps BouncyCastle's X500Name.
package de.dalrefen.ci.asn1.x509;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

public class Name extends Subject
{
    private final X500Name name;

    public Name(X500Name name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name.toString();
    }

    /** The common name, or null when the name has none. */
    String getCommonName()
    {
        RDN[] rdns = name.getRDNs(BCStyle.CN);
        return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    /** The common name, or the whole name when it has no common name. */
    @Override
    public String getDisplayName()
    {
        String cn = getCommonName();
        return cn != null ? cn : getName();
    }
}
