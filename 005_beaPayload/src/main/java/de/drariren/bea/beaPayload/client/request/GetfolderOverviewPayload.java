/*
 * Carries a comma-separated string of message IDs, which is stored and returned exactly as given;
 * neither accessor splits or checks it.
 */
package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.DefaultPayload;

public class GetfolderOverviewPayload extends DefaultPayload
{
  String messageIDs;

  public String getMessageIDs()
  {
    return messageIDs;
  }

  /**
   * @param messageIDs kommagetrennte String-Listen mit Nachrichten.Ids (Wertebereich: long)
   */
  public void setMessageIDs(String messageIDs)
  {
    this.messageIDs = messageIDs;
  }
}
