// Stand-in for the verification library's response helpers (outside library, not served).
package de.dalrefen.verfication;

import de.dalrefen.vii.doctype.VIIDocumentEntry;

import java.util.List;

public class VIIUtils
{
    private VIIUtils()
    {
    }

    /** True when at least one of the documents carries a signature. */
    public static boolean containsSignedAttachments(List<VIIDocumentEntry> documents)
    {
        if (documents == null)
        {
            return false;
        }
        for (VIIDocumentEntry document : documents)
        {
            if (document.hasSignatureChilds())
            {
                return true;
            }
        }
        return false;
    }
}
