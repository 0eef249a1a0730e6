/*
 * Extends MessageIdPayload with a list of attachment ID strings, the same shape as
 * DeleteAttachmentsPayload.
 */
package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.MessageIdPayload;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SaveAttachmentsPayload extends MessageIdPayload
{

  private List<String> attachmentIds;

}
