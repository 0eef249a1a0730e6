/*
 * Carries one message's state between controllers as a mutable bean. It holds identifiers, subject
 * and body, court request header data, attachment details, structure-data settings and rendered
 * HTML/XML views. Each field has a plain getter/setter pair with no validation or cross-field
 * logic, so callers may set fields in any order. Most String getters turn a null field into an
 * empty string, while the ids, Booleans, lists, subjectType, eebStatusType and symEncAlgorithm
 * come back as stored, null included. Instances are Serializable, but metaData is transient and
 * does not survive that path.
 */
package de.drariren.bea.beaPayload.common;

import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.VerificationResultDTO;
import de.drariren.bea.beaPayload.client.DefaultPayload;

import java.io.Serializable;
import java.util.List;

/**
 * Hilfsklasse, um Informationen zwischen den verschiedenen Controllern auszutauschen.
 *
 */
public class MessagePayload extends DefaultPayload implements Serializable
{

    /**
     * Fixed version id for Java serialization; changing it makes instances serialized with the old
     * value fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 6648529695320260781L;

    /**
     * Package-private, unlike the other fields, so classes in this package can read or write it
     * without the accessors; it stays null until set.
     */
    VerificationResultDTO.VerificationResultStatus verificationResultStatus;

    private Long messageId;

    // Falls eine Nachricht mit der MessageId weitergeleitet oder beantwortet wurde.
    private Long originalMessageId;

    /**
     * Boxed Boolean, so null is a third state besides true and false; the getter passes null
     * through, so callers that unbox it need a null check first.
     */
    private Boolean copyAttachments;

    private String messageSubject;

    /**
     * Primitive, so it starts as false and can never be null; setMessageSubject does not touch it,
     * so callers must set this flag themselves when the subject is edited.
     */
    private boolean messageSubjectUpdated;

    private String messageBody;

    // Grunddaten bei Anfragen an ein Gericht
    private String sachgebiet;

    private String instanzbehoerde;

    private String verfahrensgegenstand;

    private String stoerungsID;

    private String stoerungsgrund;

    private String empfangsbestaetigung;

    // Dateiinformationen (Name, Groesse, Signaturen etc)
    private List<AttachmentInformation> attachmentInformationList;

    // XJustiz message type.
    private String subjectType;

    private MessageDTO.StructureTypeDTO structureType;

    /**
     * Boxed like copyAttachments, so it is null rather than false when never set.
     */
    private Boolean signStructureData;

    /**
     * Marked transient, so Java serialization skips it and a deserialized payload has metaData
     * null until it is set again.
     */
    private transient de.brak.bea.application.dto.common.MetaData metaData;

    private String htmlMessageOutput;

    private String htmlBusinessCard;

    private String xmlBusinessCard;

    // Inhaltsdaten als HTML
    private List<String> htmlInhaltsDaten;

    private String eebStatusType;

    /**
     * Boxed Long, null until set; stored and returned without any checks.
     */
    private Long version;

    // Flag, ob ein Strukturdatensatz aus XML importiert wurde
    private boolean isMessageStructureImported;

    private String briefSummary;

    private String symEncAlgorithm;

    public Long getMessageId()
    {
        return messageId;
    }

    public void setMessageId(Long messageId)
    {
        this.messageId = messageId;
    }

    public Long getOriginalMessageId()
    {
        return originalMessageId;
    }

    public void setOriginalMessageId(Long originalMessageId)
    {
        this.originalMessageId = originalMessageId;
    }

    public String getSachgebiet()
    {
        // A null value is reported as "", so callers cannot tell an unset field from one set to an
        // empty string; the other text getters with the same ternary behave alike.
        return sachgebiet == null ? "" : sachgebiet;
    }

    public void setSachgebiet(String sachgebiet)
    {
        this.sachgebiet = sachgebiet;
    }

    public String getInstanzbehoerde()
    {
        return instanzbehoerde == null ? "" : instanzbehoerde;
    }

    public void setInstanzbehoerde(String instanzbehoerde)
    {
        this.instanzbehoerde = instanzbehoerde;
    }

    public String getVerfahrensgegenstand()
    {
        return verfahrensgegenstand == null ? "" : verfahrensgegenstand;
    }

    public void setVerfahrensgegenstand(String verfahrensgegenstand)
    {
        this.verfahrensgegenstand = verfahrensgegenstand;
    }

    public String getStoerungsID()
    {
        return stoerungsID == null ? "" : stoerungsID;
    }

    public void setStoerungsID(String stoerungsID)
    {
        this.stoerungsID = stoerungsID;
    }

    public String getStoerungsgrund()
    {
        return stoerungsgrund == null ? "" : stoerungsgrund;
    }

    public void setStoerungsgrund(String stoerungsgrund)
    {
        this.stoerungsgrund = stoerungsgrund;
    }

    public String getEmpfangsbestaetigung()
    {
        return empfangsbestaetigung == null ? "" : empfangsbestaetigung;
    }

    public void setEmpfangsbestaetigung(String empfangsbestaetigung)
    {
        this.empfangsbestaetigung = empfangsbestaetigung;
    }

    public Boolean getCopyAttachments()
    {
        // Returns null when never set, not false.
        return copyAttachments;
    }

    public void setCopyAttachments(Boolean copyAttachments)
    {
        this.copyAttachments = copyAttachments;
    }

    public String getMessageSubject()
    {
        // Returns "" for a null subject, e.g. a fresh payload gives "" here while
        // isMessageSubjectUpdated() gives false.
        return messageSubject == null ? "" : messageSubject;
    }

    public void setMessageSubject(String messageSubject)
    {
        this.messageSubject = messageSubject;
    }

    public boolean isMessageSubjectUpdated()
    {
        return messageSubjectUpdated;
    }

    public void setMessageSubjectUpdated(boolean messageSubjectUpdated)
    {
        this.messageSubjectUpdated = messageSubjectUpdated;
    }

    public String getMessageBody()
    {
        return messageBody == null ? "" : messageBody;
    }

    public void setMessageBody(String messageBody)
    {
        this.messageBody = messageBody;
    }

    public de.brak.bea.application.dto.common.MetaData getMetaData()
    {
        return metaData;
    }

    public void setMetaData(de.brak.bea.application.dto.common.MetaData metaData)
    {
        this.metaData = metaData;
    }

    public MessageDTO.StructureTypeDTO getStructureType()
    {
        return structureType;
    }

    public void setStructureType(MessageDTO.StructureTypeDTO structureType)
    {
        this.structureType = structureType;
    }

    public Boolean getSignStructureData()
    {
        return signStructureData;
    }

    public void setSignStructureData(Boolean signStructureData)
    {
        this.signStructureData = signStructureData;
    }

    /**
     * HTMLoutput of xml content
     */

    public String getHtmlMessageOutput()
    {
        return htmlMessageOutput == null ? "" : htmlMessageOutput;
    }

    public void setHtmlMessageOutput(String htmlMessageOutput)
    {
        this.htmlMessageOutput = htmlMessageOutput;
    }

    public String getHtmlBusinessCard()
    {
        return htmlBusinessCard == null ? "" : htmlBusinessCard;
    }

    public void setHtmlBusinessCard(String htmlBusinessCard)
    {
        this.htmlBusinessCard = htmlBusinessCard;
    }

    public String getXmlBusinessCard()
    {
        return xmlBusinessCard == null ? "" : xmlBusinessCard;
    }

    public void setXmlBusinessCard(String xmlBusinessCard)
    {
        this.xmlBusinessCard = xmlBusinessCard;
    }

    public List<String> getHtmlInhaltsDaten()
    {
        // Returns the stored list itself, not a copy, and may be null; edits made through it
        // change this payload's contents.
        return htmlInhaltsDaten;
    }

    public void setHtmlInhaltsDaten(List<String> htmlInhaltsDaten)
    {
        this.htmlInhaltsDaten = htmlInhaltsDaten;
    }

    public String getSubjectType()
    {
        // Unlike most text getters here, this one returns null as-is when unset.
        return subjectType;
    }

    public void setSubjectType(String subjectType)
    {
        this.subjectType = subjectType;
    }

    /**
     * @return the verificationResultStatus
     */
    public VerificationResultDTO.VerificationResultStatus getVerificationResultStatus()
    {
        return verificationResultStatus;
    }

    /**
     * @param verificationResultStatus the verificationResultStatus to set
     */
    public void setVerificationResultStatus(VerificationResultDTO.VerificationResultStatus verificationResultStatus)
    {
        this.verificationResultStatus = verificationResultStatus;
    }

    public String getEebStatusType()
    {
        // Returns null as-is when unset, with no empty-string fallback.
        return eebStatusType;
    }

    public void setEebStatusType(String eebStatusType)
    {
        this.eebStatusType = eebStatusType;
    }

    public Long getVersion()
    {
        return version;
    }

    public void setVersion(Long version)
    {
        this.version = version;
    }

    public List<AttachmentInformation> getAttachmentInformationList()
    {
        // Returns the same list reference that was passed to the setter, or null if none was set.
        return attachmentInformationList;
    }

    public void setAttachmentInformationList(List<AttachmentInformation> attachmentInformationList)
    {
        // Keeps the caller's list reference, so later changes to that list are visible through the
        // getter.
        this.attachmentInformationList = attachmentInformationList;
    }

    public boolean isMessageStructureImported()
    {
        return isMessageStructureImported;
    }

    public void setMessageStructureImported(boolean isMessageStructureImported)
    {
        this.isMessageStructureImported = isMessageStructureImported;
    }

    public String getBriefSummary()
    {
        return briefSummary == null ? "" : briefSummary;
    }

    public void setBriefSummary(String briefSummary)
    {
        this.briefSummary = briefSummary;
    }

    public String getSymEncAlgorithm()
    {
        // Returns null as-is when unset, unlike getBriefSummary just above.
        return symEncAlgorithm;
    }

    public void setSymEncAlgorithm(String symEncAlgorithm)
    {
        this.symEncAlgorithm = symEncAlgorithm;
    }

}
