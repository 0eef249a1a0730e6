// Stand-in for the verification library's container callback (outside library, not served): asks whether a file inside a container is checked.
package de.dalrefen.vii.doctype;

import java.io.File;

public interface InnerStructureController
{
    boolean isProcessingDesiredFor(File mainDocument, VIIDocumentEntry container);
}
