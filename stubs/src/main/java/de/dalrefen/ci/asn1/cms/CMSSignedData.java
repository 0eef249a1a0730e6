// Stand-in for the ci library's CMS SignedData reader (outside library, not served): parses with BouncyCastle's CMSSignedData.
package de.dalrefen.ci.asn1.cms;

import de.dalrefen.ci.Run;
import de.dalrefen.ci.asn1.ParseException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cms.CMSException;

public class CMSSignedData
{
    private final SignedData signedData;

    public CMSSignedData(File file) throws IOException, ParseException
    {
        this(parse(Files.readAllBytes(file.toPath())));
    }

    public CMSSignedData(Run run) throws ParseException
    {
        this(parse(run.getObject()));
    }

    private CMSSignedData(org.bouncycastle.cms.CMSSignedData cms)
    {
        this.signedData = new SignedData(cms);
    }

    private static org.bouncycastle.cms.CMSSignedData parse(Object encoded) throws ParseException
    {
        try
        {
            if (encoded instanceof byte[])
            {
                return new org.bouncycastle.cms.CMSSignedData((byte[]) encoded);
            }
            return new org.bouncycastle.cms.CMSSignedData(ContentInfo.getInstance(encoded));
        }
        catch (CMSException | RuntimeException e)
        {
            throw new ParseException("no CMS SignedData: " + e.getMessage(), e);
        }
    }

    public SignedData getSignedData()
    {
        return signedData;
    }
}
