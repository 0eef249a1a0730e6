/*
 * Request payload with the same fields as UpdateAttachmentBulkItem plus a message ID, for a single
 * attachment.
 */
package de.drariren.bea.beaPayload.client.request;

import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.drariren.bea.beaPayload.client.DefaultPayload;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UpdateAttachmentPayload extends DefaultPayload
{

  private Long messageId;

  private String filename;

  private String alias;

  private AttachmentDTO.AttachmentTypeDTO type;

  /**
   * Boxed Integer, so it is null when unset.
   */
  private Integer order;

}
