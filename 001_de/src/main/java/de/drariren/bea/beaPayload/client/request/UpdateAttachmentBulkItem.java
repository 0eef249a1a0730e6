/*
 * One entry of a bulk attachment update; unlike the payloads, it carries no session ID.
 */
package de.drariren.bea.beaPayload.client.request;

import de.brak.bea.application.dto.rest.AttachmentDTO;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UpdateAttachmentBulkItem
{

  private String filename;

  private String alias;

  private AttachmentDTO.AttachmentTypeDTO type;

  private Integer order;

}
