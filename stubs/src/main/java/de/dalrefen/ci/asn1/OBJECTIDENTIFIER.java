// Stand-in for the ci library's ASN.1 object identifier (outside library, not served): value type over BouncyCastle's ASN1ObjectIdentifier.
package de.dalrefen.ci.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class OBJECTIDENTIFIER
{
    private final ASN1ObjectIdentifier oid;

    public OBJECTIDENTIFIER(ASN1ObjectIdentifier oid)
    {
        this.oid = oid;
    }

    public static OBJECTIDENTIFIER valueOf(String oid)
    {
        return new OBJECTIDENTIFIER(new ASN1ObjectIdentifier(oid));
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof OBJECTIDENTIFIER && ((OBJECTIDENTIFIER) other).oid.equals(oid);
    }

    @Override
    public int hashCode()
    {
        return oid.hashCode();
    }

    @Override
    public String toString()
    {
        return oid.getId();
    }
}
