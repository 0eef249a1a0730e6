// Stand-in for the ci library's SignedData view (outside library, not served): the parsed CMS plus the content file linked to a detached signature.
package de.dalrefen.ci.asn1.cms;

import java.io.File;

public class SignedData
{
    private final org.bouncycastle.cms.CMSSignedData cms;
    private File content;

    SignedData(org.bouncycastle.cms.CMSSignedData cms)
    {
        this.cms = cms;
    }

    public void linkContent(File contentFile)
    {
        this.content = contentFile;
    }

    public org.bouncycastle.cms.CMSSignedData getCMS()
    {
        return cms;
    }

    public File getLinkedContent()
    {
        return content;
    }
}
