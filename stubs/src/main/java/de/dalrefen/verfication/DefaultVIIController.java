// Stand-in for the verification library's default controller (outside library, not served): validates every certificate at the time asked for and looks for content files beside the signature.
package de.dalrefen.verfication;

import de.dalrefen.vii.VIIController;
import de.dalrefen.vii.doctype.ContentAttachingController;
import de.dalrefen.vii.doctype.InnerStructureController;
import de.dalrefen.vii.doctype.VIICertEntry;
import de.dalrefen.vii.doctype.VIIDocumentEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DefaultVIIController implements VIIController, InnerStructureController, ContentAttachingController
{
    @Override
    public boolean isValidationDesired(VIICertEntry entry)
    {
        return true;
    }

    @Override
    public Date getValidationTimeFor(VIICertEntry entry, Date featureProbeTime)
    {
        return featureProbeTime;
    }

    /** The file beside the signature named like it without the signature extension ("a.pdf" for "a.pdf.p7s"). */
    @Override
    public List<File> getContentFileCandidates(File mainDocument)
    {
        String name = Verification.contentName(mainDocument.getName());
        return name == null ? new ArrayList<>() : getContentFileCandidates(mainDocument, name);
    }

    /** The file of this name beside the main document. */
    @Override
    public List<File> getContentFileCandidates(File mainDocument, String searchName)
    {
        List<File> result = new ArrayList<>();
        File candidate = new File(mainDocument.getAbsoluteFile().getParentFile(), searchName);
        if (candidate.isFile())
        {
            result.add(candidate);
        }
        return result;
    }

    @Override
    public boolean isProcessingDesiredFor(File mainDocument, VIIDocumentEntry container)
    {
        return true;
    }
}
