// Stand-in for the ci library's extension list (outside library, not served): looks up BouncyCastle extensions by OID and types the known ones.
package de.dalrefen.ci.asn1.x509;

import de.dalrefen.ci.asn1.x509.ext.CertificatePoliciesExtension;
import de.dalrefen.ci.asn1.x509.ext.QCStatementsExtension;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class Extensions
{
    private final org.bouncycastle.asn1.x509.Extensions extensions;

    public Extensions(org.bouncycastle.asn1.x509.Extensions extensions)
    {
        this.extensions = extensions;
    }

    /** The extension with this OID, null when absent. */
    public Extension get(String oid)
    {
        ASN1ObjectIdentifier id = new ASN1ObjectIdentifier(oid);
        org.bouncycastle.asn1.x509.Extension ext = extensions.getExtension(id);
        if (ext == null)
        {
            return null;
        }
        if (org.bouncycastle.asn1.x509.Extension.qCStatements.equals(id))
        {
            return new QCStatementsExtension(ext);
        }
        if (org.bouncycastle.asn1.x509.Extension.certificatePolicies.equals(id))
        {
            return new CertificatePoliciesExtension(ext);
        }
        return new Extension(ext);
    }
}
