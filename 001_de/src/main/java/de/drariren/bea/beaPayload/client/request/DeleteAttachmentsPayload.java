/*
 * Extends MessageIdPayload with a list of attachment ID strings.
 */
package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.MessageIdPayload;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DeleteAttachmentsPayload extends MessageIdPayload
{

  /**
   * Stays null unless a list is set.
   */
  private List<String> attachmentIds;

}
