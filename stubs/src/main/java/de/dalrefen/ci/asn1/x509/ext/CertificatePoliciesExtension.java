// Stand-in for the ci library's CertificatePolicies extension (outside library, not served): the policies of extension 2.5.29.32, parsed by BouncyCastle.
package de.dalrefen.ci.asn1.x509.ext;

import de.dalrefen.ci.asn1.x509.Extension;
import de.dalrefen.ci.asn1.x509.PolicyInformation;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.x509.CertificatePolicies;

public class CertificatePoliciesExtension extends Extension
{
    public CertificatePoliciesExtension(org.bouncycastle.asn1.x509.Extension extension)
    {
        super(extension);
    }

    public List<PolicyInformation> getPolicyInformations()
    {
        List<PolicyInformation> result = new ArrayList<>();
        for (org.bouncycastle.asn1.x509.PolicyInformation pi
                : CertificatePolicies.getInstance(extension.getParsedValue()).getPolicyInformation())
        {
            result.add(new PolicyInformation(pi));
        }
        return result;
    }
}
