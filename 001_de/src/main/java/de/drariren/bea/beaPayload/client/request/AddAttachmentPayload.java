/*
 * Request payload adding one file to a message, with chunk index and chunk total fields.
 */
package de.drariren.bea.beaPayload.client.request;

import de.drariren.bea.beaPayload.client.DefaultPayload;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AddAttachmentPayload extends DefaultPayload
{

  private String messageID;

  private UUID fileUuid;

  private String fileContent;

  private String fileName;

  /**
   * Primitive int, so it defaults to 0 when never set.
   */
  private int chunkIndex;

  private int chunkTotal;

}
