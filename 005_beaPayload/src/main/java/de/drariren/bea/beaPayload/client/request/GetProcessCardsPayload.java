/*
 * Holds message IDs as one comma-separated string and splits it on demand into a modifiable list.
 */
package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.DefaultPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetProcessCardsPayload extends DefaultPayload
{

  private String messageIds = "";

  public void setMessageIds(String messageIDs)
  {
    this.messageIds = messageIDs;
  }

  public String getMessageIds()
  {
    return messageIds;
  }

  /**
   * Zerlegt die kommagetrennten Nachrichten-IDs in eine Liste.
   * @return Liste der Nachrichten-IDs.
   */
  public List<String> getMessageIDList()
  {
    // Parts are not trimmed and trailing empties are dropped, so "4,,5," gives [4, "", 5] and the
    // default "" gives one empty entry.
    return new ArrayList<String>(Arrays.asList(messageIds.split(",")));
  }
}
