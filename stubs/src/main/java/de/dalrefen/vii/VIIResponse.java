// Stand-in for the verification library's response (outside library, not served): the checked documents and their cumulated signal.
package de.dalrefen.vii;

import de.dalrefen.vii.common.Signal;
import de.dalrefen.vii.doctype.VIIDocumentEntry;

import java.util.List;

public class VIIResponse
{
    private final List<VIIDocumentEntry> documents;
    private final Signal cumulated;

    public VIIResponse(List<VIIDocumentEntry> documents, Signal cumulated)
    {
        this.documents = documents;
        this.cumulated = cumulated;
    }

    public Signal getCumulated()
    {
        return cumulated;
    }

    public List<VIIDocumentEntry> getDocumentChilds()
    {
        return documents;
    }

    /** The document at this index, null when there is none. */
    public VIIDocumentEntry getDocument(int index)
    {
        return index < documents.size() ? documents.get(index) : null;
    }
}
