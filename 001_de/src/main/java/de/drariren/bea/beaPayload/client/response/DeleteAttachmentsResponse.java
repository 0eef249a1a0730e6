/*
 * Pairs the inherited message id with an array of attachment ids, with Lombok accessors.
 */
package de.drariren.bea.beaPayload.client.response;

import de.drariren.bea.beaPayload.client.MessageIdPayload;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DeleteAttachmentsResponse extends MessageIdPayload
{

  String[] attachmentIds;

}
