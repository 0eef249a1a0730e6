/*
 * Mutable bean describing one failed attachment addition by message, attachment id, size and error
 * code.
 */
package de.drariren.bea.beaPayload.client.response;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AddAttachmentErrorResponse
{

  private Long messageId;

  private String attachmentId;

  private Long attachmentSize;

  private AddAttachmentErrorCode errorCode;

  private String normalizedAttachmentId;
}
