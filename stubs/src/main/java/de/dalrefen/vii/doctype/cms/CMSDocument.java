// Stand-in for the verification library's CMS document (outside library, not served): a parsed CMS signature handed to Verification.process.
package de.dalrefen.vii.doctype.cms;

import de.dalrefen.ci.asn1.cms.CMSSignedData;

public class CMSDocument
{
    private final CMSSignedData signedData;

    public CMSDocument(CMSSignedData signedData)
    {
        this.signedData = signedData;
    }

    public CMSSignedData getSignedData()
    {
        return signedData;
    }
}
