// Stand-in for the verification library's certificate entry (outside library, not served): one checked certificate, its signal and a note.
package de.dalrefen.vii.doctype;

import de.dalrefen.ci.QLevel;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.vii.common.Signal;

import java.util.Date;

public class VIICertEntry
{
    private final FlatCertificate certificate;
    private Signal cumulated = Signal.NONE;
    private Date validationTime;
    private String note;

    public VIICertEntry(FlatCertificate certificate)
    {
        this.certificate = certificate;
    }

    public FlatCertificate getCertificate()
    {
        return certificate;
    }

    public Signal getCumulated()
    {
        return cumulated;
    }

    /**
     * The qualification is only known to the verification server, which is a stand-in without
     * network access here, so it is always UNKNOWN.
     */
    public QLevel getQuality()
    {
        return QLevel.UNKNOWN;
    }

    public Date getValidationTime()
    {
        return validationTime;
    }

    public void setValidationTime(Date validationTime)
    {
        this.validationTime = validationTime;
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
