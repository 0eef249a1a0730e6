package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.MessageIdPayload;

/**
 * 
 * Diese Klasse wird benutzt um die Payload für das Drucken einer Nachricht abzubilden.
 *
 */
public class PrintMessagePayload extends MessageIdPayload
{
  /** IDs aller Attachments, die mitgedruckt werden sollen. */
  private String[] attachmentIDs;

  /**
   * Gibt die IDs aller Attachments zurück, die mitgedruckt werden sollen.
   * @return the attachmentIDs Alle Attachment-IDs, die mitgedruckt werden.
   */
  public String[] getAttachmentIDs()
  {
    // Returns a copy so callers cannot change the stored IDs. The copy is shallow, which is
    // harmless for immutable Strings. Null stays null.
    return attachmentIDs == null ? null : attachmentIDs.clone();
  }

  /**
   * Setzt die IDs aller Attachments, die mitgedruckt werden sollen.
   * @param attachmentIDs the attachmentIDs die zu druckenden Attachmentsids.
   */
  public void setAttachmentIDs(String[] attachmentIDs)
  {
    // Keeps a copy, so later changes to the caller's array do not reach this payload. An empty
    // array stays empty and is not turned into null.
    this.attachmentIDs = attachmentIDs == null ? null : attachmentIDs.clone();
  }

}
