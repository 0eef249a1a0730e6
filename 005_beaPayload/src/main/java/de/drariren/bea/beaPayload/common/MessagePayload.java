package de.drariren.bea.beaPayload.common;

import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.VerificationResultDTO;
import de.drariren.bea.beaPayload.client.DefaultPayload;

import java.io.Serializable;
import java.util.List;

/**
 * <h1>Data transfer object for all message related information</h1>
 */
public class MessagePayload extends DefaultPayload implements Serializable
{
  /**
   * Kept fixed so that serialised instances stay readable. Changing it makes previously serialised
   * payloads fail to deserialise.
   */
  private static final long serialVersionUID = 6648529695320260781L;

  /**
   * Eindeutige Nachrichten-ID
   */
  private Long messageId;

  /**
   * Nachrichten-ID der Original-Nachricht, zu welcher die Nachricht gehört
   */
  private Long originalMessageId;

  /**
   * Sachgebiet
   */
  private String sachgebiet;

  /**
   * Instanzbehörde
   */
  private String instanzbehoerde;

  /**
   * Verfahrensgegenstand
   */
  private String verfahrensgegenstand;

  /**
   * Störungs-ID
   */
  private String stoerungsID;

  /**
   * Störungsgrund
   */
  private String stoerungsgrund;

  /**
   * Empfangsbestätigung
   */
  private String empfangsbestaetigung;

  /**
   * Flag, ob die Anhänge übernommen werden sollen
   */
  private Boolean copyAttachments;

  /**
   * Betreff der Nachricht
   */
  private String messageSubject;

  /**
   * Nachrichtentext
   */
  private String messageBody;

  /**
   * Namen der Anlagen
   */
  private List<String> attachmentName;

  /**
   * Status der Prüfung
   */
  VerificationResultDTO.VerificationResultStatus verificationResultStatus;

  /**
   * Identifier in den Metadaten für den Typ der Nachricht
   */
  private MessageDTO.OSCISubjectTypeDTO subjectType;

  /**
   * Strukturtyp der Nachricht
   */
  private MessageDTO.StructureTypeDTO structureType;

  /**
   * Speichert, ob das Nachrichtenobjekt mit den Werten des Formulars unterschrieben werden muss
   */
  private Boolean signStructureData;

  /**
   * Metadaten zum Sender/Empfänger
   */
  private transient de.brak.bea.application.dto.common.MetaData metaData;

  /**
   * Html-Ausgabe der Nachricht
   */
  private String htmlMessageOutput;

  /**
   * Visitenkarte als html
   */
  private String htmlBusinessCard;

  /**
   * Visitenkarte als xml
   */
  private String xmlBusinessCard;

  /**
   * Enthält im Container Namen der Anhänge als String (aufgrund der Struktur der Vorlagen)
   */
  private List<String> htmlInhaltsDaten;

  /**
   * Versionsnummer der Nachricht
   */
  private Long version;

  /**
   * Returns the message ID.
   * @return the messageId The message ID
   */
  public Long getMessageId()
  {
    // Boxed Long, so null means no ID has been assigned.
    return messageId;
  }

  /**
   * Sets the message ID.
   * @param messageId the messageId The message ID
   */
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
    // This getter and the other String getters that map null to "" never return null. The setters
    // still store null, so a caller cannot tell unset from empty.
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

  /**
   * Setzt boolean Wert, um zu entscheiden ob die Anhänge der Nachricht übernommen werden sollen.
   * @param copyAttachments in dieses Attribut kann 'true' oder 'false' eingetragen werden
   */
  public void setCopyAttachments(Boolean copyAttachments)
  {
    // A Boolean, so three states exist: true, false and null for unset. Callers unboxing the
    // result must handle null.
    this.copyAttachments = copyAttachments;
  }

  public Boolean getCopyAttachments()
  {
    return copyAttachments;
  }

  public String getMessageSubject()
  {
    return messageSubject == null ? "" : messageSubject;
  }

  public void setMessageSubject(String messageSubject)
  {
    this.messageSubject = messageSubject;
  }

  public String getMessageBody()
  {
    return messageBody == null ? "" : messageBody;
  }

  public void setMessageBody(String messageBody)
  {
    this.messageBody = messageBody;
  }

  public List<String> getAttachmentName()
  {
    // Returned by reference, not copied, so changes to the list alter this payload.
    return attachmentName;
  }

  public void setAttachmentName(List<String> attachmentName)
  {
    // Stores the caller's list itself. Later changes by the caller show up here.
    this.attachmentName = attachmentName;
  }

  public de.brak.bea.application.dto.common.MetaData getMetaData()
  {
    // The field is transient, so Java serialisation skips it and a deserialised payload returns
    // null here. The fully qualified type is needed because MetaData in this package is a
    // different class.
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

  public void setSignStructureData(Boolean signStructureData)
  {
    this.signStructureData = signStructureData;
  }

  /**
   * May be null. Callers unboxing it must handle that case.
   */
  public Boolean getSignStructureData()
  {
    return signStructureData;
  }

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
    // Returned by reference, like attachmentName.
    return htmlInhaltsDaten;
  }

  public void setHtmlInhaltsDaten(List<String> htmlInhaltsDaten)
  {
    this.htmlInhaltsDaten = htmlInhaltsDaten;
  }
  
  public MessageDTO.OSCISubjectTypeDTO getSubjectType()
  {
    return subjectType;
  }

  public void setSubjectType(MessageDTO.OSCISubjectTypeDTO subjectType)
  {
    this.subjectType = subjectType;
  }

  public VerificationResultDTO.VerificationResultStatus getVerificationResultStatus()
  {
    // The field is package-private, so code in this package can also read and assign it without
    // these accessors.
    return verificationResultStatus;
  }

  public void setVerificationResultStatus(VerificationResultDTO.VerificationResultStatus verificationResultStatus)
  {
    this.verificationResultStatus = verificationResultStatus;
  }

  public Long getVersion()
  {
    // Boxed, so null means no version is known. No increment or comparison happens here.
    return version;
  }

  public void setVersion(Long version)
  {
    this.version = version;
  }

}
