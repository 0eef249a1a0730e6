package de.drariren.bea.beaPayload.client;

/**
 * <h1>Payload für Requests, die mit einer Nachricht arbeiten</h1>
 * Hält die ID der Nachricht, die alle Unterklassen teilen.
 */
public class MessageIdPayload extends DefaultPayload
{
  /** ID der Nachricht */
  private String messageID;

  public String getMessageID()
  {
    return messageID;
  }

  public void setMessageID(String messageID)
  {
    this.messageID = messageID;
  }
}
