package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.MessageIdPayload;

/**
 * Payload zum Laden eines Attachments.
 */
public class LoadAttachmentPayload extends MessageIdPayload
{
  /** ID des Attachments, das geladen werden soll.*/
  private String attachmentID;

  /**
   * ID des Attachments, das geladen werden soll.
   * @return The attachment ID.
   */
  public String getAttachmentID()
  {
    return attachmentID;
  }

  /**
   * Sets the ID of the attachment to load.
   * @param attachmentID The attachment ID.
   */
  public void setAttachmentID(String attachmentID)
  {
    // Stored as given. The ID of the message holding this attachment comes from MessageIdPayload,
    // so both must be set for one request.
    this.attachmentID = attachmentID;
  }

}
