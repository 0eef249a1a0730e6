// Stand-in for the verification library's document entry (outside library, not served): one checked document with its signatures and further certificates.
package de.dalrefen.vii.doctype;

import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.vii.common.Signal;

import java.util.ArrayList;
import java.util.List;

public class VIIDocumentEntry
{
    private final String name;
    private final List<VIISignatureEntry> signatures = new ArrayList<>();
    private final List<VIICertEntry> otherCertificates = new ArrayList<>();
    private Signal cumulated = Signal.NONE;
    private String note;

    public VIIDocumentEntry(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public List<VIISignatureEntry> getSignatureChilds()
    {
        return signatures;
    }

    public boolean hasSignatureChilds()
    {
        return !signatures.isEmpty();
    }

    public VIISignatureEntry getSignature(int index)
    {
        return signatures.get(index);
    }

    public List<VIICertEntry> getOtherCertificates()
    {
        return otherCertificates;
    }

    /** The entry of this certificate among the further certificates, null when it is not one of them. */
    public VIICertEntry getOtherCertificate(FlatCertificate certificate)
    {
        for (VIICertEntry entry : otherCertificates)
        {
            if (entry.getCertificate() == certificate)
            {
                return entry;
            }
        }
        return null;
    }

    public Signal getCumulated()
    {
        return cumulated;
    }

    public String getNote()
    {
        return note;
    }

    public void setResult(Signal cumulated, String note)
    {
        this.cumulated = cumulated;
        this.note = note;
    }
}
