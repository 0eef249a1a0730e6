package de.drariren.bea.beaPayload.kanzleisoftware;

/**
 * Result of verifying a message or an attachment, as handed to the law-firm software: the status
 * name and the verification report as HTML and as XML.
 */
public class KanzleiVerificationResult
{

    private String html;

    private String xml;

    private String status;


    public String getHtml()
    {
        return html;
    }

    public void setHtml(String html)
    {
        this.html = html;
    }

    public String getXml()
    {
        return xml;
    }

    public void setXml(String xml)
    {
        this.xml = xml;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
}
