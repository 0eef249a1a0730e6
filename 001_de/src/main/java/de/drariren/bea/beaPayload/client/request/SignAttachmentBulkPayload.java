/*
 * Request payload naming one message and several attachments by ID.
 */
package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.DefaultPayload;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SignAttachmentBulkPayload extends DefaultPayload
{

  /**
   * Boxed Long, so it can be null.
   */
  private Long messageId;

  private List<String> attachmentIds;

}
