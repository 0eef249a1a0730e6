/*
 * Builds its own MessageResponseSoapDTO from a given one, so the rest of the toolkit can work on a
 * separate message object. Scalar fields, metadata and the certificate map are passed straight
 * from the source getters to the new object's setters. Each encrypted object and each attachment
 * is rebuilt field by field into a new DTO and added to the new message's lists.
 */
package de.drariren.bea.kswtoolkit.payload;

import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncKeyInfoSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncryptedObjectSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;

public class MessageKSWDTO
{
  protected MessageResponseSoapDTO message;

  /**
   * A null argument throws NullPointerException at the first getter call; a null encrypted-object,
   * key-info or attachment list throws in the matching for-each loop.
   */
  public MessageKSWDTO(MessageResponseSoapDTO messageSoapDTO)
  {
    super();
    message = new MessageResponseSoapDTO();
    message.setOsciMessageId(messageSoapDTO.getOsciMessageId());
    message.setOsciSubject(messageSoapDTO.getOsciSubject());
    message.setMessageId(messageSoapDTO.getMessageId());
    message.setSymEncAlgorithm(messageSoapDTO.getSymEncAlgorithm());
    for (EncryptedObjectSoapDTO encObj : messageSoapDTO.getEncryptedObject())
    {
      EncryptedObjectSoapDTO encryptedObjectClone = new EncryptedObjectSoapDTO();
      encryptedObjectClone.setEncName(encObj.getEncName());
      encryptedObjectClone.setEncIv(encObj.getEncIv());
      encryptedObjectClone.setEncData(encObj.getEncData());
      encryptedObjectClone.setEncTag(encObj.getEncTag());
      // The key-info entries themselves are added to the new encrypted object's list as they are,
      // not rebuilt.
      for (EncKeyInfoSoapDTO encKeyInfo : encObj.getEncKeyInfo())
      {
        encryptedObjectClone.getEncKeyInfo().add(encKeyInfo);
      }
      message.getEncryptedObject().add(encryptedObjectClone);
    }
    message.setMetaData(messageSoapDTO.getMetaData());
    message.setNewEGVPMessage(messageSoapDTO.isNewEGVPMessage());
    message.setCertificateMap(messageSoapDTO.getCertificateMap());

    // Attachments are copied in source order, so a message with two attachments yields two new
    // attachment DTOs in the same order.
    for (AttachmentSoapDTO attachment : messageSoapDTO.getAttachments())
    {
      AttachmentSoapDTO attachmentClone = new AttachmentSoapDTO();
      attachmentClone.setAlias(attachment.getAlias());
      attachmentClone.setHashValue(attachment.getHashValue());
      attachmentClone.setHashAlgo(attachment.getHashAlgo());
      attachmentClone.setReference(attachment.getReference());
      attachmentClone.setData(attachment.getData());
      attachmentClone.setKey(attachment.getKey());
      attachmentClone.setSizeEncryptedKB(attachment.getSizeEncryptedKB());
      attachmentClone.setSizeKB(attachment.getSizeKB());
      attachmentClone.setType(attachment.getType());
      attachmentClone.setSymEncAlgorithm(attachment.getSymEncAlgorithm());
      attachmentClone.setIv(attachment.getIv());
      attachmentClone.setTag(attachment.getTag());
      message.getAttachments().add(attachmentClone);
    }

  }

  /**
   * Returns the internally built message, so changes made through it also show in this object.
   */
  public MessageResponseSoapDTO getMessageSoapDTO()
  {
    return message;
  }
}
