/*
 * Request payload with a message ID and a file name, on top of the inherited session ID.
 */
package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.DefaultPayload;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AddAttachmentWithNewNamePayload extends DefaultPayload
{

  private String messageID;

  private String fileName;

}
