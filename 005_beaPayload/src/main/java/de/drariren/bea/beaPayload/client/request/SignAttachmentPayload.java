package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.MessageIdPayload;

/**
 * <h1> Payload für Requests, die mit einem Attachment arbeiten </h1>
 */
public class SignAttachmentPayload extends MessageIdPayload
{
  /** ID des Attachments */
  private String attachmentID;

  public String getAttachmentID()
  {
    return attachmentID;
  }

  public void setAttachmentID(String attachmentID)
  {
    // Stored as given. The message ID comes from MessageIdPayload.
    this.attachmentID = attachmentID;
  }
}
