/*
 * Holds message fields as a plain mutable bean: subject, body, a String message id, metadata, OSCI
 * subject type, business cards and symmetric encryption algorithm. It has getter/setter pairs and
 * no logic. Unlike MessagePayload, every getter returns its field unchanged, null included, and
 * the class does not implement Serializable.
 */
package de.drariren.bea.beaPayload.kanzleisoftware;

import de.brak.bea.application.dto.common.MetaData;

/**
 * Bean representation for de.brak.bea.db.message.vo.Message.
 *
 */
public class KanzleiMessage
{

    // aus der Eintragungsnachricht
    String subject;

    /**
     * Like subject, this field and messageID have package access, so classes in this package may
     * read or set them directly.
     */
    String body;

    /**
     * Kept as a String, whereas MessagePayload keeps its message id as a Long, so copying between
     * the two needs a conversion.
     */
    String messageID;

    private MetaData metaData;

    private String osciSubjectType;

    private String htmlBusinessCard;

    private String xmlBusinessCard;

    private String symEncAlgorithm;


    public String getOsciSubjectType()
    {
        // Returns null when unset; no empty-string fallback is applied here or in any other getter
        // of this class.
        return osciSubjectType;
    }

    public void setOsciSubjectType(String osciSubjectType)
    {
        this.osciSubjectType = osciSubjectType;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getBody()
    {
        return body;
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    public String getMessageID()
    {
        return messageID;
    }

    public void setMessageID(String messageID)
    {
        this.messageID = messageID;
    }

    public MetaData getMetaData()
    {
        return metaData;
    }

    public void setMetaData(MetaData metaData)
    {
        this.metaData = metaData;
    }

    public String getHtmlBusinessCard()
    {
        return htmlBusinessCard;
    }

    public void setHtmlBusinessCard(String htmlBusinessCard)
    {
        this.htmlBusinessCard = htmlBusinessCard;
    }


    public String getXmlBusinessCard()
    {
        return xmlBusinessCard;
    }

    public void setXmlBusinessCard(String xmlBusinessCard)
    {
        this.xmlBusinessCard = xmlBusinessCard;
    }

    public String getSymEncAlgorithm()
    {
        return symEncAlgorithm;
    }

    public void setSymEncAlgorithm(String symEncAlgorithm)
    {
        this.symEncAlgorithm = symEncAlgorithm;
    }

}
