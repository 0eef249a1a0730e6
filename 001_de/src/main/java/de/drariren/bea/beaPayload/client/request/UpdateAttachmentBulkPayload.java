/*
 * Groups many item updates for one message.
 */
package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.DefaultPayload;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
public class UpdateAttachmentBulkPayload extends DefaultPayload
{

  private Long messageId;

  /**
   * Lombok's NonNull makes the generated setter throw on a null list.
   */
  @NonNull
  private List<UpdateAttachmentBulkItem> items;

}
