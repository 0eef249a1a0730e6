package de.drariren.bea.kswtoolkit.payload;

import de.drariren.bea.beaPayload.client.DefaultPayload;
import de.drariren.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;

/**
 * All three values are stored by reference, without null checks.
 */
public class EncryptMessagePayload extends DefaultPayload
{

  private KanzleiMessage kanzleiMessage;

  /**
   * The MessageKSWDTO constructor builds a new response DTO from the source; this payload holds
   * that copy, not the source itself.
   */
  private MessageKSWDTO message;

  private AESHandler aesHandler;

  /**
   * getter for field "kanzleiMessage".
   * 
   * @return the kanzleiMessage
   */
  public KanzleiMessage getKanzleiMessage()
  {
    return this.kanzleiMessage;
  }

  /**
   * setter for field "kanzleiMessage".
   * 
   * @param kanzleiMessage the kanzleiMessage to set
   */
  public void setKanzleiMessage(KanzleiMessage kanzleiMessage)
  {
    this.kanzleiMessage = kanzleiMessage;
  }

  /**
   * @return the message
   */
  public MessageKSWDTO getMessage()
  {
    return this.message;
  }

  /**
   * @param message the message to set
   */
  public void setMessage(MessageKSWDTO message)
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
