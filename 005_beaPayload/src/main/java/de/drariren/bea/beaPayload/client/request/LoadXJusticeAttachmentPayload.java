/*
 * Request payload that adds a recipient identifier string to the fields it inherits from
 * MessageIdPayload.
 */
package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.MessageIdPayload;

public class LoadXJusticeAttachmentPayload extends MessageIdPayload {

  private String recipientId;

  public String getRecipientId() {
    return recipientId;
  }

  public void setRecipientId(String recipientId) {
    this.recipientId = recipientId;
  }

}
