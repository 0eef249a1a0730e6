package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.DefaultPayload;
import de.drariren.bea.beaPayload.common.MessagePayload;

/**
 * <p>Diese Klasse wird benutzt um die Payload für den Serverservice <em>saveMessage</em> abzubilden.</p>
 */
public class SaveMessagePayload extends DefaultPayload
{
  /** Message data transfer objects */
  private MessagePayload message;

  boolean mustSign = false;
  /**
   * Message data transfer objects
   * @return the message data transfer objects.
   */
  public MessagePayload getMessage()
  {
    // Returns the stored instance itself, so changes made through it alter this payload.
    return message;
  }

  /**
   * Message data transfer objects
   * @param message the message to set
   */
  public void setMessage(MessagePayload message)
  {
    this.message = message;
  }

  /**
   * Never changeable meaningless field.
   * @return always false.
   */
  public boolean isMustSign()
  {
    // The result is a constant, so SignMessagePayload, which inherits this getter, also reports
    // false.
    return false;
  }
}
