// Stand-in for the ci library's certificate policy entry (outside library, not served): wraps BouncyCastle's PolicyInformation.
package de.dalrefen.ci.asn1.x509;

import de.dalrefen.ci.asn1.OBJECTIDENTIFIER;

public class PolicyInformation
{
    private final org.bouncycastle.asn1.x509.PolicyInformation information;

    public PolicyInformation(org.bouncycastle.asn1.x509.PolicyInformation information)
    {
        this.information = information;
    }

    public OBJECTIDENTIFIER getCertPolicyId()
    {
        return new OBJECTIDENTIFIER(information.getPolicyIdentifier());
    }
}
