package de.drariren.bea.kswtoolkit.payload;

import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;
import de.drariren.bea.beaPayload.client.DefaultPayload;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;

/**
 * Holds the message and handler by reference; nothing is copied or checked for null.
 */
public class GetMetaDataPayload extends DefaultPayload
{
  private MessageResponseSoapDTO message;

  private AESHandler aesHandler;

  /**
   * @return the message
   */
  public MessageResponseSoapDTO getMessage()
  {
    return this.message;
  }

  /**
   * @param message the message to set
   */
  public void setMessage(MessageResponseSoapDTO message)
  {
    this.message = message;
  }

  /**
   * @return the aesHandler
   */
  public AESHandler getAesHandler()
  {
    return this.aesHandler;
  }

  /**
   * @param aesHandler the aesHandler to set
   */
  public void setAesHandler(AESHandler aesHandler)
  {
    this.aesHandler = aesHandler;
  }

}
