package de.drariren.bea.kswtoolkit.payload;

import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;
import de.drariren.bea.beaPayload.client.DefaultPayload;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;

/**
 * container for holding the parameters of attachment commands.
 * 
 */
public class AttachmentPayload extends DefaultPayload
{

  /**
   * Setters store the given references without copying or null checks, so later changes by the
   * caller show through here.
   */
  private AttachmentSoapDTO attachment;

  /**
   * Held by reference only; this payload neither creates nor releases the handler.
   */
  private AESHandler aesHandler;

  private MessageResponseSoapDTO message;

  /**
   * getter for field "attachment".
   * 
   * @return the attachment
   */
  public AttachmentSoapDTO getAttachment()
  {
    return this.attachment;
  }

  /**
   * setter for field "attachment".
   * 
   * @param attachment the attachment to set
   */
  public void setAttachment(AttachmentSoapDTO attachment)
  {
    this.attachment = attachment;
  }

  public AESHandler getAesHandler()
  {
    return aesHandler;
  }

  public void setAesHandler(AESHandler aesHandler)
  {
    this.aesHandler = aesHandler;
  }

  public MessageResponseSoapDTO getMessage()
  {
    return message;
  }

  public void setMessage(MessageResponseSoapDTO message)
  {
    this.message = message;
  }

}
