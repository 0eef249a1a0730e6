// Stand-in for the verification library's content callback (outside library, not served): names the content files a detached signature may refer to.
package de.dalrefen.vii.doctype;

import java.io.File;
import java.util.List;

public interface ContentAttachingController
{
    List<File> getContentFileCandidates(File mainDocument);

    List<File> getContentFileCandidates(File mainDocument, String searchName);
}
