/*
 * Mutable holder for one message attachment: hand-written accessors cover path, id, message id,
 * size, comment and type, while Lombok generates accessors for order, the PAdES flag and the
 * signed document name.
 */
package de.drariren.bea.beaPayload.client.response;

import de.brak.bea.application.dto.rest.AttachmentDTO;

import lombok.Getter;
import lombok.Setter;

public class Attachment
{

  /**
   * Fields without a modifier are package-private, so classes in this package can read and write
   * them directly, bypassing the accessors.
   */
  String path;

  String attachmentID;

  Long messageID;

  /**
   * Primitive long, so an unset size reads as 0 rather than null, unlike messageID.
   */
  long sizeInKB;

  String comment;

  AttachmentDTO.AttachmentTypeDTO type;

  @Setter
  @Getter
  private Integer order;

  @Setter
  @Getter
  private Boolean pAdES;

  /**
   * Document name of the signed document, if document is an AS4 signature.
   */
  @Getter
  @Setter
  private String signedDocumentName;


  public String getPath()
  {
    return this.path;
  }


  public void setPath(String path)
  {
    this.path = path;
  }


  public String getAttachmentID()
  {
    return this.attachmentID;
  }


  public void setAttachmentID(String attachmentID)
  {
    this.attachmentID = attachmentID;
  }


  public Long getMessageID()
  {
    return this.messageID;
  }


  public void setMessageID(Long messageID)
  {
    this.messageID = messageID;
  }


  public long getSizeInKB()
  {
    return this.sizeInKB;
  }


  public void setSizeInKB(long sizeInKB)
  {
    this.sizeInKB = sizeInKB;
  }


  public String getComment()
  {
    return this.comment;
  }


  public void setComment(String comment)
  {
    this.comment = comment;
  }


  public AttachmentDTO.AttachmentTypeDTO getType()
  {
    return this.type;
  }


  public void setType(AttachmentDTO.AttachmentTypeDTO typ)
  {
    this.type = typ;
  }


}
