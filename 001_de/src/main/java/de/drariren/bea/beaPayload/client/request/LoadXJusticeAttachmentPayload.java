/*
 * Extends MessageIdPayload with a recipient ID, file content and file name as strings.
 */
package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.MessageIdPayload;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LoadXJusticeAttachmentPayload extends MessageIdPayload
{

  // for x justice / xjuristentransfer
  private String recipientSafeId;

  /**
   * Content is held as text, not as bytes.
   */
  private String fileContent;

  private String fileName;

}
