package de.drariren.bea.beaPayload.client.response;

import de.brak.bea.application.dto.rest.AttachmentDTO;

/**
 * Beinhaltet Daten zu einem Attachment. Das Attachment per se ist nicht enthalten.
 */
public class Attachment
{
  /**
   * Der ausschließlich vom Client verwendete Pfad einer Datei
   */
  String path;

  /**
   * ID des Attachments
   */
  String attachmentID;

  /**
   * ID der Nachricht in dem das Attachment Bestandteil ist.
   */
  Long messageID;

  /**
   * Größe des Attachments.
   */
  long sizeInKB;

  /**
   * Kommentar zum Attachment.
   */
  String comment;

  /**
   * Typ des Attachments.
   */
  AttachmentDTO.AttachmentTypeDTO type;

  /**
   * @return the path
   */
  public String getPath()
  {
    return path;
  }

  /**
   * @param path the path to set
   */
  public void setPath(String path)
  {
    this.path = path;
  }

  /**
   * @return the attachmentID
   */
  public String getAttachmentID()
  {
    return attachmentID;
  }

  /**
   * @param attachmentID the attachmentID to set
   */
  public void setAttachmentID(String attachmentID)
  {
    this.attachmentID = attachmentID;
  }

  /**
   * @return the messageID
   */
  public Long getMessageID()
  {
    // Boxed Long, so an unset message ID reads as null, not 0.
    return messageID;
  }

  /**
   * @param messageID the messageID to set
   */
  public void setMessageID(Long messageID)
  {
    this.messageID = messageID;
  }

  /**
   * @return the sizeInKB
   */
  public long getSizeInKB()
  {
    // Primitive long, so an unset size reads as 0 and cannot be told apart from an empty
    // attachment.
    return sizeInKB;
  }

  /**
   * @param sizeInKB the sizeInKB to set
   */
  public void setSizeInKB(long sizeInKB)
  {
    // No range check, so negative values are stored as given.
    this.sizeInKB = sizeInKB;
  }

  /**
   * @return the comment
   */
  public String getComment()
  {
    return comment;
  }

  /**
   * @param comment the comment to set
   */
  public void setComment(String comment)
  {
    this.comment = comment;
  }

  /**
   * @return the type
   */
  public AttachmentDTO.AttachmentTypeDTO getType()
  {
    // The type uses the enum nested in AttachmentDTO, so its values follow that class.
    return type;
  }

  /**
   * @param typ the type to set
   */
  public void setType(AttachmentDTO.AttachmentTypeDTO typ)
  {
    // The parameter name differs from the field, so "this." is not strictly needed here, but it
    // keeps the assignment explicit.
    this.type = typ;
  }
}
