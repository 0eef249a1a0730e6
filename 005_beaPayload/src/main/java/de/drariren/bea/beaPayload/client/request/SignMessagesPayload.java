package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.DefaultPayload;

/**
 * Diese Klasse wird benutzt um die Payload für den Serverservice signMessages abzubilden.
 *
 */
public class SignMessagesPayload extends DefaultPayload
{
  /** Kommagetrennte String-Liste von Message-IDs. */
  String messageIDs;

  /**
   * Returns the Kommagetrennte String-Liste von Message-IDs.
   * @return the Kommagetrennte String-Liste von Message-IDs.
   */
  public String getMessageIDs()
  {
    // Returned exactly as stored. No splitting or ID validation happens here.
    return messageIDs;
  }

  /**
   * Sets the Kommagetrennte String-Liste von Message-IDs.
   * @param messageIDs
   */
  public void setMessageIDs(String messageIDs)
  {
    // Null is accepted. Code in this package can also assign the package-private field directly.
    this.messageIDs = messageIDs;
  }

}
